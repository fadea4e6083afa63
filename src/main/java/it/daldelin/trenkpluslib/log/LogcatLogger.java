/*
 * Writes messages to the Android system log at INFO priority through one shared instance;
 * log(message) always uses the fixed LOG_TAG, while log(tag, message) passes the caller's tag
 * straight to Log.println.
 */
package it.daldelin.trenkpluslib.log;

public class LogcatLogger {

    public static final String LOG_TAG = "TrkLogcatLogger";
    public static final int LOG_PRORITY = android.util.Log.INFO;

    public static LogcatLogger getInstance(){
        return instance;
    }

    public static final LogcatLogger instance = new LogcatLogger();

    /**
     * The private constructor means the static instance, built when the class loads, is the only
     * LogcatLogger that can exist.
     */
    private LogcatLogger() {}

    public void log(String message) {
        android.util.Log.println(LOG_PRORITY, LOG_TAG, message);
    }

    public void log(String tag, String message) {
        android.util.Log.println(LOG_PRORITY, tag, message);
    }
}
