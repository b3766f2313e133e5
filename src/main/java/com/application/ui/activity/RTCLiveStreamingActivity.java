/*
 * Starts a live video session in a WebView by turning launch extras into a stream URL and opening
 * it only once camera and microphone access is granted. onCreate reads the extras (plain ids, a
 * Universal object, or an app-link path) into fields, then initConnection maps connectionMode to
 * streamType, checks the network and deep-link validity, and builds loadingUrl from module,
 * broadcast, employee and stream type. If permissions are missing it requests them, and
 * onRequestPermissionsResult later shows the fragment. The nested LiveStreamFragment reads the
 * static loadingUrl, loads it with a bearer token header, and grants the page's media requests
 * only for that URL's origin.
 */
package com.application.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.application.R;
import com.application.beans.FileInfo;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityUtils;
import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.FileUtils;
import unnamed.Logger;

public class RTCLiveStreamingActivity extends BaseActivity {
    public static final String TAG = RTCLiveStreamingActivity.class.getSimpleName();
    public Toolbar toolbar;
    public String title;
    public Context activityContext;
    public Intent intent;
    /**
     * Static so the static nested LiveStreamFragment can read it; it is cleared on each
     * readIntentExtras call and set only when initConnection has every URL part.
     */
    public static String loadingUrl = null;
    public String contentLiveStreamUrl;
    public String moduleId;
    public String id;       //broadcast id
    public String broadcastId;
    public ImageView backButton;

    public ImageView hiddenImageViewOne;
    public ImageView hiddenImageViewTwo;

    public boolean isFromNotification = false;

    public Universal universalObject = new Universal();

    /**
     * Set from the Universal approver flag or from the deep-link stream type, and read by
     * initConnection to choose streamType.
     */
    public String connectionMode = "Other"; // Join, GoLive or Other (default)

    /*
     * Streaming type sent to the server: broadcast, room or other
     */
    public String streamType = null;

    public String employeeId = null;

    public boolean isFromDeepLink = false;
    public String deepLinkData = "";
    /**
     * Cleared only for a deep link whose stream type is not room; once false, initConnection loads
     * nothing and backs out after two seconds.
     */
    public boolean isLinkValid = true;

    /**
     * The order matters: extras must fill the fields before processUniversalObject builds the URL,
     * and initViews must run before setListeners, which uses backButton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtc_live_testing);
        activityContext = this;
        readIntentExtras();
        /*
         * Processing universal object from intent and init connection straight away/ based on
         * Universal object
         * */

