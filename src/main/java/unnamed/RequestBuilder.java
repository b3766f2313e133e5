/*
 * Builds the JSON bodies for statistics calls: a broadcast action report that carries the user id,
 * a notification-read report, and a file action report without a user id. Each call returns a new
 * object. Because JSONObject.put with a null value removes the key, null ids are left out of the
 * body rather than sent as null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON bodies of the statistics calls.
 */
public class RequestBuilder {

    public static JSONObject buildStatisticsRequest(String broadcastId, String moduleId, String userId, String actionId) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("broadcastId", broadcastId);
        request.put("moduleId", moduleId);
        request.put("userId", userId);
        request.put("actionId", actionId);
        return request;
    }

    public static JSONObject buildNotificationReadRequest(String notificationId) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("notificationId", notificationId);
        return request;
    }

    public static JSONObject buildFileStatisticsRequest(String broadcastId, String moduleId, String actionId) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("broadcastId", broadcastId);
        request.put("moduleId", moduleId);
        request.put("actionId", actionId);
        return request;
    }
}
