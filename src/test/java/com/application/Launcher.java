/*
 * Uses Robolectric to sign in, launch the live-stream screen once from system properties, and
 * answer its permission request. It then reports the title, latest toast, loaded URL, header
 * names, whether the screen is leaving after two seconds, and each screen it started. All inputs
 * are optional: an unset property gives null or leaves the matching extra out.
 */
package com.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.application.ui.activity.RTCLiveStreamingActivity;
import com.application.utils.ApplicationLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the live-stream screen as a phone would, from an Intent built of the -D values that the
 * README lists, and prints what the screen shows. Run: mvn -q test -Dtest=Launcher -D...
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() {
        ApplicationLoader app = ApplicationLoader.getInstance();
        // Leaving out -Demployee stores null, which reproduces the case where no stream loads.
        app.getAppPreferences().setUserEmployeeId(System.getProperty("employee"));
        app.getAppPreferences().setAccessToken(System.getProperty("token"));
        app.getAppPreferences().setModuleConfig(System.getProperty("modules"));
        // Both permissions start out denied so the screen has to ask; -Dgrant then decides the
        // answer.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Only the exact value "false" removes the network; a null active network makes
        // FileUtils.isNetworkAvailable return false.
        if ("false".equals(System.getProperty("network"))) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        Intent intent = new Intent(app, RTCLiveStreamingActivity.class);
        for (String key : new String[]{"id", "moduleId", "appLinkIntentData"}) {
            if (System.getProperty(key) != null) {
                intent.putExtra(key, System.getProperty(key));
            }
        }
        if (System.getProperty("isFromNotification") != null) {
            // Boolean.parseBoolean gives true only for "true" in any case; any other value sends
            // false.
            intent.putExtra("isFromNotification", Boolean.parseBoolean(System.getProperty("isFromNotification")));
        }

        RTCLiveStreamingActivity activity = Robolectric.buildActivity(RTCLiveStreamingActivity.class, intent).setup().get();
        // Runs the work the screen posted to the main thread while starting, so the fragment and
        // web view exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // Grants unless -Dgrant=false, so an unset property means grant.
            boolean grant = !"false".equals(System.getProperty("grant"));
            System.out.println("Asks for: " + Arrays.toString(request.requestedPermissions) + (grant ? ", granted" : ", refused"));
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                // Marks the permissions granted before delivering the result, so a later
                // permission check by the screen also sees them.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.tv_title)).getText());
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        WebView webView = activity.findViewById(R.id.webview_stream);
        // Null when the layout has no stream web view.
        System.out.println("Loads: " + (webView == null ? null : shadowOf(webView).getLastLoadedUrl()));
        System.out.println("Headers: " + (webView == null ? null : shadowOf(webView).getLastAdditionalHttpHeaders().keySet()));
        // Advances the clock two seconds so delayed work runs, such as leaving after a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Leaves: " + activity.isFinishing());
        // Drains every Intent the screen started; an Intent with no component prints its action
        // instead.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("Opens: " + (started.getComponent() == null ? started.getAction() : started.getComponent().getClassName()));
        }
    }
}
