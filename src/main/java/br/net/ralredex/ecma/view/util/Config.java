/*
 * Compile-time log-level switches: one level constant is compared against each threshold to derive
 * the public enabled flags.
 */
package br.net.ralredex.ecma.view.util;

import br.net.ralredex.api.slf4j.Logs;

import org.slf4j.Logger;

public class Config {

    private static final int OSE_LOG_LEVEL_NONE = 0;
    private static final int OSE_LOG_LEVEL_ERROR = 1;
    private static final int OSE_LOG_LEVEL_WARNING = 2;
    private static final int OSE_LOG_LEVEL_INFO = 3;

    /**
     * With level 0 all three flags are false; a level of 2 would enable error and warning logs but
     * not info.
     */
    private static final int OSE_LOG_LEVEL = OSE_LOG_LEVEL_NONE;

    public static final boolean OSE_ERROR_LOGS_ENABLED = OSE_LOG_LEVEL >= OSE_LOG_LEVEL_ERROR;
    public static final boolean OSE_INFO_LOGS_ENABLED = OSE_LOG_LEVEL >= OSE_LOG_LEVEL_INFO;
    public static final boolean OSE_WARNING_LOGS_ENABLED = OSE_LOG_LEVEL >= OSE_LOG_LEVEL_WARNING;
    private static final Logger LOG = Logs.of(Config.class);

    private Config() {
    }
}
