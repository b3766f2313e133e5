/*
 * Robolectric tests for the live-stream screen. Before each test, signIn stores employee E7,
 * token-1 and a module config that titles module 12 "Town Hall", and grants camera and microphone.
 * Broadcasts are inserted through the provider and read back with Universal.retrieveFromDatabase,
 * so each test also goes through the table, cursor and Parcel path. The tests fix the expected
 * stream URL for each entry route (broadcast, notification and app link), plus the permission
 * flows, network loss, leaving, page media requests and logging.
 */
package com.application.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.R;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import unnamed.AppPreferences;
import unnamed.BroadcastUris;

@RunWith(RobolectricTestRunner.class)
public class RTCLiveStreamingActivityTest {
    /**
     * Expected URL prefix, made of module 12, broadcast 34 and employee E7 as the setup supplies
     * them; each test appends the stream type it expects.
     */
    private static final String STREAM = "https://live.example/api/live-stream/golive/12/34/E7/";
    /**
     * The order matters: refuseCamera pairs the first result with RECORD_AUDIO and the second with
     * CAMERA.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    private ApplicationLoader app;

    @Before
    public void signIn() {
        app = ApplicationLoader.getInstance();
        AppPreferences preferences = app.getAppPreferences();
        preferences.setUserEmployeeId("E7");
        preferences.setAccessToken("token-1");
        preferences.setModuleConfig("[{\"id\":\"12\",\"name\":\"Live\",\"title\":\"Town Hall\"}]");
        // Granted up front so the stream loads straight away; tests that need a request deny some
        // permissions first.
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /**
     * Inserts a row and queries it back by approver, leaving other columns NULL. When a test
     * inserts the same approver twice, the query returns both rows and get(0) takes the first,
     * which holds the same values.
     */
    private Universal broadcastFromTable(String approver) {
        ContentValues values = new ContentValues();
        values.put("_moduleid", "12");
        values.put("_broadcastid", "34");
        values.put("_title", "Quarterly");
        values.put("_approverid", approver);
        app.getContentResolver().insert(BroadcastUris.CONTENT_URI, values);
        try (Cursor cursor = app.getContentResolver().query(BroadcastUris.CONTENT_URI, null,
                "_approverid=?", new String[]{approver}, null)) {
            // Required because retrieveFromDatabase reads the current row before moving.
            cursor.moveToFirst();
            return Universal.retrieveFromDatabase(cursor).get(0);
        }
    }

    private static Intent intent() {
        return new Intent(ApplicationLoader.getAppContext(), RTCLiveStreamingActivity.class);
    }

    private static Intent broadcastIntent(Universal universal) {
        // Universal is Parcelable, so the Intent carries the whole broadcast.
        return intent().putExtra("universal_object", universal);
    }

    /**
     * The module id "12" and broadcast id "34" are Base64 encoded without line breaks and prefixed
     * with "ab" and "cd"; the last segment is the link type under test.
     */
    private static String link(String type) {
        return "https://link.example/live/ab" + Base64.encodeToString("12".getBytes(), Base64.NO_WRAP)
                + "/cd" + Base64.encodeToString("34".getBytes(), Base64.NO_WRAP) + "/" + type;
    }

    private static ActivityController<RTCLiveStreamingActivity> open(Intent intent) {
        ActivityController<RTCLiveStreamingActivity> controller =
                Robolectric.buildActivity(RTCLiveStreamingActivity.class, intent).setup();
        // Runs posted main-thread work so the fragment and web view exist before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static WebView webView(RTCLiveStreamingActivity activity) {
        // Looks in the framework fragment manager under R.id.container; a null fragment means
        // nothing was loaded.
        RTCLiveStreamingActivity.LiveStreamFragment fragment = (RTCLiveStreamingActivity.LiveStreamFragment)
                activity.getFragmentManager().findFragmentById(R.id.container);
        return fragment == null ? null : fragment.webView;
    }

