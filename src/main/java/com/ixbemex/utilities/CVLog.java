/*
 * Level-tagged logging through one lazily created shared instance. The static shortcuts d, i, w
 * and e all go through getLog(), so whichever instance sits in logImpl handles them. A subclass
 * can put itself in logImpl and override the level methods or println to send output elsewhere.
 * The base class joins level, thread name, facility and message with colons and writes the line to
 * standard output.
 */
package com.ixbemex.utilities;

public class CVLog {

    /**
     * Level codes, read only by logString to choose the prefix.
     */
    protected static final int DEBUG = 1;
    protected static final int INFO = 2;
    protected static final int WARNING = 3;
    protected static final int ERROR = 4;

    /**
     * The shared instance behind the static shortcuts. It is protected so that a subclass can put
     * itself here.
     */
    protected static CVLog logImpl = null;

    /**
     * Creates a plain CVLog on first use if no subclass instance has been stored yet.
     */
    public static CVLog getLog() {
        if (logImpl == null) {
            logImpl = new CVLog();
        }
        return logImpl;
    }

    public static void d(String facility, String message) {
        getLog().debug(facility, message);
    }

    public void debug(String facility, String message) {
        println(logString(DEBUG, facility, message));
    }

    protected void debug(String tag, String msg, boolean mToFile) {
    }

    public static void i(String facility, String message) {
        getLog().info(facility, message);
    }

    protected void info(String facility, String message) {
        println(logString(INFO, facility, message));
    }

    public static void w(String facility, String message) {
        getLog().warning(facility, message);
    }

    protected void warning(String facility, String message) {
        println(logString(WARNING, facility, message));
    }

    public static void e(String facility, String message) {
        getLog().error(facility, message);
    }

    protected void error(String facility, String message) {
        println(logString(ERROR, facility, message));
    }

    /**
     * Example: logString(INFO, "Net", "up") on the thread named "main" gives "INFO:main:Net:up".
     */
    protected String logString(int errorLevel, String facility, String message) {
        StringBuffer sb = new StringBuffer();
        switch (errorLevel) {
            // default falls through to DEBUG, so an unknown level code is labelled DEBUG.
            default:
            case DEBUG:
                sb.append("DEBUG:");
                break;
            case INFO:
                sb.append("INFO:");
                break;
            case WARNING:
                sb.append("WARNING:");
                break;
            case ERROR:
                sb.append("ERROR:");
                break;
        }
        sb.append(Thread.currentThread().getName()).
                append(':');
        sb.append(facility).
                append(':').
                append(message);
        return sb.toString();
    }

    /**
     * Every level method in this class ends here, so overriding this one method moves all
     * formatted output.
     */
    protected void println(String string) {
        System.out.println(string);
    }
}
