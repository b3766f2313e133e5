/*
 * Thin wrappers over android.util.Log. d and debug write debug lines, e and error log the
 * exception (a null message becomes "null"), and log and logApiStatus write info lines.
 */
package unnamed;

import android.util.Log;

public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void error(String tag, Exception e) {
        e(tag, e);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logApiStatus(String api, String data, String status) {
        Log.i("ApiStatus", api + " [" + status + "] " + data);
    }
}