        processUniversalObject();
        /*
         * Programmatically init toolbar views and setup
         * */
        initViews();
        /*
         * set click listeners
         * */
        setListeners();
    }

    /**
     * Reading details from activity intent extras
     */
    public final void readIntentExtras() {
        // Later steps override earlier ones: Universal object values replace the plain id and
        // moduleId extras, and app-link data, parsed last, replaces both. Any exception is logged
        // and stops the remaining reads.
        loadingUrl = null;
        intent = getIntent();
        employeeId = ApplicationLoader.getInstance().getAppPreferences().getUserEmployeeId();
        try {
            if (intent != null) {
                if (intent.hasExtra("id")) {
                    try {
                        id = intent.getStringExtra("id");
                    } catch (Exception e) {
                        e.printStackTrace();
                        id = "" + intent.getIntExtra("id", -1);
                    }
                    broadcastId = id;
                }
                if (intent.hasExtra("moduleId")) {
                    moduleId = intent.getStringExtra("moduleId");
                }

                if (intent.hasExtra("isFromNotification")) {
                    isFromNotification = intent.getBooleanExtra("isFromNotification", false);
                }
                if (intent.hasExtra("universal_object")) {
                    universalObject = intent.getParcelableExtra("universal_object");
                    id = universalObject.getBroadcastID();
                    moduleId = universalObject.getModuleID();
                    broadcastId = universalObject.getBroadcastID();

                    String isApprover = universalObject.getApproverID();
                    if (!TextUtils.isEmpty(isApprover)) {
                        // A non-empty approver flag picks the mode, so "true" gives Join, "false"
                        // gives GoLive and anything else gives Other. An empty flag keeps the
                        // default Other.
                        switch (isApprover) {
                            case "true":
                                connectionMode = "Join";
                                break;
                            case "false":
                                connectionMode = "GoLive";
                                break;
                            default:
                                connectionMode = "Other";
                                break;
                        }
                    }

                    if (intent.hasExtra("comingfrom")) {
                        // Defaults to 0 when the extra holds no int; the value is only passed to
                        // the analytics call.
                        int comingFromId = intent.getIntExtra("comingfrom", 0);
                        if (MixPanel.getInstance() != null) {
                            MixPanel.getInstance().screenVisitedDetails(moduleId, universalObject, comingFromId);
                        }
                    }
                }
                if (intent.hasExtra("appLinkIntentData")) {
                    parseAppLinkData();
                }

            } // intent end
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }
    }

    /**
     * Check for module data
     */
    public final void processUniversalObject() {
        // universalObject starts as a new Universal, so it is null here only when the intent's
        // universal_object extra gave null. Only the first file's remote URL is kept.
        if (universalObject != null) {
            ArrayList<FileInfo> fileList = universalObject.getmArrayListFileInfo();
            if (fileList != null && fileList.size() > 0) {
                FileInfo file = fileList.get(0);
                if (file != null) {
                    contentLiveStreamUrl = file.getRemoteURL();
                    Logger.d(TAG, "mContentLiveStreamURL " + contentLiveStreamUrl);
                }
            }

            /*
             * Init stream connection
             * */
            initConnection();
        } else {
            if (isFromDeepLink) {
                /*
                 * Init stream connection
                 * */
                initConnection();
            }
        }
    }

    /**
     * Init stream connection
     */
    public final void initConnection() {
        // Any connectionMode other than the three known values leaves streamType as it was, which
        // may be the raw value from a deep link.
        if (!TextUtils.isEmpty(connectionMode)) {
            switch (connectionMode) {
                case "Join":
                    streamType = "room";
                    break;
                case "GoLive":
                    streamType = "broadcast";
                    break;
                case "Other":
                    streamType = "other";
                    break;
            }
        }

        Logger.d(TAG, "mModuleId : " + moduleId);
        Logger.d(TAG, "mBroadcastId : " + broadcastId);
        Logger.d(TAG, "mEmployeeId : " + employeeId);
        Logger.d(TAG, "ConnectionMode : " + connectionMode);
        Logger.d(TAG, "streamType : " + streamType);
        Logger.d(TAG, "isFromDeepLink : " + isFromDeepLink);
        Logger.d(TAG, "deepLinkDATA : " + deepLinkData);

        // Deep-link ids arrive encoded and are decoded here instead of in parseAppLinkData. Only
        // room links are accepted, so a broadcast link is flagged invalid and the activity closes
        // after two seconds.
        if (isFromDeepLink) {
            if (!TextUtils.isEmpty(streamType)) {
                if (!TextUtils.isEmpty(broadcastId)) {
                    broadcastId = decodeDeeplinkValue(broadcastId);
                }
                if (!TextUtils.isEmpty(moduleId)) {
                    moduleId = decodeDeeplinkValue(moduleId);
                }
                if (!streamType.equalsIgnoreCase("room")) {
                    isLinkValid = false;
                    ActivityUtils.showToast(RTCLiveStreamingActivity.this, "Invalide link");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onBackPressed();
                        }
                    }, 2000);
                }
            }
        }
        if (FileUtils.isNetworkAvailable()) {
            if (isLinkValid) {
                // All four parts must be non-empty. With moduleId "M 1", broadcastId "B7",
                // employeeId "E9" and Join mode, the path ends in M%201/B7/E9/room, since
                // Uri.encode escapes the space.
                if (!TextUtils.isEmpty(moduleId) && !TextUtils.isEmpty(broadcastId)
                        && !TextUtils.isEmpty(employeeId) && !TextUtils.isEmpty(streamType)) {
                    loadingUrl = "https://live.example/api/live-stream/golive/" + Uri.encode(moduleId) + "/" + Uri.encode(broadcastId) + "/" + Uri.encode(employeeId) + "/" + Uri.encode(streamType);
                    Logger.d(TAG, "loadingUrl : " + loadingUrl);

                    // checkSelfPermission and requestPermissions exist only from API 23, so older
                    // devices skip the check and show the page directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasAllPermissions()) {
                            requestMissingPermissions();
                        } else {
                            showWebFragment();
                        }
                    } else {
                        showWebFragment();
                    }
                } else {
                    // Reached when a URL part is missing. It reuses a URL kept in the static
                    // field, which is null during onCreate because readIntentExtras clears it, so
                    // then nothing is shown.
                    if (!TextUtils.isEmpty(loadingUrl)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!hasAllPermissions()) {
                                requestMissingPermissions();
                            } else {
                                showWebFragment();
                            }
                        } else {
                            showWebFragment();
                        }
                    }
                }
            }
        } else {
            // Without a network the activity shows a toast and backs out after two seconds instead
            // of loading.
            ActivityUtils.showToast(RTCLiveStreamingActivity.this, getResources().getString(R.string.msg_no_internet_connection));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 2000);
        }
    }


    /**
     * Initialize toolbar views and ImageView icons
     */
    public final void initViews() {
        // Exceptions are caught and logged, so a missing view leaves the toolbar only partly set
        // up. The title falls back to the module's title when no title was set.
        try {
            toolbar = findViewById(R.id.toolbar);
            AppCompatTextView tvTitle = findViewById(R.id.tv_title);
            backButton = findViewById(R.id.back_button);
            hiddenImageViewOne = findViewById(R.id.hidden_iv_one);
            hiddenImageViewTwo = findViewById(R.id.hidden_iv_two);
            hiddenImageViewOne.setVisibility(View.GONE);
            hiddenImageViewTwo.setVisibility(View.GONE);
            if (TextUtils.isEmpty(title)) {
                title = FileUtils.getModuleTitle(moduleId);
            }
            tvTitle.setText(title);
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            setUpToolbar(toolbar);
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }
    }

    /**
     * Adding WebViewFragment to the content container
     */
    public final void showWebFragment() {
        // replace, not add, so a second call swaps the fragment rather than stacking another
        // WebView. The platform FragmentManager is used because LiveStreamFragment extends
        // android.app.Fragment.
        try {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, LiveStreamFragment.newInstance(1)).commit();
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }
    }

    /**
     * Parse app-link data
     */
    public final void parseAppLinkData() {
        deepLinkData = intent.getStringExtra("appLinkIntentData");
        if (!TextUtils.isEmpty(deepLinkData)) {
            loadingUrl = null;
            isFromDeepLink = true;
        }

        if (deepLinkData != null) {
            // The last three path segments are read from the end, so "x/M1/B1/room" gives moduleId
            // "M1", broadcastId "B1", streamType "room" and mode Join. Fewer than three segments
            // throws, and readIntentExtras catches it.
            String[] out = deepLinkData.split("/");
            streamType = out[out.length - 1];
            broadcastId = out[out.length - 2];
            moduleId = out[out.length - 3];

            if (streamType.equalsIgnoreCase("room")) {
                connectionMode = "Join";
            } else if (streamType.equalsIgnoreCase("broadcast")) {
                connectionMode = "GoLive";
            } else {
                // An unknown type keeps connectionMode unchanged, so initConnection maps it to a
                // stream type that fails the room check.
                return;
            }
        }

    }

    /**
     * Decode values from encoded url link
     *
     * @param encodedValue encoded string
     * @return decoded value, null when the value is too short or not Base64
     */
    public final String decodeDeeplinkValue(String encodedValue) {
        // The first two characters are dropped and the rest is Base64-decoded into text. A
        // one-character value throws IndexOutOfBoundsException and gives null, and a two-character
        // value decodes to an empty string. Callers check for empty before calling, since null
        // input is not caught.
        try {
            String inputBase64 = encodedValue.substring(2);
            byte[] data = Base64.decode(inputBase64, Base64.DEFAULT);
            String text = new String(data);
            Logger.d(TAG, "decodeIfFromDeeplink input : " + inputBase64);
            Logger.d(TAG, "decodeIfFromDeeplink output : " + text);
            return text;
        } catch (IndexOutOfBoundsException | IllegalArgumentException ex) {
            Logger.e(TAG, ex);
            return null;
        }
    }

    /**
     * Both entries are needed before the page can open; the same list drives the check and the
     * request.
     */
    public String[] requiredPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    public final boolean hasAllPermissions() {
        for (String permission : requiredPermissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the permissions not yet granted are requested, so the arrays in
     * onRequestPermissionsResult line up with this subset. Code 101 ties the result back to this
     * request.
     */
    public final void requestMissingPermissions() {
        List<String> ungrantedPermissions = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permission);
            }
        }
        String[] permissions = ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
        requestPermissions(permissions, 101);
    }

    /**
     * Click listeners binding to header icons
     */
    public final void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The first denied entry stops the loop. If a rationale may be shown, a dialog offers to
        // request again or to leave; otherwise nothing is shown and the page stays unopened. An
        // empty result array loops zero times and opens the page.
        if (requestCode == 101) {
            for (int index = 0; index < grantResults.length; ++index) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(permissions[index])) {
                        DialogHelper.Builder builder = new DialogHelper.Builder(this);
                        builder.setMessage("You have to grant permissions for this feature");
                        builder.setPositiveButton("Allow", (dialog, which) -> requestMissingPermissions());
                        builder.setNegativeButton("Cancel", (dialog, which) -> dismissDialogAndGoBack(dialog));
                        builder.create().show();
                    }
                    return;
                }
            }
            showWebFragment();
        }
    }

    /**
     * Dismisses first so the dialog does not outlive the finishing activity.
     */
    public final void dismissDialogAndGoBack(DialogInterface dialog) {
        dialog.dismiss();
        onBackPressed();
    }

    /**
     * Launches from a notification or deep link have no screen beneath them, so MotherActivity is
     * started before this activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isFromNotification) {
            Intent intent = new Intent(RTCLiveStreamingActivity.this,
                    MotherActivity.class);
            startActivity(intent);
        } else if (isFromDeepLink) {
            Intent intent = new Intent(RTCLiveStreamingActivity.this, MotherActivity.class);
            startActivity(intent);
        }
        finish();
        ActivityUtils.finishTransition(RTCLiveStreamingActivity.this);
    }

    /**
     * WebViewFragment
     */

    public static class LiveStreamFragment extends Fragment {
        /**
         * Key under which newInstance stores the section number in the fragment's arguments.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        public WebView webView;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static LiveStreamFragment newInstance(int sectionNumber) {
            // Built through a static factory with an arguments Bundle so the platform can recreate
            // the fragment with the same section number.
            LiveStreamFragment fragment = new LiveStreamFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The cookie call uses the webView field, not the parameter, so the field must be assigned
         * before this runs, as onCreateView does. Contents debugging is enabled only when the
         * app's debuggable flag is set.
         */
        @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
        public final void configureWebView(WebView webView) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true); // Enable JS
            webSettings.setUseWideViewPort(true); // Use wide viewport (meta tag)
            webSettings.setLoadWithOverviewMode(true); // Fit HTML page in automatically
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDomStorageEnabled(true);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                webSettings.setDisplayZoomControls(false); // Hide the zoom controls above HONEYCOMB
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging via chrome://inspect, in debuggable builds only
                WebView.setWebContentsDebuggingEnabled((webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

            webView.setWebViewClient(new WebViewClient());

            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        /**
         * The Authorization header goes only with this first loadUrl request. loadingUrl must
         * already be set by the activity before the fragment is created.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_evenstreaming, container, false);
            webView = rootView.findViewById(R.id.webview_stream);
            configureWebView(webView);
            Map<String, String> headerParams = new HashMap<>();
            headerParams.put("Authorization", "Bearer " + ApplicationLoader.getInstance().getAppPreferences().getAccessToken());
            // Log only the header names, never the token
            Logger.d("API Headers", headerParams.keySet().toString());
            webView.loadUrl(loadingUrl, headerParams);
            webView.setWebChromeClient(new WebChromeClient() {
                @TargetApi(21)
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // The page's requested media resources are granted only when its origin
                    // matches the stream URL. Below API 23 the request is neither granted nor
                    // denied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (isStreamOrigin(request.getOrigin())) {
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                }
            });
            return rootView;
        }

        /**
         * Scheme, host (ignoring case) and port must all match loadingUrl. Uri.getPort gives -1
         * when no port is written, so an origin with the same host but an explicit port 8443 does
         * not match.
         */
        private static boolean isStreamOrigin(Uri origin) {
            if (origin == null || TextUtils.isEmpty(loadingUrl)) {
                return false;
            }
            Uri base = Uri.parse(loadingUrl);
            return TextUtils.equals(origin.getScheme(), base.getScheme())
                    && base.getHost() != null && base.getHost().equalsIgnoreCase(origin.getHost())
                    && origin.getPort() == base.getPort();
        }

        /**
         * Runs JavaScript that stops window.localStream when the page defined one; webView is set
         * in onCreateView, which runs before onStop.
         */
        @Override
        public void onStop() {
            super.onStop();
            webView.evaluateJavascript("if(window.localStream){window.localStream.stop();}", null);
        }
    }

}
