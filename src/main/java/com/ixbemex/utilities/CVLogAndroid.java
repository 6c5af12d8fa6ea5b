/*
 * Points the shared logger at Android's Log class. After init stores an instance in CVLog.logImpl,
 * info, warning and error calls made through CVLog's static shortcuts go straight to Log.i, Log.w
 * and Log.e, with the facility as tag. Debug calls are not overridden and still print through
 * CVLog. debugAndroid is a separate static path that appends to a file and/or writes to logcat,
 * depending on the flags. Settings live in static fields, so the latest init call applies to all
 * callers.
 */
package com.ixbemex.utilities;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class CVLogAndroid extends CVLog {
    private static File mLogFile;
    private static String mLogFilePath;
    private static Context mContext;
    private static boolean mToFile;
    private static boolean mToLogCat;

    /**
     * Deletes any file already at path, so each call starts a fresh log. The file is created again
     * on the first append.
     */
    public static void init(String path, boolean toFile, boolean toLogCat) {
        logImpl = new CVLogAndroid();
        mToFile = toFile;
        mToLogCat = toLogCat;
        mLogFilePath = path;
        mLogFile = new File(mLogFilePath);
        if (mLogFile.exists()) {
            mLogFile.delete();
        }
    }

    /**
     * Leaves the file and logcat flags as they were. If the three-argument init never ran, both
     * flags are false and debugAndroid writes nothing.
     */
    public static void init() {
        logImpl = new CVLogAndroid();
    }

    /**
     * time goes only into the file heading. Logcat gets just tag and msg.
     */
    public static void debugAndroid(String time, String tag, String msg) {
        if (mToFile) {
            writeToFile(time + " " + tag, msg);
        }
        if (mToLogCat) {
            Log.d(tag, msg);
        }
    }


    private static void writeToFile(String heading, String msg) {
        try {
            // Opens in append mode and closes after every entry. Each entry is a dashed separator,
            // the heading and the message. Failures such as a missing directory are printed and
            // swallowed.
            FileWriter fstream = new FileWriter(mLogFile, true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write("--------------------------------------------------\n");
            out.write(heading + "\n");
            out.write(msg + "\n");
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void info(String facility, String message) {
        Log.i(facility, message);
    }

    protected void warning(String facility, String message) {
        Log.w(facility, message);
    }

    protected void error(String facility, String message) {
        Log.e(facility, message);
    }

    /**
     * Example: an IOException with message "x" gives "java.io.IOException x" followed by one line
     * per stack frame. With a null message the first line is just the class name.
     */
    public static String traceToString(Exception e) {
        String result = e.getClass().getName();
        if (e.getMessage() != null) {
            result += " " + e.getMessage();
        }
        result += "\n";
        StackTraceElement lines[] = e.getStackTrace();
        for (int i = 0; i < lines.length; i++) {
            result += lines[i].toString() + "\n";
        }
        return result;
    }
}
