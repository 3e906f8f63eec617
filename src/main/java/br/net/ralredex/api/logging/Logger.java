/*
 * Static logging facade that gates each call on per-level flags, formats it as "tag: message" and
 * forwards it to an SLF4J logger. configurar derives those flags, the tag filter and the logback
 * root level from the controller's logLevel bitmask. Before configurar runs, every level is
 * enabled and no filter applies. Exception overloads add the exception text, error calls also
 * trigger Utils.toneSequence2, and sendToServer posts a block of entries to urlLog.
 */
package br.net.ralredex.api.logging;

import br.net.ralredex.api.comm.HttpHelper;
import br.net.ralredex.api.services.OSEController;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.api.util.Utils;

import ch.qos.logback.classic.Level;

import org.slf4j.LoggerFactory;

public class Logger {

    private static final String TAG = "Logger";
    private static final org.slf4j.Logger LOG = Logs.of(Logger.class);

    public static boolean paused;

    public static boolean errorEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean pauseEnabled = true;
    public static boolean filterEnabled = false;
    public static String logFilter = null;

    /**
     * Each level is a single bit so the levels can be OR-ed into the logLevel mask read by
     * configurar. configurar tests only ERROR, WARN, INFO, DEBUG and PAUSE, so SCRIPT_ERROR (32)
     * enables nothing there.
     */
    public static byte ERROR = (byte) 1;
    public static byte WARN = (byte) 2;
    public static byte INFO = (byte) 4;
    public static byte DEBUG = (byte) 8;
    public static byte PAUSE = (byte) 16;
    public static byte SCRIPT_ERROR = (byte) 32;
    public static String urlLog = null;
    public static String servicoTerminalLog = null;
    static String item = null;
    private static Object sync = new Object();
    private static boolean isLimitReached = false;
    private static String extraUrlInformation = null;


    /**
     * A substring test: a logFilter of "Net,IO" lets tag "Net" pass, and also "Ne", because any
     * substring matches.
     */
    public static boolean matchFilter(String tag) {
        return logFilter.indexOf(tag) != -1;
    }

    public static void warn(String tag, String msg) {
        if (warnEnabled) {
            log(WARN, tag, msg);
        }
    }

    public static void warn(String tag, Exception e) {
        if (warnEnabled && (e != null)) {
            log(WARN, tag, e, null);
        }
    }

    public static void info(String tag, String msg) {
        if (infoEnabled) {
            log(INFO, tag, msg);
        }
    }

    public static void info(String tag, String msg, String msg2) {
        if (infoEnabled) {
            log(INFO, tag, String.format("%s - %s", msg, msg2));
        }
    }

    public static void infoFormat(String tag, String msg, Object... msgTokens) {
        if (infoEnabled) {
            log(INFO, tag, String.format(msg, msgTokens));
        }
    }

    public static void debugFormat(String tag, String msg, Object... msgTokens) {
        if (debugEnabled) {
            log(DEBUG, tag, String.format(msg, msgTokens));
        }
    }

    public static void warnFormat(String tag, String msg, Object... msgTokens) {
        if (warnEnabled) {
            log(WARN, tag, String.format(msg, msgTokens));
        }
    }

    public static void info(String tag, Exception e) {
        if (infoEnabled) {
            log(INFO, tag, e);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            log(DEBUG, tag, msg);
        }
    }

    public static void debug(String tag, String msg, String msg2) {
        if (debugEnabled) {
            log(DEBUG, tag, String.format("%s - %s", msg, msg2));
        }
    }

    public static void debug(String tag, Exception e) {
        if (debugEnabled) {
            log(DEBUG, tag, e);
        }
    }

    public static void debug(String tag, Exception e, String msg) {
        if (debugEnabled) {
            log(DEBUG, tag, e, "DEBUG ERROR:" + msg);
        }
    }

    public static void error(String tag, Throwable e) {
        if (errorEnabled) {
            log(ERROR, tag, e);
            // Uses the Throwable overload of log, so no stack trace is printed. In contrast,
            // error(tag, e, msg) with a non-null Exception does print one.
            Utils.toneSequence2();
        }
    }

    public static void error(String tag, String msg) {
        if (errorEnabled) {
            log(ERROR, tag, "ERROR:" + msg);
            Utils.toneSequence2();
        }
    }

