package unnamed;

import android.net.Uri;

/**
 * The offline stats table of AppContentProvider: reports kept for a later sync.
 */
public class OfflineStatsUris {
    public static final Uri CONTENT_URI = AppContentProvider.uri("offline_stats");
}
