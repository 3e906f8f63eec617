/*
 * Static helpers for the app: blank-string checks, zero-padded and pt-BR date text, plain-text tag
 * extraction, string-to-code lookup tables, in-place bubble sorts, Cursor-to-object binding, file
 * and asset reading, and device checks for permissions, automatic time and license expiry. Helpers
 * that need the app reach its Context through OSEController.getApplicationContext(), so that
 * controller must be set up before they are called. The date helpers follow two conventions:
 * getFlatDateTime and getFormatDateTime read fields from a default-zone Calendar, while
 * getDateTimeFormat formats in GMT and pairs with localTimeMillis values. The Cursor helpers read
 * from the cursor's current position to its end and then close it, so the caller cannot use it
 * afterwards.
 */
package br.net.ralredex.api.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;
import androidx.exifinterface.media.ExifInterface;

import br.net.ralredex.api.Constantes;
import br.net.ralredex.api.Identificacao;
import br.net.ralredex.api.R;
import br.net.ralredex.api.exception.LicenseException;
import br.net.ralredex.api.interfaces.IComparable;
import br.net.ralredex.api.interfaces.IComparator;
import br.net.ralredex.api.interfaces.ICursorBinding;
import br.net.ralredex.api.interfaces.IKeyDictionary;
import br.net.ralredex.api.io.IOHelper;
import br.net.ralredex.api.notification.NotificationController;
import br.net.ralredex.api.permissions.CheckPermission;
import br.net.ralredex.api.security.Cryptography;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.services.OSEService;
import br.net.ralredex.api.slf4j.Logs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;
import org.slf4j.Logger;

public class Utils {
    public static final String TAG = "Utils";
    /**
     * Codes that select a case in getDateTimeFormat and getFormatDateTime; any other byte falls to
     * the default branch and yields an empty string.
     */
    public static final byte FORMATDATE_DATE = 1;
    public static final byte FORMATDATE_DATETIME = 2;
    public static final byte FORMATDATE_TIME = 3;
    public static final byte FORMATDATE_TIME_DETAIL = 4;
    public static final byte FORMATDATE_DATE_DETAIL = 5;
    public static final byte FORMATDATE_DATE_LONG = 6;

    /**
     * Column-kind codes 0 to 4, equal in value to Android's Cursor.FIELD_TYPE_NULL through
     * FIELD_TYPE_BLOB.
     */
    public static final int FIELD_TYPE_NULL = 0;
    public static final int FIELD_TYPE_INTEGER = 1;
    public static final int FIELD_TYPE_FLOAT = 2;
    public static final int FIELD_TYPE_STRING = 3;
    public static final int FIELD_TYPE_BLOB = 4;

    /**
     * Shared pt-BR locale used by decimalFormat; getDateTimeFormat builds its own equal Locale on
     * each call.
     */
    public static final Locale locale = new Locale("pt", "BR");
    private static final Logger LOG = Logs.of(Utils.class);
    /**
     * Matches any text that holds at least one digit from 1 to 9, so an EXIF value such as
     * "0000:00:00 00:00:00" or a blank one is rejected before parsing.
     */
    private static final Pattern NON_ZERO_TIME_PATTERN = Pattern.compile(".*[1-9].*");