    public static void error(String tag, Exception e, String msg) {
        if (errorEnabled) {
            if (e != null) {
                log(ERROR, tag, e, "ERROR:" + msg);
                Utils.toneSequence2();
            } else {
                log(ERROR, tag, "ERROR:" + msg);
                Utils.toneSequence2();
            }
        }
    }

    public static void warn(String tag, Exception e, String msg) {
        if (warnEnabled) {
            if (e != null) {
                log(WARN, tag, e, "ERROR:" + msg);
            } else {
                // The warn variants also carry the "ERROR:" prefix, so only the SLF4J level tells
                // a warning apart.
                log(WARN, tag, "ERROR:" + msg);
            }
        }
    }

    public static void log(byte level, String tag, Exception e) {
        log(level, tag, e, null);
    }

    public static void log(byte level, String tag, Exception e, String msg) {
        // The tag filter is applied only on the exception paths. log(level, tag, msg) below does
        // not check it, so plain message calls are never filtered.
        if (filterEnabled && !matchFilter(tag)) {
            return;
        }
        // The stack trace goes to standard error, separately from the SLF4J line. The tag appears
        // twice in the final text: tag "IO", an IOException "x" and msg "m" give "IO: IO:
        // java.io.IOException: x - m".
        e.printStackTrace();
        log(level, tag, tag + ": " + e.toString() + (msg == null ? "" : " - " + msg));
    }

    public static void log(byte level, String tag, Throwable e) {
        if (filterEnabled && !matchFilter(tag)) {
            return;
        }
        log(level, tag, tag + ": " + e.toString());
    }

    public static void log(byte level, String tag, String msg) {
        try {
            // Levels are matched by value, and INFO, PAUSE, SCRIPT_ERROR and any other byte fall
            // through to info. Exceptions raised here are swallowed so a logging call does not
            // throw to its caller.
            if (Logger.DEBUG == level) {
                LOG.debug(String.format("%s: %s", tag, msg));
            } else if (Logger.ERROR == level) {
                LOG.error(String.format("%s: %s", tag, msg));
            } else if (Logger.WARN == level) {
                LOG.warn(String.format("%s: %s", tag, msg));
            } else {
                LOG.info(String.format("%s: %s", tag, msg));
            }
        } catch (Exception ignored) {
        }
    }

    public static void configurar(OSEController api) {
        // Each flag reads one bit of the mask. For example, logLevel 12 (INFO|DEBUG) enables only
        // info and debug and, below, sets the root level to DEBUG.
        errorEnabled = ((api.logLevel & ERROR) > 0);
        warnEnabled = ((api.logLevel & WARN) > 0);
        infoEnabled = ((api.logLevel & INFO) > 0);
        debugEnabled = ((api.logLevel & DEBUG) > 0);
        pauseEnabled = ((api.logLevel & PAUSE) > 0);
        // logFilter takes the controller's value even when it is empty, and filtering turns on
        // only when Utils.nullOrEmpty returns false for it.
        filterEnabled = !Utils.nullOrEmpty(logFilter = api.logFilter);

        // The cast requires logback as the SLF4J binding; with any other binding it throws
        // ClassCastException.
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);

        // The least severe enabled flag picks the root level, so 7 (ERROR|WARN|INFO) sets INFO and
        // logback keeps warn and info output. Only 255 sets ALL. A mask of just PAUSE (16) leaves the
        // root level unchanged.
        if (api.logLevel == 255) {
            root.setLevel(Level.ALL);
        } else if (debugEnabled) {
            root.setLevel(Level.DEBUG);
        } else if (infoEnabled) {
            root.setLevel(Level.INFO);
        } else if (warnEnabled) {
            root.setLevel(Level.WARN);
        } else if (errorEnabled) {
            root.setLevel(Level.ERROR);
        } else if (api.logLevel == 0) {
            root.setLevel(Level.OFF);
        }
    }

    public static boolean sendToServer(String logEntries) {
        try {
            // Sends logEntries encoded in the platform default charset and returns
            // communicateViaPost3's result. Any exception, including one from a null logEntries,
            // is logged and turned into false.
            return HttpHelper.communicateViaPost3(urlLog, logEntries.getBytes());

        } catch (Exception e) {
            LOG.error("Logger.sendToServer", e);
        }
        return false;
    }

}
