/*
 * Stream and byte-array helpers built on one 4 KB copy loop, which the file, content-Uri and
 * byte-array methods wrap with opening and closing of streams. saveFileToStream and getBytesByFile
 * log failures and return quietly or with null. createFile and copyInputStreamToFile throw
 * IOException to the caller instead.
 */
package br.net.ralredex.api.io;

import android.net.Uri;

import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.DirectoryManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;

public class IOHelper {

    private static final Logger LOG = Logs.of(IOHelper.class);
    public static final int IO_BUFFER_SIZE = 4 * 1024;

    /**
     * Writes only the bytes each read returned, so a 10,000-byte input goes out as 4096, 4096 and
     * 1808. Neither stream is flushed or closed here.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Closes the specified stream.
     *
     * @param stream The stream to close.
     */
    public static void closeStream(Closeable stream) {
        // Null is accepted so that finally blocks can pass streams that were never opened.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(e.toString());
                }
            }
        }
    }

    /**
     * os is closed here as well, so the caller gives up the stream. A missing file or a copy error
     * is logged, not thrown.
     */
    public static void saveFileToStream(String PATH, String fileName, OutputStream os) {

        FileInputStream in = null;

        try {
            File file = new File(PATH, fileName);
            in = new FileInputStream(file);

            copy(in, os);
            os.flush();
            os.close();

        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            IOHelper.closeStream(in);
            IOHelper.closeStream(os);
        }

    }

    /**
     * Returns null when the file cannot be opened or read, so callers must check for null.
     */
    public static byte[] getBytesByFile(String PATH, String fileName) {

        FileInputStream in = null;

        ByteArrayOutputStream outBuffer = null;

        try {

            File file = new File(PATH, fileName);
            in = new FileInputStream(file);

            outBuffer = new ByteArrayOutputStream();

            copy(in, outBuffer);

            outBuffer.flush();
            outBuffer.close();

            byte[] docmento = outBuffer.toByteArray();

            System.gc();
            return docmento;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            IOHelper.closeStream(in);
            IOHelper.closeStream(outBuffer);
        }

        return null;

    }

    public static String emptyOnNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The target file comes from DirectoryManager.createCaptureSharedFotos before the Uri is
     * opened. An IOException from opening or copying reaches the caller after both streams are
     * closed.
     */
    public static File createFile(Uri uri) throws IOException {
        OutputStream output = null;
        InputStream input = null;

        File file = DirectoryManager.createCaptureSharedFotos(OSEController.getApplicationContext(), 0);
        try {
            input = OSEController.getApplicationContext().getContentResolver().openInputStream(uri);
            output = new FileOutputStream(file);

            copy(input, output);

            output.flush();
            output.close();
        } finally {
            closeStream(input);
            closeStream(output);
        }

        return file;
    }

    public static boolean copyInputStreamToFile(InputStream in, File file) throws IOException {
        // Overwrites any existing content and leaves in open. The method returns true or throws;
        // it never returns false.
        try (OutputStream out = new FileOutputStream(file, false)) { // false -> not append
            copy(in, out);
        }
        return true;
    }

    public static byte[] copyBytes(byte[] bytes, int offset, int len) {
        // Clamps len to what remains after offset: length 10, offset 6 and len 8 copy 4 bytes. An
        // offset past the end makes len negative, and the allocation throws
        // NegativeArraySizeException.
        if (bytes.length - offset < len) {
            len = bytes.length - offset;
        }
        byte[] retorno = new byte[len];

        System.arraycopy(bytes, offset, retorno, 0, len);
        return retorno;
    }
}
