/*
 * An AlertDialog.Builder subclass that adds nothing of its own.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
