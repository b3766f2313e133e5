/*
 * Helpers for a screen: a short toast, and a fade animation for the screen change that was just
 * started or finished.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

public class ActivityUtils {

    public static void showToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void finishTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
