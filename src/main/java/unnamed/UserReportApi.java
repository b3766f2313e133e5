/*
 * Reports user actions on broadcasts, notifications and files to a server on the shared
 * FileUtils.executor, and keeps a local copy when the server does not confirm. Each background
 * task builds a JSON request through RequestBuilder and sends it only if
 * FileUtils.isNetworkAvailable() is true. A reply that FileUtils marks as success or as already
 * processed ends the task. Otherwise broadcast statistics become a row in the offline-stats
 * provider through saveBroadcastStatOffline, and other requests go to FileUtils.queueApiRequest
 * through postStatistics. The lookup methods load a Universal from the broadcast provider by
 * module and broadcast ID, or build a bare one, before handing it to the background senders.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.application.beans.Actions;
import com.application.beans.MixPanel;
import com.application.beans.Universal;
import com.application.utils.ApplicationLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserReportApi {


    /**
     * This tag goes to every Logger call and to each HttpClient.request in this class; the
     * anonymous Runnables read it through getLogTag().
     */
    public static final String logTag = "s40";
    public static boolean syncInProgress;

    public static String getLogTag() {
        return logTag;
    }

    /**
     * Returns at once, and all work runs later on the executor. The server request uses the number
     * 3, and the offline row also gets apiType "3", while the update methods use 1 for both.
     */
    public static void deleteUserReport(Universal broadcast, String moduleid, String userid, String actionid) {


        FileUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null broadcast throws here; the catch below only logs it, so nothing is
                    // sent or stored.
                    if (broadcast.getIsArchived())
                        return;

                    if (TextUtils.isEmpty(userid))
                        return;

                    String module_id = broadcast.getModuleID();
                    String broadcast_id = broadcast.getBroadcastID();
                    Logger.debug(getLogTag(), "deleteUserReportApi ::  -> " + userid);

                    // The request takes its IDs from the broadcast object, not from the moduleid
                    // parameter; moduleid reaches only the offline row as moduleID1.
                    JSONObject request = RequestBuilder.buildStatisticsRequest(broadcast_id, module_id, userid, actionid);
                    // Several cases reach the offline save: no network, an empty reply, or a reply
                    // that is neither success nor already processed. For example, a reachable
                    // server that returns an error body still leaves a stored row.
                    if (FileUtils.isNetworkAvailable()) {
                        String data = HttpClient.request(3, "https://api.example/api/statistics", request, getLogTag(), null, null);
                        if(!TextUtils.isEmpty(data)) {
                            if (FileUtils.isSuccess(data))
                                return;

                            // A reply marked already processed counts as done, so a duplicate
                            // submission is not stored again for resync.
                            if (FileUtils.isAlreadyProcessed(data))
                                return;
                        }
                    }

                    // not confirmed by the server: keep it for a later sync
                    saveBroadcastStatOffline(broadcast_id, String.valueOf(3), module_id, moduleid, userid, actionid);
                } catch (Exception e) {
                    // If HttpClient.request throws, control jumps here and the offline save above
                    // never runs, so that statistic is only logged.
                    Logger.error(getLogTag(), e);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, which must be allowed to query a ContentResolver. moduleID is
     * used both in the lookup and in any bare Universal built here, while moduleID1 is passed on
     * as deleteUserReport's moduleid.
     */
    public static void deleteUserReportFromDatabase(String broadcastID, String moduleID, String moduleID1, String userID, String actionID) {
        Universal broadcast = null;
        try {

            ContentResolver resolver = ApplicationLoader.getAppContext().getContentResolver();
            String SELECTION_STRING = "_moduleid=? AND _broadcastid=?";
            String[] arguments = new String[]{moduleID, broadcastID};

            Cursor broadcastCursor = resolver.query(BroadcastUris.CONTENT_URI, null, SELECTION_STRING, arguments, null);

            if (broadcastCursor != null && broadcastCursor.getCount() > 0) {

                broadcastCursor.moveToFirst();

                // Only element 0 of the list is used, so extra rows matching the same module and
                // broadcast pair are ignored.
                ArrayList<Universal> broadcastList = Universal.retrieveFromDatabase(broadcastCursor);

                if (broadcastList.size() > 0)
                    broadcast = broadcastList.get(0);
            }

            if (broadcastCursor != null && !broadcastCursor.isClosed())
                broadcastCursor.close();
        } catch (Exception e) {
            Logger.error(logTag, e);

        }

        try {
            // A bare Universal carrying only the two IDs lets the deletion still be reported when
            // the broadcast is not stored locally.
            if (broadcast == null) {
                Logger.debug(logTag, "Universal not found for " + broadcastID + " :: " + moduleID);
                broadcast = new Universal();
                broadcast.setModuleID(moduleID);
                broadcast.setBroadcastID(broadcastID);
            }

            // Only schedules the task; the network call and any offline save happen after this
            // method returns.
            deleteUserReport(broadcast, moduleID1, userID, actionID);
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Never sends directly: the serialized body, its address and apiType are handed to
     * FileUtils.queueApiRequest, and any exception is logged and dropped.
     */
    public static void postStatistics(String data, String url, int apiType) {
        try {
            FileUtils.queueApiRequest(url, data, apiType);
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    public static void saveOfflineStatFromId(String broadcast_id, String apiType, String moduleid, String userid, String actionValue) {
        try {
            // The numeric module ID comes from FileUtils.getModuleId and is stored in the module
            // column, while the raw string still goes along unchanged.
            int module_id = FileUtils.getModuleId(moduleid);
            // actionValue is forwarded as actionID. The derived numeric module ID is stored, while
            // the raw one is passed along as moduleID1.
            saveBroadcastStatOffline(broadcast_id, apiType, String.valueOf(module_id), moduleid, userid, actionValue);
        } catch (Exception e) {
            Logger.error(logTag, e);
        }

    }

    /**
     * Writes at most one row per call to the offline-stats provider. An empty module_id or
     * broadcastID is stored as "0", and an empty actionID as "1". For example, module_id "",
     * broadcastID "77", userID "u", apiType "1" and actionID null give the row ("0", "77", "u",
     * "1", "1", now, "0").
     */
    public static void saveBroadcastStatOffline(String broadcastID, String apiType, String module_id, String moduleID1, String userID, String actionID) {
        try {
            // This preference value decides only whether the duplicate check runs. When it is
            // true, the insert happens with no lookup even if a matching row already exists.
            boolean isConnected = ApplicationLoader.getInstance().getAppPreferences().isConnected();

            Logger.logApiStatus("Api trying Saving Broadcast Stat Request " + apiType, (((TextUtils.isEmpty(module_id)) ? "0" : module_id) + " " + ((TextUtils.isEmpty(broadcastID)) ? "0" : broadcastID) + " " + userID + " " + apiType), "trying");

            boolean insert = true;

            // skip the insert when the same request is already stored
            if (!isConnected) {
                ContentResolver resolver = ApplicationLoader.getAppContext().getContentResolver();
                String SELECTION_STRING = "_offline_module_id=? AND _offline_broadcast_id=? AND _offline_action_id=? AND _offline_api_type=?";
                // The arguments are normalized the same way as the inserted values, so a row
                // stored earlier with "0" matches on a later try. The action value is not part of
                // the selection, so two requests differing only in actionID count as the same.
                String[] arguments = new String[]{(TextUtils.isEmpty(module_id)) ? "0" : module_id, (TextUtils.isEmpty(broadcastID)) ? "0" : broadcastID, userID, apiType};
                Cursor broadcastCursor = resolver.query(OfflineStatsUris.CONTENT_URI, null, SELECTION_STRING, arguments, null);
                if (broadcastCursor != null && broadcastCursor.getCount() > 0) {
                    insert = false;
                }

                if (broadcastCursor != null && !broadcastCursor.isClosed())
                    broadcastCursor.close();

            }

            // The duplicate check runs before the empty userID check, so it can query with an
            // empty userID before the method gives up.
            if (!insert)
                return;

            // An empty userID stores nothing, although the "trying" status has already been logged
            // above.
            if (TextUtils.isEmpty(userID))
                return;

            ContentValues values = new ContentValues();
            values.put("_offline_module_id", (TextUtils.isEmpty(module_id)) ? "0" : module_id);
            values.put("_offline_broadcast_id", (TextUtils.isEmpty(broadcastID)) ? "0" : broadcastID);
            values.put("_offline_action_id", userID);
            values.put("_offline_api_type", apiType);
            values.put("_offline_action_value", (TextUtils.isEmpty(actionID)) ? "1" : actionID);
            // The timestamp is wall-clock milliseconds taken at insert time, not the time of the
            // original action.
            values.put("_offline_timestamp", System.currentTimeMillis());
            values.put("_offline_sync_flag", "0");

            ContentResolver resolver = ApplicationLoader.getAppContext().getContentResolver();
            resolver.insert(OfflineStatsUris.CONTENT_URI, values);

            Logger.logApiStatus("Api Saving Offline Broadcast Stat Request " + apiType + " : ", values.toString(), "saved");
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Follows the same send-then-fallback path as the statistics senders, but has no archive or
     * user check and falls back to the generic request queue with type 2.
     */
    public static void markNotificationRead(String notificationid) {
        FileUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject request = RequestBuilder.buildNotificationReadRequest(notificationid);
                    if (FileUtils.isNetworkAvailable()) {
                        String data = HttpClient.request(2, "https://api.example/api/notifications/read", request, getLogTag(), null, null);
                        if(!TextUtils.isEmpty(data)) {
                            if (FileUtils.isSuccess(data)) {
                                return;
                            }
                            if (FileUtils.isAlreadyProcessed(data)) {
                                return;
                            }
                        }
                    }

                    // The queued body is the same JSON that was just tried, with the same address
                    // and type, so a later retry sends an identical request.
                    postStatistics(request.toString(), "https://api.example/api/notifications/read", 2);

                } catch (Exception e) {
                    Logger.error(getLogTag(), e);
                }
            }
        });
    }

    /**
     * The request is built from four empty strings and sent with type 2; if it is not confirmed,
     * it is queued through postStatistics.
     */
    public static void blockEmployee(String blockidentifier, String moduleTimeStamp, String blockimei) {
        FileUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject request = RequestBuilder.buildStatisticsRequest("", "", "", "");
                    if (FileUtils.isNetworkAvailable()) {
                        String data = HttpClient.request(2, "https://api.example/api/employee/block", request, getLogTag(), null, null);
                        if(!TextUtils.isEmpty(data)) {
                            if (FileUtils.isSuccess(data)) {
                                return;
                            }
                            if (FileUtils.isAlreadyProcessed(data)) {
                                return;
                            }
                        }
                    }

                    postStatistics(request.toString(), "https://api.example/api/employee/block", 2);

                } catch (Exception e) {
                    Logger.error(getLogTag(), e);
                }
            }
        });
    }

    /**
     * Works like deleteUserReport with type 1. If the broadcast has no module ID, the value from
     * FileUtils.getModuleId(moduleid) replaces it in both the request and the offline row.
     */
    public static void updateUserReport(Universal broadcast, String moduleid, String userid, String actionid) {


        FileUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (broadcast.getIsArchived())
                        return;

                    if (TextUtils.isEmpty(userid))
                        return;

                    String module_id = broadcast.getModuleID();
                    String broadcast_id = broadcast.getBroadcastID();
                    Logger.debug(getLogTag(), "updateUserReportApi 5 : " + module_id + " : " + broadcast_id + " -> " + userid + " -> " + actionid);
                    if (TextUtils.isEmpty(module_id))
                        module_id = String.valueOf(FileUtils.getModuleId(moduleid));

                    JSONObject request = RequestBuilder.buildStatisticsRequest(broadcast_id, module_id, userid, actionid);

                    // Any unconfirmed result falls through to the offline save with apiType "1".
                    if (FileUtils.isNetworkAvailable()) {
                        String data = HttpClient.request(1, "https://api.example/api/statistics", request, getLogTag(), null, null);
                        if(!TextUtils.isEmpty(data)) {
                            if (FileUtils.isSuccess(data))
                                return;

                            if (FileUtils.isAlreadyProcessed(data))
                                return;
                        }
                    }

                    saveBroadcastStatOffline(broadcast_id, String.valueOf(1), module_id, moduleid, userid, actionid);

                } catch (Exception e) {
                    Logger.error(getLogTag(), e);
                }
            }
        });
    }

    /**
     * There is no Universal, archive check or userid check here. The module ID is always converted
     * before sending. The fallback saveOfflineStatFromId converts the raw moduleid again, and it
     * stores nothing when userid is empty.
     */
    public static void updateUserReportById(String broadcast_id, String moduleid, String userid, String actionid) {


        FileUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(getLogTag(), "updateUserReportApi 4 : " + moduleid + " : " + broadcast_id + " -> " + userid);
                    JSONObject request = RequestBuilder.buildStatisticsRequest(broadcast_id, String.valueOf(FileUtils.getModuleId(moduleid)), userid, actionid);
                    if (FileUtils.isNetworkAvailable()) {
                        String data = HttpClient.request(1, "https://api.example/api/statistics", request, getLogTag(), null, null);
                        if(!TextUtils.isEmpty(data)) {
                            if (FileUtils.isSuccess(data)) {
                                return;
                            }
                            if (FileUtils.isAlreadyProcessed(data)) {
                                return;
                            }
                        }
                    }

                    saveOfflineStatFromId(broadcast_id, String.valueOf(1), moduleid, userid, actionid);

                } catch (Exception e) {
                    Logger.error(getLogTag(), e);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. The lookup works as in deleteUserReportFromDatabase, but the
     * found or bare Universal goes to updateUserReport, and the tracking event is sent only when
     * the broadcast was found locally.
     */
    public static void updateUserReportAndTrack(String broadcast_id, String moduleid, String userid, String actionid, String trackName) {
        Universal broadcast = null;
        try {

            ContentResolver resolver = ApplicationLoader.getAppContext().getContentResolver();
            String SELECTION_STRING = "_moduleid=? AND _broadcastid=?";
            String[] arguments = new String[]{moduleid, broadcast_id};

            Cursor broadcastCursor = resolver.query(BroadcastUris.CONTENT_URI, null, SELECTION_STRING, arguments, null);

            if (broadcastCursor != null && broadcastCursor.getCount() > 0) {

                broadcastCursor.moveToFirst();

                ArrayList<Universal> broadcastList = Universal.retrieveFromDatabase(broadcastCursor);

                if (broadcastList.size() > 0)
                    broadcast = broadcastList.get(0);
            }

            if (broadcastCursor != null && !broadcastCursor.isClosed())
                broadcastCursor.close();
        } catch (Exception e) {
            Logger.error(logTag, e);

        }

        try {
            if (broadcast != null) {

                updateUserReport(broadcast, moduleid, userid, actionid);

                // The action is compared without regard to case against Actions' read value. A
                // null actionid throws here after the update is already scheduled, and the catch
                // below only logs it.
                if (actionid.equalsIgnoreCase(Actions.getInstance().getRead())) {
                    if (MixPanel.getInstance() != null)
                        MixPanel.getInstance().actionPerformed("Broadcast Read", null, null, null, null, null, null, null, null, null, null, null, broadcast.getTitle(), FileUtils.getModuleName(moduleid), null);
                }
            } else {
                Logger.debug(logTag, "Universal not found for " + broadcast_id + " :: " + moduleid);

                Universal newBroadcast = new Universal();
                newBroadcast.setModuleID(moduleid);
                newBroadcast.setBroadcastID(broadcast_id);
                updateUserReport(newBroadcast, moduleid, userid, actionid);

            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Never contacts the server: each accepted call becomes only an offline row with apiType "1"
     * and an empty moduleID1. An empty, "0" or "-1" broadcast or module ID stores nothing; for
     * example, broadcast_id "-1" returns right away.
     */
    public static void updateUserReportWithoutAuth(String broadcast_id, String moduleid, String userid, String actionid) {


        FileUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(getLogTag(), "updateUserReportApiWithoutAuth:: " + moduleid + " : " + broadcast_id + " -> " + userid + " -> " + actionid);

                    if (TextUtils.isEmpty(broadcast_id) || TextUtils.isEmpty(moduleid) || broadcast_id.equalsIgnoreCase("0") || broadcast_id.equalsIgnoreCase("-1") || moduleid.equalsIgnoreCase("0") || moduleid.equalsIgnoreCase("-1"))
                        return;

                    // The module ID is stored as given, with no FileUtils.getModuleId conversion,
                    // unlike the authenticated update paths.
                    saveBroadcastStatOffline(broadcast_id, String.valueOf(1), moduleid, "", userid, actionid);
                } catch (Exception e) {
                    Logger.error(getLogTag(), e);
                }
            }
        });
    }

    /**
     * An empty moduleID drops the call before any request is built. Otherwise the request is sent
     * with type 1, and if it is not confirmed, the same body is queued through postStatistics.
     */
    public static void uploadFileStatistics(String broadcast_id, String moduleID, String actionID) {
        FileUtils.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug(getLogTag(), "updateUserReportApi 5 All String : -> " + moduleID);

                    if (TextUtils.isEmpty(moduleID))
                        return;

                    JSONObject request = RequestBuilder.buildFileStatisticsRequest(broadcast_id, moduleID, actionID);
                    if (FileUtils.isNetworkAvailable()) {
                        String data = HttpClient.request(1, "https://api.example/api/file-statistics", request, getLogTag(), null, null);
                        if(!TextUtils.isEmpty(data)) {

                            if (FileUtils.isSuccess(data)) {
                                return;
                            }
                            if (FileUtils.isAlreadyProcessed(data)) {
                                return;

                            }
                        }
                    }

                    postStatistics(request.toString(), "https://api.example/api/file-statistics", 1);
                } catch (Exception e) {
                    Logger.error(getLogTag(), e);
                }
            }
        });
    }
}