    private static String loadedUrl(RTCLiveStreamingActivity activity) {
        WebView webView = webView(activity);
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpened(Intent started, Class<?> screen) {
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void broadcastStreamLoadsWithTokenAndModuleTitle() {
        RTCLiveStreamingActivity activity = open(broadcastIntent(broadcastFromTable("true"))).get();

        // An approver value of "true" selects the room stream.
        assertEquals(STREAM + "room", loadedUrl(activity));
        // The stored access token goes with the page load as a Bearer header.
        assertEquals("Bearer token-1", shadowOf(webView(activity)).getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals("Town Hall", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Not null because the screen installed its toolbar as the action bar.
        assertNotNull(activity.getSupportActionBar());
    }

    @Implements(WebView.class)
    public static class DebuggingWebView extends ShadowWebView {
        /**
         * The last value the screen passed in; it stays null if the call never happened, so the
         * assertions also prove it was made.
         */
        static Boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean debugging) {
            enabled = debugging;
        }
    }

    @Test
    @Config(shadows = DebuggingWebView.class)
    public void pageIsInspectableInDebuggableBuildsOnly() {
        open(broadcastIntent(broadcastFromTable("true")));
        assertEquals(Boolean.FALSE, DebuggingWebView.enabled);

        // Marks the app debuggable so the second launch sees a debuggable build.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        open(broadcastIntent(broadcastFromTable("true")));
        assertEquals(Boolean.TRUE, DebuggingWebView.enabled);
    }

    @Test
    public void approverChoosesTheStreamType() {
        // "false" selects the broadcast stream; any other value, such as "pending", selects the
        // other stream.
        assertEquals(STREAM + "broadcast", loadedUrl(open(broadcastIntent(broadcastFromTable("false"))).get()));
        assertEquals(STREAM + "other", loadedUrl(open(broadcastIntent(broadcastFromTable("pending"))).get()));
    }

    @Test
    public void withoutEmployeeNothingLoads() {
        app.getAppPreferences().setUserEmployeeId(null);
        RTCLiveStreamingActivity activity = open(broadcastIntent(broadcastFromTable("true"))).get();

        assertNull(webView(activity));
        // The static loadingUrl is also left null when there is no employee id.
        assertNull(RTCLiveStreamingActivity.loadingUrl);
    }

    @Test
    public void notificationOpensOtherStreamAndLeavesToMother() {
        // Without a Universal the ids come as string extras; this route loads the other stream and
        // sends back to the home screen.
        RTCLiveStreamingActivity activity = open(intent().putExtra("id", "34").putExtra("moduleId", "12")
                .putExtra("isFromNotification", true)).get();
        assertEquals(STREAM + "other", loadedUrl(activity));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertOpened(nextStarted(), MotherActivity.class);
    }

    @Test
    public void roomLinkDecodesIdsAndLoads() {
        // The link's ids decode to module 12 and broadcast 34, giving the same URL and module
        // title as a broadcast approved with "true".
        RTCLiveStreamingActivity activity = open(intent().putExtra("appLinkIntentData", link("room"))).get();

        assertEquals(STREAM + "room", loadedUrl(activity));
        assertEquals("Town Hall", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void otherLinkIsRefusedAndLeavesToMother() {
        // A link of type broadcast is refused even though the ids decode.
        RTCLiveStreamingActivity activity = open(intent().putExtra("appLinkIntentData", link("broadcast"))).get();

        assertNull(webView(activity));
        assertEquals("Invalide link", ShadowToast.getTextOfLatestToast());
        // Still running right after the toast, which shows the exit is delayed rather than
        // immediate.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertOpened(nextStarted(), MotherActivity.class);
    }

    @Test
    public void missingPermissionsAreAskedAndGrantingShowsStream() {
        // Only the camera is missing, so the request holds just the camera, under request code
        // 101.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        RTCLiveStreamingActivity activity = open(broadcastIntent(broadcastFromTable("true"))).get();

        assertNull(webView(activity));
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granted before the result is delivered, so a recheck by the screen also passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STREAM + "room", loadedUrl(activity));
    }

    private RTCLiveStreamingActivity refuseCamera(boolean rationale) {
        shadowOf(app).denyPermissions(PERMISSIONS);
        // The rationale flag decides whether a refusal shows the explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale);
        RTCLiveStreamingActivity activity = open(broadcastIntent(broadcastFromTable("true"))).get();
        // The microphone is granted and the camera refused, following the order of PERMISSIONS.
        activity.onRequestPermissionsResult(101, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        return activity;
    }

    @Test
    public void refusalWithRationaleDialogAllowAsksAgainAndCancelLeaves() {
        RTCLiveStreamingActivity allowed = refuseCamera(true);
        Object firstRequest = shadowOf(allowed).getLastRequestedPermission();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Compares references: a new request object means the screen asked again after Allow.
        assertTrue(firstRequest != shadowOf(allowed).getLastRequestedPermission());
        assertEquals(101, shadowOf(allowed).getLastRequestedPermission().requestCode);
        assertFalse(allowed.isFinishing());

        RTCLiveStreamingActivity cancelled = refuseCamera(true);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button dismisses the dialog and closes the screen without loading anything.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(cancelled.isFinishing());
        assertNull(webView(cancelled));
    }

    @Test
    public void refusalWithoutRationaleShowsNoDialog() {
        RTCLiveStreamingActivity activity = refuseCamera(false);

        // Robolectric resets the dialog record between tests, so null here means this launch
        // showed no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(webView(activity));
    }

    @Test
    public void noNetworkToastsAndLeaves() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen toasts and closes two seconds later instead of
        // loading.
        shadowOf(manager).setActiveNetworkInfo(null);
        RTCLiveStreamingActivity activity = open(broadcastIntent(broadcastFromTable("true"))).get();

        assertNull(webView(activity));
        assertEquals(app.getString(R.string.msg_no_internet_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarBackButtonShowsAndLeaves() {
        RTCLiveStreamingActivity activity = open(broadcastIntent(broadcastFromTable("true"))).get();
        ImageView back = activity.findViewById(R.id.back_button);
        // A positive intrinsic width shows that an icon was set on the back button.
        assertTrue(back.getDrawable().getIntrinsicWidth() > 0);

        back.performClick();
        assertTrue(activity.isFinishing());
        // Unlike the notification route, the toolbar back button starts no other screen.
        assertNull(nextStarted());
    }

    /**
     * A fake page request: grant sets granted[0] and deny sets granted[1], so the test can see
     * which one the screen called.
     */
    private static PermissionRequest pageRequest(String origin, boolean[] granted) {
        return new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
            }

            public void grant(String[] resources) {
                granted[0] = true;
            }

            public void deny() {
                granted[1] = true;
            }
        };
    }

    @Test
    public void pageMediaGrantedForStreamOriginOnlyAndStoppedOnLeave() {
        ActivityController<RTCLiveStreamingActivity> controller = open(broadcastIntent(broadcastFromTable("true")));
        WebView webView = webView(controller.get());

        boolean[] stream = new boolean[2];
        // Calls the screen's WebChromeClient directly, as the page would when asking for the
        // camera and microphone.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(pageRequest("https://live.example", stream));
        boolean[] other = new boolean[2];
        shadowOf(webView).getWebChromeClient().onPermissionRequest(pageRequest("https://other.example", other));
        assertTrue(stream[0] && !stream[1]);
        assertTrue(!other[0] && other[1]);

        // Pausing and stopping the screen must run the script that stops the page's local media
        // stream.
        controller.pause().stop();
        assertEquals("if(window.localStream){window.localStream.stop();}", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void visitFromAnotherScreenIsReported() {
        // The comingfrom value 3 is logged last, after module, broadcast and title.
        open(broadcastIntent(broadcastFromTable("true")).putExtra("comingfrom", 3));

        assertTrue(ShadowLog.getLogsForTag("MixPanel").stream()
                .anyMatch(log -> log.msg.equals("Screen Visited, 12, 34, Quarterly, 3")));
    }
}
