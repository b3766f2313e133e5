/*
 * Exercises AppPreferences under Robolectric, using the instance the application object hands out.
 * Values written through it must be readable from a freshly built AppPreferences. Server flags
 * must read as true only for "true" in any case and "1". setInvalidToken(true) must wipe stored
 * preferences, every content table, the app folder and cookies, then restart at SplashActivity,
 * and it must do so only once. Most tests write through the shared field and read back from a new
 * instance or from the raw SharedPreferences map, so they check what was stored rather than fields
 * of one object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.CookieManager;

import com.application.beans.Actions;
import com.application.ui.activity.SplashActivity;
import com.application.utils.ApplicationLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private final ApplicationLoader app = ApplicationLoader.getInstance();
    private final AppPreferences preferences = app.getAppPreferences();

    @Test
    public void valuesPersistAcrossInstances() throws Exception {
        preferences.setUserEmployeeId("E7");
        preferences.setAccessToken("token-1");
        preferences.setVideoPosition("v1", 10);
        preferences.setVideoPosition("v2", 20);
        preferences.setImageUploadLimit("e1", 3);

        // A second instance over the same application shows the values reached the persistent
        // store and were not only held in fields of the first one.
        AppPreferences restarted = new AppPreferences(app);
        assertEquals("E7", restarted.getUserEmployeeId());
        assertEquals("token-1", restarted.getAccessToken());
        assertEquals(10, restarted.getVideoPosition("v1"));
        assertEquals(20, restarted.getVideoPosition("v2"));
        assertEquals(3, restarted.getImageUploadLimit("e1"));
        // An id that was never given a limit reads as 0.
        assertEquals(0, restarted.getImageUploadLimit("e2"));
        // With no profile stored, the getter returns the text of a DefaultAppProfile, and that
        // text must parse as a non-empty JSON object.
        assertEquals(new DefaultAppProfile().toString(), restarted.getAppProfileConfiguration());
        assertTrue(new JSONObject(restarted.getAppProfileConfiguration()).length() > 0);
    }

    @Test
    public void serverFlagsParseTrueAndOneOnly() {
        // "TRUE" shows the match ignores case, while "yes" shows that other truthy words read as
        // false.
        for (String flag : new String[]{"true", "TRUE", "1"}) {
            preferences.setFireStoreAllowed(flag);
            assertTrue(flag, preferences.isFireStoreAllowed());
        }
        preferences.setFireStoreAllowed("yes");
        assertFalse(preferences.isFireStoreAllowed());
    }

    /**
     * Counts every row the content provider returns for the table, and the reset test uses it to
     * prove each table was emptied.
     */
    private static int rowCount(String table) {
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver()
                .query(AppContentProvider.uri(table), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void invalidTokenResetsAppOnceAndRestartsAtSplash() throws Exception {
        // Seeds every kind of state the reset touches: preferences, the Actions singleton, offline
        // and queued statistics rows, a broadcast row, a file under the app folder and a cookie.
        preferences.setApplicationActionId("{\"Read\":\"5\"}");
        preferences.setLoginConfiguration("{\"otp\":true}");
        preferences.setFcmRegistrationToken("fcm-1");
        preferences.setUserId("U1");
        preferences.setTempUserId("T1");
        preferences.setAppRated(true);
        preferences.setCourseQuizAttempt(true);
        preferences.setFeedbackTypes("bug,idea");
        // Actions is cleared here, so the "5" later read for Read can only come from the reset
        // reloading the kept ApplicationActionId.
        Actions.getInstance().dataSetter(new JSONObject());
        UserReportApi.saveBroadcastStatOffline("34", "1", "12", "12", "U1", "5");
        UserReportApi.postStatistics("{}", "https://api.example/api/statistics", 1);
        ContentValues broadcast = new ContentValues();
        broadcast.put("_broadcastid", "34");
        app.getContentResolver().insert(BroadcastUris.CONTENT_URI, broadcast);
        File file = new File(PathConstants.APP_FOLDER_PATH, "media/a.txt");
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        CookieManager.getInstance().setCookie("https://live.example", "session=1");

        preferences.setInvalidToken(true);

        // Only these three keys survive in the stored map, and the user id and the other values
        // set above are gone from it.
        assertEquals(Set.of("ApplicationActionId", "LoginConfiguration", "FCMRegistrationToken"), preferences.getPrefs().getAll().keySet());
        assertEquals("{\"otp\":true}", preferences.getLoginConfiguration());
        assertEquals("fcm-1", preferences.getFcmRegistrationToken());
        assertEquals("5", Actions.getInstance().getRead());
        for (String table : AppContentProvider.TABLES) {
            assertEquals(table, 0, rowCount(table));
        }
        assertFalse(new File(PathConstants.APP_FOLDER_PATH).exists());
        assertNull(CookieManager.getInstance().getCookie("https://live.example"));
        // The restart must start SplashActivity with both NEW_TASK and CLEAR_TASK set, so the old
        // task is dropped.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                splash.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // These getters still return their earlier values although their keys are no longer in the
        // stored map, so they are answered from somewhere other than that map.
        assertTrue(preferences.isInvalidToken());
        assertEquals("T1", preferences.getTempUserId());
        assertTrue(preferences.isAppRated());
        assertTrue(preferences.isCourseQuizAttempt());
        assertEquals("bug,idea", preferences.getFeedbackTypes());

        // A second invalid-token call must neither wipe again, which is why U2 survives, nor start
        // another activity.
        preferences.setUserId("U2");
        preferences.setInvalidToken(true);
        assertEquals("U2", preferences.getUserId());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resetWithoutActionIdsKeepsOnlyFcmToken() {
        preferences.setLoginConfiguration("{\"otp\":true}");
        preferences.setFcmRegistrationToken("fcm-1");

        // Without an ApplicationActionId the login configuration is dropped as well and afterwards
        // reads back as "{}".
        preferences.setInvalidToken(true);

        assertEquals(Set.of("FCMRegistrationToken"), preferences.getPrefs().getAll().keySet());
        assertEquals("{}", preferences.getLoginConfiguration());
    }

    @Test
    public void cooldownElapsesAfterItsMinutes() {
        // A key that was never hit counts as elapsed, and hitting "sync" does not affect "other".
        assertTrue(preferences.isCooldownElapsed("sync", 15));
        preferences.setLastHitNow("sync");
        assertFalse(preferences.isCooldownElapsed("sync", 15));
        assertTrue(preferences.isCooldownElapsed("other", 15));

        // Backdating the stored LastHit_sync time by 15 * 60 * 1000 = 900000 ms makes a 15-minute
        // cooldown count as elapsed.
        preferences.getPrefs().edit().putLong("LastHit_sync", System.currentTimeMillis() - 15 * 60 * 1000).commit();
        assertTrue(preferences.isCooldownElapsed("sync", 15));
    }

    @Test
    public void changedUnreadCountSetsUnreadTag() {
        // Setting 0 leaves the unread tag down, while setting 4 raises it and stores it, as the
        // new instance shows.
        preferences.setNotificationUnreadCount(0);
        assertFalse(preferences.isUnreadTagCall());

        preferences.setNotificationUnreadCount(4);
        assertTrue(preferences.isUnreadTagCall());
        assertTrue(new AppPreferences(app).isUnreadTagCall());
    }
}