    /**
     * An interruption or any other exception ends the wait early and is swallowed, so the caller
     * cannot tell how long it actually slept.
     */
    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ignored) {
        }
    }

    /**
     * True for null or for text that trim() reduces to nothing, so "   " counts as empty while " a
     * " does not.
     */
    public static boolean nullOrEmpty(String string) {
        if (string == null) {
            return true;
        }
        //noinspection SimplifiableIfStatement
        if (string.trim().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Goes through toString(), so any object whose text is blank, such as a StringBuilder holding
     * only spaces, counts as empty.
     */
    public static boolean nullOrEmptyObject(Object object) {
        if (object == null) {
            return true;
        }
        return nullOrEmpty(object.toString());
    }

    /**
     * Only the exact empty string becomes null; unlike nullOrEmpty, "  " is returned unchanged.
     */
    public static String nullOnEmpty(String string) {
        if (string == null) {
            return null;
        }

        if (string.equals("")) {
            return null;
        }

        return string;
    }

    public static String emptyOnNull(String string) {
        if (string == null) {
            return "";
        }

        return string;
    }

    /**
     * Prefixes 24 zeros and keeps the last size characters, so the width is always exactly size.
     * Example: fillZeros(7, 2) keeps "07", and fillZeros(2024, 2) keeps "24", cutting longer
     * values from the left. size must not exceed 24 plus the digit count, or substring throws.
     */
    public static String fillZeros(int value, int size) {
        String ret = "000000000000000000000000" + Integer.toString(value);
        ret = ret.substring(ret.length() - size, ret.length());
        return ret;
    }

    /**
     * Calendar.getInstance() already holds the current instant in the default zone and locale;
     * setTime then sets it again from System.currentTimeMillis().
     */
    public static Calendar getNowTime() {
        Calendar c1 = Calendar.getInstance();
        if (c1 != null) {
            c1.setTime(new Date(System.currentTimeMillis()));
        }
        return c1;
    }

    public static Calendar getCalendar(long dateTime) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(dateTime));
        return c1;
    }

    public static String getFlatDateTime(long dateTime) {
        return getFlatDateTime(getCalendar(dateTime));
    }

    /**
     * Builds a 14-digit yyyyMMddHHmmss key from the calendar's own zone. Calendar.MONTH is
     * zero-based, hence month + 1. Example: 5 March 2024 09:07:03 gives "20240305090703". A null
     * calendar gives the epoch key.
     */
    public static String getFlatDateTime(Calendar c1) {
        if (c1 == null) {
            return "19700101000000";
        }
        int month = c1.get(Calendar.MONTH);
        return fillZeros(c1.get(Calendar.YEAR), 4) +
                fillZeros(month + 1, 2) +
                fillZeros(c1.get(Calendar.DAY_OF_MONTH), 2) +
                fillZeros(c1.get(Calendar.HOUR_OF_DAY), 2) +
                fillZeros(c1.get(Calendar.MINUTE), 2) +
                fillZeros(c1.get(Calendar.SECOND), 2);
    }

    /**
     * Same result as getFlatDateTime(getNowTime()), built inline.
     */
    public static String getFlatDateTime() {
        Calendar c1 = Calendar.getInstance();
        if (c1 != null) {
            c1.setTime(new Date(System.currentTimeMillis()));
        }
        if (c1 == null) {
            return "19700101000000";
        }
        int month = c1.get(Calendar.MONTH);
        return fillZeros(c1.get(Calendar.YEAR), 4) +
                fillZeros(month + 1, 2) +
                fillZeros(c1.get(Calendar.DAY_OF_MONTH), 2) +
                fillZeros(c1.get(Calendar.HOUR_OF_DAY), 2) +
                fillZeros(c1.get(Calendar.MINUTE), 2) +
                fillZeros(c1.get(Calendar.SECOND), 2);
    }

    /**
     * Formats in GMT, not the device zone, so a value from localTimeMillis prints the local wall
     * clock. Example: 0 with FORMATDATE_DATETIME gives "01/01/1970 00:00:00". Each call builds a
     * fresh SimpleDateFormat, so no formatter state is shared between threads.
     */
    public static String getDateTimeFormat(long dateTime, byte format) {
        SimpleDateFormat f1;
        String ret;
        switch (format) {
            case Utils.FORMATDATE_DATE:
                f1 = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
                f1.setLenient(false);
                f1.setTimeZone(TimeZone.getTimeZone("GMT"));
                ret = f1.format(new Date(dateTime));
                break;
            case Utils.FORMATDATE_DATETIME:
                f1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", new Locale("pt", "BR"));
                f1.setLenient(false);
                f1.setTimeZone(TimeZone.getTimeZone("GMT"));
                ret = f1.format(new Date(dateTime));
                break;
            case Utils.FORMATDATE_TIME:
                f1 = new SimpleDateFormat("HH:mm:ss", new Locale("pt", "BR"));
                f1.setLenient(false);
                f1.setTimeZone(TimeZone.getTimeZone("GMT"));
                ret = f1.format(new Date(dateTime));
                break;
            case Utils.FORMATDATE_TIME_DETAIL:
                f1 = new SimpleDateFormat("HH:mm", new Locale("pt", "BR"));
                f1.setLenient(false);
                f1.setTimeZone(TimeZone.getTimeZone("GMT"));
                ret = f1.format(new Date(dateTime));
                break;
            case Utils.FORMATDATE_DATE_DETAIL:
                // Five M letters select the full month name in pt-BR, giving output like "05 de
                // março"; FORMATDATE_DATE_LONG adds " de 2024".
                f1 = new SimpleDateFormat("dd de MMMMM", new Locale("pt", "BR"));
                f1.setLenient(false);
                f1.setTimeZone(TimeZone.getTimeZone("GMT"));
                ret = f1.format(new Date(dateTime));
                break;
            case Utils.FORMATDATE_DATE_LONG:
                f1 = new SimpleDateFormat("dd de MMMMM de yyyy", new Locale("pt", "BR"));
                f1.setLenient(false);
                f1.setTimeZone(TimeZone.getTimeZone("GMT"));
                ret = f1.format(new Date(dateTime));
                break;
            default:
                ret = "";
        }
        return ret;
    }

    /**
     * The first argument is the instant in millis and the second is the FORMATDATE_ code. The
     * fields come from a default-zone Calendar, unlike
     * getDateTimeFormat, which uses GMT.
     */
    public static String getFormatDateTime(long dateTime, byte format) {
        String ret;
        Calendar c1 = getCalendar(dateTime);
        int month = c1.get(Calendar.MONTH);
        // Indexed by the zero-based Calendar.MONTH value, so index 2 gives "mar".
        String[] monthName = {"jan", "fev", "mar", "abr", "mai", "jun", "jul", "ago", "set", "out", "nov", "dez"};

        switch (format) {
            case Utils.FORMATDATE_DATE:
                ret = fillZeros(c1.get(Calendar.DAY_OF_MONTH), 2) + "/" +
                        fillZeros(month + 1, 2) + "/" +
                        fillZeros(c1.get(Calendar.YEAR), 4);
                break;
            case Utils.FORMATDATE_DATETIME:
                ret = fillZeros(c1.get(Calendar.DAY_OF_MONTH), 2) + "/" +
                        fillZeros(month + 1, 2) + "/" +
                        fillZeros(c1.get(Calendar.YEAR), 4) + " " +
                        fillZeros(c1.get(Calendar.HOUR_OF_DAY), 2) + ":" +
                        fillZeros(c1.get(Calendar.MINUTE), 2) + ":" +
                        fillZeros(c1.get(Calendar.SECOND), 2);
                break;
            case Utils.FORMATDATE_TIME:
                ret = fillZeros(c1.get(Calendar.HOUR_OF_DAY), 2) + ":" +
                        fillZeros(c1.get(Calendar.MINUTE), 2) + ":" +
                        fillZeros(c1.get(Calendar.SECOND), 2);
                break;
            // Uses an "h" separator, so 09:07 becomes "09h07", unlike the "09:07" of
            // getDateTimeFormat.
            case Utils.FORMATDATE_TIME_DETAIL:
                ret = fillZeros(c1.get(Calendar.HOUR_OF_DAY), 2) + "h" +
                        fillZeros(c1.get(Calendar.MINUTE), 2);
                break;
            case Utils.FORMATDATE_DATE_DETAIL:
                // The day is not zero-padded here: 5 March gives "5 de mar", and
                // FORMATDATE_DATE_LONG gives "5 de mar de 2024".
                ret = String.format("%s de %s",
                        c1.get(Calendar.DAY_OF_MONTH),
                        monthName[month]);
                break;
            case Utils.FORMATDATE_DATE_LONG:
                ret = String.format("%s de %s de %s",
                        c1.get(Calendar.DAY_OF_MONTH),
                        monthName[month],
                        fillZeros(c1.get(Calendar.YEAR), 4));
                break;
            default:
                ret = "";
        }

        return ret;
    }

    /**
     * Returns the text between the first "<![CDATA[" and the first "]]>", so "<![CDATA[abc]]>"
     * gives "abc". Without an end marker the input is returned as is.
     */
    public static String getCDATA(String data) {
        String startCData = "<![CDATA[";
        String endCData = "]]>";
        int p1 = data.indexOf(startCData) + startCData.length();
        int p2 = data.indexOf(endCData);
        if (p2 == -1) {
            return data;
        }
        data = data.substring(p1, p2);
        return data;
    }

    /**
     * Plain substring search with no XML parsing: it takes the first "<tag>" and the first
     * "</tag>", ignores attributes and nesting, and decodes no entities. Example: "<a>1</a>" with
     * tag "a" gives "1". Null data or a missing closing tag gives "".
     */
    public static String getValueByTagName(String data, String tag) {
        if (data == null) {
            return "";
        }
        String startTag = "<" + tag + ">";
        String endTag = "</" + tag + ">";
        int p1 = data.indexOf(startTag) + startTag.length();
        int p2 = data.indexOf(endTag);
        if (p2 == -1) {
            return "";
        }
        data = data.substring(p1, p2);
        return data;
    }

    /**
     * Keeps both tags. The closing tag is one character longer than the opening one, so the end
     * index of "</tag>" plus startTag.length() + 1 lands just past it. Example: in "<a>1</a>",
     * "</a>" starts at 4, and 4 + 3 + 1 = 8 gives "<a>1</a>".
     */
    public static String getValueByTagNameWithTag(String data, String tag) {
        String startTag = "<" + tag + ">";
        String endTag = "</" + tag + ">";
        int p1 = data.indexOf(startTag);
        int p2 = data.indexOf(endTag, p1) + startTag.length() + 1;
        if (p2 == -1 || p1 == -1) {
            return "";
        }
        data = data.substring(p1, p2);
        return data;
    }

    /**
     * valorPosicao[0] is an in/out search start that lets a loop walk repeated elements. Example:
     * "<a>1</a><a>2</a>" from 0 gives "<a>1</a>" and position 8, then "<a>2</a>" and 16, then ""
     * and -1. Callers should stop at -1, because indexOf treats a negative start as 0 and would
     * begin again from the top.
     */
    public static String getValueByTagNameWithTag(String data, String tag, int[] valorPosicao) {
        String startTag = "<" + tag + ">";
        String endTag = "</" + tag + ">";
        int p1 = data.indexOf(startTag, valorPosicao[0]);
        if (p1 == -1) {
            valorPosicao[0] = p1;
            return "";
        }
        int p2 = data.indexOf(endTag, p1) + startTag.length() + 1;
        valorPosicao[0] = p2;
        if (p2 == -1) {
            return "";
        }
        data = data.substring(p1, p2);
        return data;
    }

    /**
     * Inner-text form of the same walk: on success the position moves just past the closing tag,
     * so "<a>1</a><a>2</a>" gives "1" with position 8, then "2" with 16. A missing opening tag
     * sets it to -1. A missing closing tag returns "" and leaves it unchanged, so callers must
     * check both the result and the position.
     */
    public static String getValueByTagName(String data, String tag, int[] valorPosicao) {
        String startTag = "<" + tag + ">";
        String endTag = "</" + tag + ">";
        int p1 = data.indexOf(startTag, valorPosicao[0]);
        if (p1 == -1) {
            valorPosicao[0] = p1;
            return "";
        }
        int lenStartTag = startTag.length();
        p1 += lenStartTag;
        int p2 = data.indexOf(endTag, p1);
        if (p2 == -1) {
            return "";
        }
        valorPosicao[0] = p2 + endTag.length();
        data = data.substring(p1, p2);
        return data;
    }

    /**
     * args and vals are parallel arrays; the first index whose args entry equals value selects the
     * result. Example: args {"A","B"} with vals {1,2} maps "B" to 2. With no match it throws,
     * naming fieldName and the value in the message.
     */
    public static int s2int(String value, String[] args, int[] vals, String fieldName) throws Exception {
        int l1 = args.length;
        for (int c1 = 0; c1 < l1; c1++) {
            if (value.equals(args[c1])) {
                return vals[c1];
            }
        }
        throw new Exception("Invalid " + fieldName + " '" + value + "'.");
    }

    /**
     * Same lookup, but a miss returns 0, so a 0 stored in vals cannot be told apart from no match.
     */
    public static int s2int(String value, String[] args, int[] vals) {
        int l1 = args.length;
        for (int c1 = 0; c1 < l1; c1++) {
            if (value.equals(args[c1])) {
                return vals[c1];
            }
        }
        return 0;
    }

    public static byte s2byte(String value, String[] args, byte[] vals, String fieldName) throws Exception {
        int l1 = args.length;
        for (int c1 = 0; c1 < l1; c1++) {
            if (value.equals(args[c1])) {
                return vals[c1];
            }
        }
        throw new Exception("Invalid " + fieldName + " '" + value + "'.");
    }

    /**
     * Each element's toString() is parsed as an int on every pass, so a non-numeric element throws
     * NumberFormatException rather than the "Invalid" exception.
     */
    public static int i2int(int value, Vector args, Vector vals, String fieldName) throws Exception {
        int l1 = args.size();
        for (int c1 = 0; c1 < l1; c1++) {
            int val = Integer.parseInt(args.elementAt(c1).toString());
            if (value == val) {
                return Integer.parseInt(vals.elementAt(c1).toString());
            }
        }
        throw new Exception("Invalid " + fieldName + " '" + value + "'.");
    }

    /**
     * Adds up the vals of every element that matches an args entry, combining flags. Example: args
     * {"R","W"} with vals {1,2} and value ["R","W"] gives 3. Unknown words are skipped and a
     * repeated word adds twice. Only a total of 0 or less throws, and its message lists every word
     * followed by a space; an empty vector always throws.
     */
    public static int v2int(Vector value, String[] args, int[] vals, String fieldName) throws Exception {
        int l1 = value.size();
        String vx = "";
        int ret = 0;

        for (int c1 = 0; c1 < l1; c1++) {
            String val = value.elementAt(c1).toString();
            vx += val + " ";
            int l2 = args.length;
            for (int c2 = 0; c2 < l2; c2++) {
                if (val.equals(args[c2])) {
                    ret += vals[c2];
                }
            }
        }

        if (ret <= 0) {
            throw new Exception("Invalid " + fieldName + " '" + vx + "'.");
        }

        return ret;
    }

    // Ordenação por bolha
    public static void Sort(IComparable[] args) {
        IComparable aux;
        // Each outer pass bubbles the largest remaining element to index length - 1. Swaps happen
        // only when compareTo is strictly positive, so equal elements keep their order. Cost is
        // quadratic, and a null element throws.
        for (int length = args.length; length >= 1; length--) {
            for (int i = 1; i < length; i++) {
                if (args[i - 1].compareTo(args[i]) > 0) {
                    aux = args[i];
                    args[i] = args[i - 1];
                    args[i - 1] = aux;
                }
            }
        }
    }

    public static void Sort(Object[] args, IComparator comparator) {
        Object aux;
        // Same stable bubble sort, with the supplied comparator deciding order in place of
        // compareTo.
        for (int length = args.length; length >= 1; length--) {
            for (int i = 1; i < length; i++) {
                if (comparator.compare(args[i - 1], args[i]) > 0) {
                    aux = args[i];
                    args[i] = args[i - 1];
                    args[i - 1] = aux;
                }
            }
        }
    }

    /**
     * Expects one signed count byte followed by that many readUTF strings, each with a two-byte
     * length prefix. A count of 0, or a count byte of 128 or above, which reads as negative, gives
     * null rather than an empty array, so at most 127 strings fit. Too few bytes throws
     * EOFException.
     */
    public static String[] RetornaParametros(byte[] data) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        String[] parts;

        byte itens = dataInputStream.readByte();
        if (itens > 0) {
            parts = new String[itens];

            for (byte loop = 0; loop < itens; loop++) {
                parts[loop] = dataInputStream.readUTF();
            }
        } else {
            parts = null;
        }

        return parts;
    }

    /**
     * The token is literal text, not a regex, and null means a single space. Empty pieces are
     * kept: split("a,,b,", ",") gives ["a","","b",""]. An empty token splits into single
     * characters. An empty str gives [""] with a token and an empty vector without one.
     */
    public static Vector split(String str, String token) {
        Vector va1 = new Vector();

        if (token == null) token = " ";

        int len = token.length();
        char[] result = new char[1];
        if (len > 0) {
            int offset = 0;
            int begin = str.indexOf(token);
            while (begin >= 0) {
                va1.addElement(new String(str.substring(offset, begin)));
                offset = begin + len;
                begin = str.indexOf(token, offset);
            }
            va1.addElement(new String(str.substring(offset, str.length())));
        } else {

            for (int i = 0; i < str.length(); i++) {
                result[0] = str.charAt(i);
                va1.addElement(new String(result));
            }
        }
        return va1;
    }

    public static long localTimeMillis() {
        return localTimeMillis(System.currentTimeMillis());
    }

    /**
     * Adds the default zone's offset at that instant, daylight saving included, to UTC millis. The
     * result encodes the local wall clock as if it were UTC, which getDateTimeFormat's GMT
     * formatting then prints unchanged. Example: in UTC-3, 12:00 UTC becomes a value read as
     * 09:00.
     */
    public static long localTimeMillis(long currentTime) {
        return currentTime + TimeZone.getDefault().getOffset(currentTime);
    }

    /**
     * Current offset of the default zone in milliseconds; UTC-3 gives -10800000.
     */
    public static long getTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    public static byte[] toByteArray(double value) {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(value);
        return bytes;
    }

    public static double toDouble(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getDouble();
    }

    /**
     * Null or blank text gives 0. Other text goes to the parser untrimmed, so " 5" throws
     * NumberFormatException here and in toInt, toByte and toShort.
     */
    public static long toLong(String value) {
        return nullOrEmpty(value) ? 0 : Long.parseLong(value);
    }

    public static int toInt(String value) {
        return nullOrEmpty(value) ? 0 : Integer.parseInt(value);
    }

    public static byte toByte(String value) {
        return nullOrEmpty(value) ? 0 : Byte.parseByte(value);
    }

    public static short toShort(String value) {
        return nullOrEmpty(value) ? 0 : Short.parseShort(value);
    }

    /**
     * Double.parseDouble trims whitespace itself, so " 2.5 " gives 2.5; the decimal separator must
     * be a dot whatever the locale.
     */
    public static double toDouble(String value) {
        return nullOrEmpty(value) ? 0 : Double.parseDouble(value);
    }

    /**
     * & 0xFF maps a negative byte to 0..255, and one-digit results get a leading zero, giving two
     * lowercase hex digits per byte. Example: {0x0A, -1} gives "0aff".
     */
    public static String toHex(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String hexString;
        int aux;
        for (byte aByte : bytes) {
            aux = aByte & 0xFF;
            hexString = Integer.toHexString(aux);
            if (1 == hexString.length()) {
                stringBuffer.append("0");
            }
            stringBuffer.append(hexString);
        }
        return stringBuffer.toString();
    }

    public static String getString(int res) {
        return OSEController.getApplicationContext().getString(res);
    }

    /**
     * Reads from the assets directory path; the temp directory is tried only when that read yields
     * null. A missing file surfaces as an IOException from the two-argument overload.
     */
    public static String getStringFolders(String filename) throws IOException {
        String data = getStringFolders(DirectoryManager.getAssetsDirectoryPath(OSEController.getApplicationContext()), filename);
        if (data == null) {
            data = getStringFolders(DirectoryManager.getTempDirectoryPath(OSEController.getApplicationContext()), filename);
        }
        return data;
    }

    /**
     * Reads the whole file into memory and decodes it with the platform default charset.
     * bos.flush() must come before toByteArray(), or bytes still in the buffered stream would be
     * missing. Both streams are closed in finally, even on failure.
     */
    public static String getStringFolders(String folder, String filename) throws IOException {
        FileInputStream inputStream = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos;
        try {
            inputStream = new FileInputStream(String.format("%s/%s", folder, filename));
            baos = new ByteArrayOutputStream(4096);
            bos = new BufferedOutputStream(baos, 4096);
            IOHelper.copy(inputStream, bos);
            bos.flush();
            return new String(baos.toByteArray());
        } finally {
            IOHelper.closeStream(inputStream);
            IOHelper.closeStream(bos);
        }
    }

    /**
     * Same read, but from the packaged assets through AssetManager.open, with a path relative to
     * the assets root.
     */
    public static String getStringAssets(String filename) throws IOException {
        InputStream inputStream = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos;
        try {
            inputStream = OSEController.getApplicationContext().getAssets().open(filename);
            baos = new ByteArrayOutputStream(4096);
            bos = new BufferedOutputStream(baos, 4096);
            IOHelper.copy(inputStream, bos);
            bos.flush();
            return new String(baos.toByteArray());
        } finally {
            IOHelper.closeStream(inputStream);
            IOHelper.closeStream(bos);
        }
    }

    /**
     * Raw-byte form of getStringAssets, with no charset decoding.
     */
    public static byte[] getArrayBytesAssets(String filename) throws IOException {
        InputStream inputStream = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos;
        try {
            inputStream = OSEController.getApplicationContext().getAssets().open(filename);
            baos = new ByteArrayOutputStream(4096);
            bos = new BufferedOutputStream(baos, 4096);
            IOHelper.copy(inputStream, bos);
            bos.flush();
            return baos.toByteArray();
        } finally {
            IOHelper.closeStream(inputStream);
            IOHelper.closeStream(bos);
        }
    }

    /**
     * For each row left in the cursor, a new instance is made through the no-arg constructor and
     * filled by binding(cursor). The instance itself is added, and binding's return value is not
     * used. A failing row is logged and skipped, so the list can be shorter than the row count.
     */
    public static <T extends ICursorBinding<T>> List<T> getListDB(Class<T> clazz, Cursor cursor) {
        List<T> list = new ArrayList<>();

        T dbBinding;
        while (cursor.moveToNext()) {
            try {
                dbBinding = clazz.newInstance();
                dbBinding.binding(cursor);

                list.add(dbBinding);
            } catch (Exception ex) {
                LOG.error(ex.getMessage(), ex);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return list;
    }

    /**
     * Only public fields, inherited ones included, are matched by exact name to a column; fields
     * with no column stay as they were. A field type that getFieldValue does not map, primitives
     * included, receives a String, so Field.set fails, the error is logged and the field is
     * skipped.
     */
    public static void reflectionBinding(Object object, Cursor cursor) {
        Class clazz = object.getClass();

        Field[] fields = clazz.getFields();
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            int index = cursor.getColumnIndex(f.getName());
            if (index > -1) {
                try {
                    f.set(object, getFieldValue(cursor, index, f.getType()));
                } catch (Exception ex) {
                    LOG.error(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Chooses the getter by comparing the field's declared class with the boxed wrapper classes.
     * int.class does not equal Integer.class, so primitive and all other types fall through to
     * getString.
     */
    public static Object getFieldValue(Cursor cursor, int index, Class<?> fieldType) {
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("TYPE: %s - FieldType: %s", cursor.getInt(index), fieldType.toString()));
        }

        if (fieldType.equals(String.class)) {
            return cursor.getString(index);
        } else if (fieldType.equals(Integer.class)) {
            return cursor.getInt(index);
        } else if (fieldType.equals(Long.class)) {
            return cursor.getLong(index);
        } else if (fieldType.equals(Double.class)) {
            return cursor.getDouble(index);
        } else if (fieldType.equals(Float.class)) {
            return cursor.getFloat(index);
        } else if (fieldType.equals(Short.class)) {
            return cursor.getShort(index);
        }

        return cursor.getString(index);
    }

    /**
     * One binder instance serves every row, and the list holds whatever binding returns, so
     * binding must return a new object per row for entries to differ.
     */
    public static <T extends ICursorBinding<T>> List<T> getListDB(Cursor cursor, ICursorBinding<T> dbBinding) {
        List<T> list = new ArrayList<>();

        while (cursor.moveToNext()) {
            try {
                list.add(dbBinding.binding(cursor));
            } catch (Exception ex) {
                LOG.error(ex.getMessage(), ex);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return list;
    }

    /**
     * V must implement both ICursorBinding and IKeyDictionary, or the cast fails and the row is
     * logged and skipped. Rows are keyed by getKey(): a later row with the same key replaces an
     * earlier one, and a null key makes Hashtable throw, which drops that row.
     */
    public static <K, V> Hashtable<K, V> getDictionaryDB(Class<V> clazz, Cursor cursor) {
        Hashtable<K, V> list = new Hashtable<>();

        ICursorBinding dbBinding;
        while (cursor.moveToNext()) {
            try {
                dbBinding = (ICursorBinding) clazz.newInstance();
                dbBinding.binding(cursor);

                list.put((K) ((IKeyDictionary) dbBinding).getKey(), (V) dbBinding);
            } catch (Exception ex) {
                LOG.error(ex.getMessage(), ex);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return list;
    }

    /**
     * Resolves a theme attribute to a drawable resource id and loads it. If the theme does not set
     * the attribute, the id is 0 and getDrawable throws Resources.NotFoundException.
     */
    public static Drawable getDrawableByAttribute(Context context, int attr) {
        int[] attrs = new int[]{attr};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);
        int resId = ta.getResourceId(0, 0);
        return context.getResources().getDrawable(resId);
    }

    /**
     * resolveAttribute with true follows references to the final resource; an attribute that does
     * not resolve leaves resourceId at 0.
     */
    public static int getResourceByAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Rebuilds the date from its year, month and day in the default zone, giving local midnight of
     * that day. Example in UTC-3: 02:00 UTC on 5 March is 23:00 local on 4 March, so the result is
     * 03:00 UTC on 4 March.
     */
    public static long getOnlyDate(long dateTime) {
        Date d = new Date(dateTime);
        Date nd = new Date(d.getYear(), d.getMonth(), d.getDate());
        return nd.getTime();
    }

    /**
     * getTimezoneOffset is in minutes, positive west of UTC (180 for UTC-3), so subtracting it
     * times 60000 moves local midnight to 00:00 UTC of the same calendar date. Example: 03:00 UTC
     * on 4 March minus 180 minutes gives 00:00 UTC on 4 March.
     */
    public static long getOnlyDateGMT(long dateTime) {
        Date d = new Date(dateTime);
        Date nd = new Date(d.getYear(), d.getMonth(), d.getDate());
        return nd.getTime() - d.getTimezoneOffset() * 60000;
    }

    public static long getDateDayAdd(int dayAdd, long dateTime) {
        return DateHelper.addDays(dayAdd, dateTime);
    }

    /**
     * The deprecated Date constructor normalizes an out-of-range day, so 31 March plus 1 rolls to
     * 1 April, and a negative dayAdd moves back. The result is 00:00 UTC of the target date,
     * shifted by the offset of the original instant.
     */
    public static long getDateGMTDayAdd(int dayAdd, long dateTime) {
        Date d = new Date(dateTime);
        Date nd = new Date(d.getYear(), d.getMonth(), d.getDate() + dayAdd);
        return nd.getTime() - d.getTimezoneOffset() * 60000;
    }

    /**
     * Random version-4 UUID as 36 characters with hyphens.
     */
    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * returnSize is the decompressor's buffer size, not the output size, and must be positive. The
     * GZIP header is read in the constructor, so a stream that is not gzip throws here rather than
     * on the first read.
     */
    public static DataInputStream decompress(final InputStream inputStream, final int returnSize) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(inputStream, returnSize);

        return new DataInputStream(gzip);
    }

    public static void showError(String tag, String message, String referencia, Exception error) {
        showError(tag, message, referencia, getStackTrace(error));
    }

    /**
     * Starts this app's error screen through an implicit action limited to its own package.
     * FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context, not
     * from an Activity. If no activity in the package handles the action, startActivity throws
     * ActivityNotFoundException.
     */
    public static void showError(String tag, String message, String referencia, String stackTrace) {
        Intent intent = new Intent("br.net.ralredex.ecma.ERROR");
        intent.putExtra("TAG", tag);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("REFERENCE", referencia);
        intent.putExtra("STACKTRACE", stackTrace);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(OSEController.getApplicationContext().getPackageName());
        OSEController.getApplicationContext().startActivity(intent);
    }

    /**
     * Casts to Exception, so a Throwable that is not an Exception, such as an Error, throws
     * ClassCastException.
     */
    public static String getStackTrace(Object o) {
        return getStackTrace((Exception) o);
    }

    /**
     * Prints the trace into memory. The PrintStream is closed before reading so its output is
     * flushed, and the text is decoded with the default charset.
     */
    public static String getStackTrace(Exception error) {
        String erro = "";
        PrintStream pw = null;
        ByteArrayOutputStream baos = null;

        try {
            baos = (new ByteArrayOutputStream());
            pw = new PrintStream(baos);

            error.printStackTrace(pw);

            pw.close();
            erro = baos.toString();
            baos.close();
        } catch (IOException e) {
            // devolve o que foi obtido até aqui
        } finally {
            IOHelper.closeStream(pw);
            IOHelper.closeStream(baos);
        }

        return erro;
    }

    /**
     * new BigDecimal(double) takes the exact binary value, so HALF_UP sees what is stored: 2.675
     * is held as 2.67499…, and round(2.675, 2) gives 2.67. A negative scale throws, and NaN or
     * infinity throws NumberFormatException.
     */
    public static double round(final double value, final int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException();
        }
        return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static void copyFile(String pathInput, String nameFileInput, String pathOutput, String nameFileOutput) throws Exception {
        File input = new File(pathInput, nameFileInput);
        File output = new File(pathOutput, nameFileOutput);
        copyFile(input, output);
    }

    public static void copyFile(String fileInput, String fileOutput) throws Exception {
        File input = new File(fileInput);
        File output = new File(fileOutput);
        copyFile(input, output);
    }

    /**
     * The input must exist, or an exception names its absolute path. FileOutputStream creates or
     * truncates the output, whose parent directory must already exist. One transferFrom call
     * copies size() bytes starting at position 0.
     */
    public static void copyFile(File input, File output) throws Exception {
        if (!input.exists()) {
            throw new Exception(String.format("Arquivo não foi encontrado! Arquivo: %s", input.getAbsoluteFile()));
        }

        FileChannel iChannel = (new FileInputStream(input)).getChannel();
        FileChannel oChannel = (new FileOutputStream(output)).getChannel();
        oChannel.transferFrom(iChannel, 0, iChannel.size());

        iChannel.close();
        oChannel.close();
    }

    /**
     * Order matters: the service is stopped and the identification cleared before the main
     * activity opens with SPLASH set to false. CLEAR_TOP brings an existing instance forward and
     * removes the activities above it. No NEW_TASK flag is added, so context should be an
     * Activity.
     */
    public static void logoff(Context context) {
        LOG.info("logoff");

        OSEService.stopService(context.getApplicationContext());

        Identificacao.logout(context.getApplicationContext());

        Intent intent = new Intent(Constantes.INTENT_ACTION_MAIN);
        intent.putExtra("SPLASH", false);
        intent.setPackage(OSEController.getApplicationContext().getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    /**
     * Verifica se ações do OSE podem ser executadas: quando a notificação de hora automática
     * está habilitada, exige que a hora automática do aparelho esteja ativa.
     */
    public static boolean isValidateAccess() {
        // Tests bit 21 of the enabled-notifications mask ((long) 2^21 = 2097152). The false path
        // opens the error screen through showError before returning, so calling this has a visible
        // side effect.
        if ((NotificationController.getNotificacoesHabilitadas() & (long) Math.pow(2, 21)) != 0) {
            if (isAutoTime() == false) {
                Utils.showError(TAG, Utils.getString(R.string.error_script_auto_time), TAG, "");
                return false;
            }
        }
        return true;
    }

    /**
     * Reads Settings.Global.AUTO_TIME through the application context; only the value 1 counts as
     * on. The getController() result is discarded.
     */
    public static boolean isAutoTime() {
        int value = 1;
        try {
            OSEController.getController();
            value = Settings.Global.getInt(OSEController.getApplicationContext().getContentResolver(), Settings.Global.AUTO_TIME);
        } catch (Settings.SettingNotFoundException e) {
            // sem configuração: considera ativo
            value = 1;
        }
        //noinspection RedundantIfStatement
        if (value == 1) {
            return true;
        }
        return false;
    }

    /**
     * Same check for Settings.Global.AUTO_TIME_ZONE.
     */
    public static boolean isAutoTimeZone() {
        int value = 1;
        try {
            OSEController.getController();
            value = Settings.Global.getInt(OSEController.getApplicationContext().getContentResolver(), Settings.Global.AUTO_TIME_ZONE);
        } catch (Settings.SettingNotFoundException e) {
            // sem configuração: considera ativo
            value = 1;
        }
        //noinspection RedundantIfStatement
        if (value == 1) {
            return true;
        }
        return false;
    }

    /**
     * Starts from the encrypted license string resource. If licenca.txt exists in the assets
     * directory, its content replaces it, and a read error keeps the resource value. The decrypted
     * JSON must hold "expiracao" as yyyy-MM-dd, parsed as local midnight. A date earlier than
     * localTimeMillis() throws LicenseException, a missing key throws JSONException and a bad date
     * throws ParseException.
     */
    public static boolean validateLicense() throws Exception {
        String license = Utils.getString(R.string.licenca_geral);
        try {
            if(new File(DirectoryManager.getAssetsDirectoryPath(OSEController.getApplicationContext()),
                    "licenca.txt").exists()) {
                String file = getStringFolders("licenca.txt");
                if (file != null) license = file;
            }
        } catch (IOException e) {
        }
        license = Cryptography.decrypt(license);
        JSONObject jObject = new JSONObject(license);
        String expiracao = jObject.getString("expiracao");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = dateFormat.parse(expiracao);
        LOG.info(license);
        if (date.getTime() < Utils.localTimeMillis()) {
            throw new LicenseException();
        }

        return true;
    }

    /**
     * The output stream is closed whatever happens, so the caller gives up ownership of it. Errors
     * are only logged, so the caller cannot tell a failed copy from a successful one.
     */
    public static void saveFileToStream(String pathname, String filename, OutputStream outputStream) {
        FileInputStream fg = null;
        try {
            File file = new File(pathname, filename);
            fg = new FileInputStream(file);
            IOHelper.copy(fg, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception error) {
            LOG.error(error.getMessage(), error);
        } finally {
            IOHelper.closeStream(fg);
            IOHelper.closeStream(outputStream);
        }
    }

    /**
     * Reads the whole file into memory and returns null on any failure, a missing file included,
     * so callers must check for null.
     */
    public static byte[] getBytesByFile(String pathname, String filename) {
        FileInputStream fg = null;
        ByteArrayOutputStream baos = null;
        byte[] buffer = null;
        try {
            File file = new File(pathname, filename);
            fg = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            IOHelper.copy(fg, baos);
            baos.flush();
            baos.close();
            buffer = baos.toByteArray();
            System.gc();
        } catch (Exception error) {
            LOG.error(error.getMessage(), error);
        } finally {
            IOHelper.closeStream(fg);
            IOHelper.closeStream(baos);
        }

        return buffer;
    }

    /**
     * Finds the package of the activity that would handle the intent: on API 33 and later through
     * Intent.resolveActivity, before that through PackageManager with MATCH_DEFAULT_ONLY. The
     * result is dereferenced directly, so the intent must resolve to some activity.
     */
    public static String getPackageByIntent(Intent intentActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intentActivity.resolveActivity(OSEController.getApplicationContext().getPackageManager()).getPackageName();
        } else {
            return OSEController.getApplicationContext().getPackageManager().resolveActivity(intentActivity, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
        }
    }

    /**
     * True only when camera, fine location and external-storage write are all granted.
     */
    public static boolean permissionLock(Context context) {
        return checkSelfPermission(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    public static boolean checkSelfPermission(Context context) {
        return checkSelfPermission(context, CheckPermission.PERMISSIONS);
    }

    /**
     * Stops at the first permission not granted; an empty array gives true.
     */
    public static boolean checkSelfPermission(Context context, String[] permissions) {
        boolean result = true;
        for (String permission : permissions) {
            result &= ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if(!result) break;
        }
        return result;
    }

    /**
     * Uses pt-BR symbols, with a comma for decimals and a dot for thousands, and exactly digits
     * fraction digits. For example, decimalFormat(1234.5, 2, …) gives "1.234,50" and
     * 1234.5678 gives "1.234,57".
     */
    public static String decimalFormat(double value, int digits, boolean thousand) {
        DecimalFormat df;
        // DecimalFormat rounds HALF_EVEN by default, so with 2 digits 0.125 gives "0,12" and 0.135
        // gives "0,14".
        df = (DecimalFormat) DecimalFormat.getInstance(locale);
        df.setMinimumFractionDigits(digits);
        df.setMaximumFractionDigits(digits);

        return df.format(value);
    }

    public static String dateTimeFormat(long date, String pattern) throws ParseException {
        return DateHelper.dateTimeFormat(date, pattern);
    }

    public static long dateTimeParser(String date, String pattern) throws ParseException {
        return DateHelper.dateTimeParser(date, pattern);
    }

    /**
     * Uses Apache Commons Lang rules, which accept Java literal forms such as "0x1F", "1e5" and
     * "10L"; null or empty gives false.
     */
    public static boolean isNumber(String str) {
        return NumberUtils.isNumber(str);
    }

    public static String getReadApiKeyAssets(String api) {
        // Caso o uso de API key esteja desativado
        if (!OSEController.getController().oseApi.isApiKey()) return "";
        else {
            try {
                // When x-api-key.txt exists in the assets directory, its whole content, trailing
                // newline included, replaces the api default; a read error keeps the default.
                File file = new File(DirectoryManager.getAssetsDirectoryPath(OSEController.getApplicationContext()), "x-api-key.txt");
                if (file.exists()) {
                    String content = getStringFolders("x-api-key.txt");
                    if (content != null) {
                        api = content;
                    }
                }
            } catch (IOException ignored) {
            }
        }
        return api;
    }

    /**
     * Returns a new array one longer than args with value last, leaving args untouched. Null or
     * empty args gives a one-element array, and a null value is stored as is. Only both being null
     * throws.
     */
    public static String[] appendToArray(String[] args, String value) {

        if ((args == null) && (value == null)) {
            throw new IllegalArgumentException("Cannot generate array of generic type w/o class info");
        }

        String[] ret;

        if (args == null || args.length == 0) {
            ret = new String[1];
        } else {
            ret = Arrays.copyOf(args, args.length + 1);
        }

        ret[ret.length - 1] = value;

        return ret;
    }

    /**
     * Collects entries in a Hashtable, dropping nulls and duplicates. The result follows Hashtable
     * iteration order, not input order. Null args with a non-null value gives a one-element array.
     */
    public static String[] appendToArrayUnique(String[] args, String value) {

        if ((args == null) && (value == null)) {
            throw new IllegalArgumentException("Cannot generate array of generic type w/o class info");
        }

        Hashtable<String, String> ret = new Hashtable<>();

        if (args != null && args.length > 0) {
            for (String arg : args) {
                if (arg != null && !ret.containsKey(arg)) {
                    ret.put(arg, arg);
                }
            }
        }
        if (value != null && !ret.containsKey(value)) {
            ret.put(value, value);
        }
        return ret.values().toArray(new String[0]);
    }

    public static Long getDateTimeOriginal(File file) throws IOException {
        // Reads EXIF tags from the file and returns the library's original-capture time unchanged,
        // boxed so it can be null.
        ExifInterface exif = new ExifInterface(file);
        return exif.getDateTimeOriginal();
    }

    //Captura a data original arquivos ANTIGO
    public static Long getDateTimeOriginalVersionAntigas(File file) throws IOException {
        ExifInterface exif = new ExifInterface(file);
        // Reads the raw DateTimeOriginal text, giving null when it is absent or has no non-zero
        // digit.
        String valor = exif.getAttribute("DateTimeOriginal");

        if (valor == null) {
            return null;
        }

        if (NON_ZERO_TIME_PATTERN.matcher(valor).matches()) {
            final ParsePosition pos = new ParsePosition(0);
            // The EXIF form "yyyy:MM:dd HH:mm:ss" is tried first, then "yyyy-MM-dd HH:mm:ss", both
            // in UTC, so "2024:03:05 09:07:03" gives the millis of 09:07:03 UTC that day.
            // parse(String, ParsePosition) returns null instead of throwing, and a failed first
            // try leaves the shared position at 0, so the second try starts from the beginning.
            try {
                final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                sFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                final SimpleDateFormat secondChance = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                secondChance.setTimeZone(TimeZone.getTimeZone("UTC"));

                final Date datetime = sFormat.parse(valor, pos);
                if (datetime == null) {
                    final Date datetimeSecondTry = secondChance.parse(valor, pos);
                    if (datetimeSecondTry == null) return null;

                    return datetimeSecondTry.getTime();
                }
                return datetime.getTime();
            } catch (final IllegalArgumentException e) {
                // Datas EXIF malformadas são ignoradas
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * These three tone methods have empty bodies, so calls return at once with no effect.
     */
    public static void toneSequence4() {
    }

    public static void toneSequence3() {
    }

    public static void toneSequence2() {
    }
}
