package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.application.utils.ApplicationLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUtils {
    /**
     * Runs the app's background tasks one at a time, in the order they were given.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationLoader.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The API replies {"status":"success"} to a request it has taken.
     */
    public static boolean isSuccess(String reply) {
        return "success".equals(status(reply));
    }

    /**
     * The API replies {"status":"already processed"} to a request it had already taken.
     */
    public static boolean isAlreadyProcessed(String reply) {
        return "already processed".equals(status(reply));
    }

    private static String status(String reply) {
        try {
            return new JSONObject(reply).optString("status");
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Keeps a request in the queued-requests table until it is synced.
     */
    public static void queueApiRequest(String url, String data, int apiType) {
        ContentValues values = new ContentValues();
        values.put("_url", url);
        values.put("_data", data);
        values.put("_api_type", apiType);
        values.put("_timestamp", System.currentTimeMillis());
        ApplicationLoader.getAppContext().getContentResolver().insert(AppContentProvider.QUEUED_REQUESTS_URI, values);
    }

    private static JSONObject module(String moduleId) {
        String config = ApplicationLoader.getInstance().getAppPreferences().getModuleConfig();
        if (config == null || moduleId == null) {
            return null;
        }
        try {
            JSONArray modules = new JSONArray(config);
            for (int i = 0; i < modules.length(); i++) {
                JSONObject module = modules.getJSONObject(i);
                if (moduleId.equals(module.optString("id"))) {
                    return module;
                }
            }
        } catch (JSONException e) {
            Logger.e("FileUtils", e);
        }
        return null;
    }

    /**
     * The title of the module, from the module configuration; "" when it is not there.
     */
    public static String getModuleTitle(String moduleId) {
        JSONObject module = module(moduleId);
        return module == null ? "" : module.optString("title");
    }

    /**
     * The name of the module, from the module configuration; "" when it is not there.
     */
    public static String getModuleName(String moduleId) {
        JSONObject module = module(moduleId);
        return module == null ? "" : module.optString("name");
    }

    /**
     * The module id as a number; -1 when it is none.
     */
    public static int getModuleId(String moduleId) {
        try {
            return Integer.parseInt(moduleId.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Empties every table of the app's database.
     */
    public static void clearAppData() {
        ContentResolver resolver = ApplicationLoader.getAppContext().getContentResolver();
        for (String table : AppContentProvider.TABLES) {
            resolver.delete(AppContentProvider.uri(table), null, null);
        }
    }

    /**
     * Deletes the folder and everything below it.
     */
    public static boolean deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        return directory.delete();
    }
}
