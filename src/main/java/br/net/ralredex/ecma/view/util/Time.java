/*
 * Millisecond durations from a second up to a week, each built from the one before; OSE_MINUTE,
 * for example, is 1000 × 60 = 60000.
 */
package br.net.ralredex.ecma.view.util;

import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class Time {

    private static final Logger LOG = Logs.of(Time.class);

    private Time() {
    }
	
    public static final long OSE_SECOND = 1000;
    public static final long OSE_MINUTE = OSE_SECOND * 60;
    public static final long OSE_HOUR = OSE_MINUTE * 60;
    public static final long OSE_DAY = OSE_HOUR * 24;
    public static final long OSE_WEEK = OSE_DAY * 7;
    
}
