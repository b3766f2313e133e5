package unnamed;

import android.net.Uri;

/**
 * The broadcast table of AppContentProvider.
 */
public class BroadcastUris {
    public static final Uri CONTENT_URI = AppContentProvider.uri("broadcast");
}
