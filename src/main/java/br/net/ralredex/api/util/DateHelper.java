package br.net.ralredex.api.util;

import android.os.SystemClock;

import br.net.ralredex.api.R;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;

public class DateHelper {

    private static final Logger LOG = Logs.of(DateHelper.class);

    /**
     * Allowed drift between the wall clock and elapsed realtime: 10 * 60 * 1000 = 600000 ms.
     */
    private static long TIME_CHANGE_THRESHOLD = 10 * 60 * 1000; // 10 minute threshold
    private static long lastUptimeTime = SystemClock.elapsedRealtime();
    private static long lastEpochTime = System.currentTimeMillis();

    public static long localTimeMillis() {
        return DateHelper.localTimeMillis(System.currentTimeMillis());
    }

    public static long localTimeMillis(long epochMillis) {
        // Shifts an epoch value by the default zone's offset at that instant, daylight saving
        // included. At UTC-3 this subtracts 10800000 ms.
        return epochMillis + TimeZone.getDefault().getOffset(epochMillis);
    }

    public static String dateTimeFormat(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static long dateTimeParser(String dateTimeText, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(dateTimeText).getTime();
    }

    public static long addDays(int days, long time) {
        Date d = new Date(time);
        // Rebuilding from year, month and day drops the time of day, so the result is local
        // midnight. Overflowing days roll over, e.g. Jan 31 + 1 gives Feb 1.
        return new Date(d.getYear(), d.getMonth(), d.getDate() + days).getTime();
    }

    public static long addMonths(int months, long time) {
        Date d = new Date(time);
        // The day is kept and overflow rolls into the next month. Jan 31 + 1 month becomes Feb 31,
        // which is Mar 3, or Mar 2 in a leap year.
        return new Date(d.getYear(), d.getMonth() + months, d.getDate()).getTime();
    }

    public static long addYears(int years, long time) {
        Date d = new Date(time);
        return new Date(d.getYear() + years, d.getMonth(), d.getDate()).getTime();
    }

    /**
     * Check if the time (date and/or time) of the device
     * has been changed by comparing elapsed time since uptime
     * with epoch time.  Elapsed time since uptime should always
     * increase at the same rate as epoch time.  If the deltas
     * are off by a certain threshold, we can safely assume that
     * the device epoch time was changed.
     *
     * This method should be called in places where it is crucial
     * to ensure that the timestamps involved are accurate.
     *
     * @return true if the timestamps appear to be valid; false otherwise.
     */
    public static boolean detectTimeChange() {
        if(calculateTimeChange()>TIME_CHANGE_THRESHOLD){
            OSEController.getController().inconformidade = Utils.getString(R.string.error_script_date_change2);
            if (LOG.isDebugEnabled()){
                LOG.debug(OSEController.getController().inconformidade);
            }
            return false;
        }
        return true;
    }

    /**
     * Check if the time (date and/or time) of the device
     * has been changed by comparing elapsed time since uptime
     * with epoch time.  Elapsed time since uptime should always
     * increase at the same rate as epoch time.
     *
     * @return absolute difference between the elapsed uptime delta and the
     *         epoch time delta since the last accepted check.
     */
    public static long calculateTimeChange() {
        // Example: after moving the clock forward 15 minutes, epochDelta exceeds uptimeDelta by
        // 900000, which is above 600000.
        long uptimeDelta = SystemClock.elapsedRealtime() - lastUptimeTime;
        long epochDelta = System.currentTimeMillis() - lastEpochTime;
        long delta = Math.abs(uptimeDelta - epochDelta);
        // The baseline is not moved when drift is detected, so every later call keeps reporting
        // the change. Only deltas within the threshold advance the baseline.
        if (delta > TIME_CHANGE_THRESHOLD) {
            return delta;
        }
        lastUptimeTime = SystemClock.elapsedRealtime();
        lastEpochTime = System.currentTimeMillis();
        return delta;
    }


}
