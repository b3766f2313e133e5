/*
 * Drives UserReportApi against a local HTTP server, whose address is passed through the api.url
 * system property. It checks which requests reach the server, which become offline statistics rows
 * and which land in the queued-requests table. The server records each request as "METHOD path
 * body" and replies success to a new one, already processed to an exact repeat, and 404 to unknown
 * paths. Calls run on FileUtils.executor, so each test waits on it with waitForTasks before
 * reading the server log or the content provider.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.application.beans.Actions;
import com.application.beans.Universal;
import com.application.stubs.ApiServer;
import com.application.utils.ApplicationLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserReportApiTest {
    /**
     * This is the body for broadcast 34, module 12, user U1 and action 5. Tests derive other
     * bodies with replace, such as "34" to "35", or "\"5" to "\"6" for action 6.
     */
    private static final String REPORT = "{\"broadcastId\":\"34\",\"moduleId\":\"12\",\"userId\":\"U1\",\"actionId\":\"5\"}";
    private ApiServer server;
    private String apiUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port. The property is set before each test and
        // cleared after it, so reports go to this server.
        server = new ApiServer(0);
        apiUrl = "http://127.0.0.1:" + server.port();
        System.setProperty("api.url", apiUrl);
        // A token and a module config are stored, so module 12 resolves to the name Live that
        // appears in the tracking event.
        ApplicationLoader.getInstance().getAppPreferences().setAccessToken("token-1");
        ApplicationLoader.getInstance().getAppPreferences()
                .setModuleConfig("[{\"id\":\"12\",\"name\":\"Live\",\"title\":\"Town Hall\"}]");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.url");
    }

    private static void waitForTasks() throws Exception {
        // Blocks until an empty task, submitted after the calls under test, has completed; the
        // tests rely on this before reading results.
        FileUtils.executor.submit(() -> { }).get();
    }

    private List<String> received() {
        // The list is copied under the same lock the server's handler takes, because requests are
        // added on the server's thread.
        synchronized (server.requests) {
            return new ArrayList<>(server.requests);
        }
    }

    private static List<String> rows(Uri uri, String... columns) {
        // Each row becomes its column values joined by single spaces, for example "12 34 U1 1 5".
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = ApplicationLoader.getAppContext().getContentResolver().query(uri, columns, null, null, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    row.append(i == 0 ? "" : " ").append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** module, broadcast, user (stored as action id), api type, action (stored as action value) */
    private static List<String> offlineRows() {
        return rows(OfflineStatsUris.CONTENT_URI, "_offline_module_id", "_offline_broadcast_id",
                "_offline_action_id", "_offline_api_type", "_offline_action_value");
    }

    private static List<String> queued() {
        return rows(AppContentProvider.QUEUED_REQUESTS_URI, "_url", "_api_type", "_data");
    }

    private static Universal broadcast(String module, String broadcast) {
        Universal universal = new Universal();
        universal.setModuleID(module);
        universal.setBroadcastID(broadcast);
        return universal;
    }

    private static void storeBroadcast(String archived) {
        ContentValues values = new ContentValues();
        values.put("_moduleid", "12");
        values.put("_broadcastid", "34");
        values.put("_title", "Quarterly");
        values.put("_isarchived", archived);
        ApplicationLoader.getAppContext().getContentResolver().insert(BroadcastUris.CONTENT_URI, values);
    }

    private static void networkOff() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationLoader.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so it does not send.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void reportIsPostedToStatistics() throws Exception {
        // Both entry points post the same body shape, and because the server confirms with success
        // no offline row is left.
        UserReportApi.updateUserReport(broadcast("12", "34"), "12", "U1", "5");
        UserReportApi.updateUserReportById("35", "12", "U1", "5");
        waitForTasks();

        assertEquals(List.of("POST /api/statistics " + REPORT, "POST /api/statistics " + REPORT.replace("34", "35")), received());
        assertTrue(offlineRows().isEmpty());
    }

    @Test
    public void reportBroadcastModuleFallsBackToNumericModule() throws Exception {
        // An empty module id on the broadcast falls back to the numeric module argument "12", so
        // the body is unchanged.
        UserReportApi.updateUserReport(broadcast("", "34"), "12", "U1", "5");
        waitForTasks();

        assertEquals(List.of("POST /api/statistics " + REPORT), received());
    }

    @Test
    public void unconfirmedReportLeavesOneOfflineRow() throws Exception {
        networkOff();
        UserReportApi.updateUserReport(broadcast("12", "34"), "12", "U1", "5");
        waitForTasks();
        // The unsent report is kept as module 12, broadcast 34, user U1, type 1, action 5.
        assertEquals(List.of("12 34 U1 1 5"), offlineRows());
        assertTrue(received().isEmpty());
    }

    @Test
    public void noReplyOrOtherReplyLeavesOfflineRowAndRepeatDoesNot() throws Exception {
        // The same report sent twice gets success and then already processed; both replies count
        // as confirmed, so no row is stored.
        UserReportApi.updateUserReportById("34", "12", "U1", "5");
        UserReportApi.updateUserReportById("34", "12", "U1", "5");
        waitForTasks();
        assertEquals(2, received().size());
        assertTrue(offlineRows().isEmpty());

        // Pointing api.url at an unknown path gets 404, which is not a confirmation, so the report
        // is stored offline.
        System.setProperty("api.url", apiUrl + "/elsewhere");
        UserReportApi.updateUserReportById("34", "12", "U1", "5");
        waitForTasks();
        assertEquals(List.of("12 34 U1 1 5"), offlineRows());

        // With the server stopped there is no reply at all, so a second row is added for module
        // 13.
        server.stop();
        System.setProperty("api.url", apiUrl);
        UserReportApi.updateUserReportById("34", "13", "U1", "5");
        waitForTasks();
        assertEquals(List.of("12 34 U1 1 5", "13 34 U1 1 5"), offlineRows());
    }

    @Test
    public void archivedBroadcastOrEmptyUserSendsNothing() throws Exception {
        // An archived stored broadcast suppresses the tracked report, and an empty user id
        // suppresses both the update and the delete.
        storeBroadcast("1");
        UserReportApi.updateUserReportAndTrack("34", "12", "U1", "5", "Read");
        UserReportApi.updateUserReport(broadcast("12", "34"), "12", "", "5");
        UserReportApi.deleteUserReport(broadcast("12", "34"), "12", "", "5");
        waitForTasks();

        assertTrue(received().isEmpty());
        assertTrue(offlineRows().isEmpty());
    }

    @Test
    public void trackedReportUsesStoredBroadcastAndSendsReadEvent() throws Exception {
        // Read maps to action 5, so only the first call logs the Read event with the stored title
        // and module name; broadcast 99 has no stored row. All three reports are still posted.
        Actions.getInstance().dataSetter(new JSONObject("{\"Read\":\"5\"}"));
        storeBroadcast("0");
        UserReportApi.updateUserReportAndTrack("34", "12", "U1", "5", "Broadcast Read");
        UserReportApi.updateUserReportAndTrack("34", "12", "U1", "6", "Broadcast Like");
        UserReportApi.updateUserReportAndTrack("99", "12", "U1", "5", "Broadcast Read");
        waitForTasks();

        assertEquals(List.of("POST /api/statistics " + REPORT, "POST /api/statistics " + REPORT.replace("\"5", "\"6"),
                "POST /api/statistics " + REPORT.replace("34", "99")), received());
        assertEquals(1, ShadowLog.getLogsForTag("MixPanel").stream()
                .filter(log -> log.msg.equals("Broadcast Read, Quarterly, Live")).count());
    }

    @Test
    public void reportWithoutAuthIsKeptOfflineUnlessIdsAreMissing() throws Exception {
        // Only this call has ids that are not empty, "0" or "-1". It is stored offline, and
        // nothing on this path is posted.
        UserReportApi.updateUserReportWithoutAuth("34", "12", "U1", "5");
        for (String[] ids : new String[][]{{"", "12"}, {"0", "12"}, {"-1", "12"}, {"34", ""}, {"34", "0"}, {"34", "-1"}}) {
            UserReportApi.updateUserReportWithoutAuth(ids[0], ids[1], "U2", "5");
        }
        waitForTasks();

        assertTrue(received().isEmpty());
        assertEquals(List.of("12 34 U1 1 5"), offlineRows());
    }

    @Test
    public void deleteIsSentAndKeptOfflineWithTypeThreeWhenUnconfirmed() throws Exception {
        storeBroadcast("0");
        // The delete is sent as DELETE with the same body, and once the server is down it is
        // stored with type 3 instead of 1.
        UserReportApi.deleteUserReportFromDatabase("34", "12", "12", "U1", "5");
        waitForTasks();
        assertEquals(List.of("DELETE /api/statistics " + REPORT), received());

        server.stop();
        UserReportApi.deleteUserReportFromDatabase("36", "12", "12", "U1", "5");
        waitForTasks();
        assertEquals(List.of("12 36 U1 3 5"), offlineRows());
    }

    @Test
    public void offlineRowIsSkippedAsDuplicateOnlyWhileNotConnected() {
        // The first row stores 1 as action value despite the empty last argument. While not
        // connected, the repeat for broadcast 34, module 12, user U1 is skipped and the call with
        // empty ids adds nothing. The non-numeric module "live" is stored as -1.
        UserReportApi.saveBroadcastStatOffline("34", "1", "12", "12", "U1", "");
        UserReportApi.saveBroadcastStatOffline("34", "1", "12", "12", "U1", "5");
        UserReportApi.saveBroadcastStatOffline("", "1", "", "12", "", "5");
        UserReportApi.saveOfflineStatFromId("35", "1", "live", "U1", "5");
        assertEquals(List.of("12 34 U1 1 1", "-1 35 U1 1 5"), offlineRows());

        // Once the isConnected preference is true the duplicate check no longer applies, so the
        // same call adds a third row.
        ApplicationLoader.getInstance().getAppPreferences().getPrefs().edit().putBoolean("isConnected", true).commit();
        UserReportApi.saveBroadcastStatOffline("34", "1", "12", "12", "U1", "5");
        assertEquals(3, offlineRows().size());
    }

    /**
     * Issues one notification read, one block and two file-statistics calls, of which the one with
     * the empty module sends nothing.
     */
    private static void notificationBlockAndFileCalls() throws Exception {
        UserReportApi.markNotificationRead("N1");
        UserReportApi.blockEmployee("id", "time", "imei");
        UserReportApi.uploadFileStatistics("34", "12", "5");
        UserReportApi.uploadFileStatistics("34", "", "5");
        waitForTasks();
    }

    @Test
    public void unconfirmedNotificationBlockAndFileCallsAreQueued() throws Exception {
        String read = "{\"notificationId\":\"N1\"}";
        String block = "{\"broadcastId\":\"\",\"moduleId\":\"\",\"userId\":\"\",\"actionId\":\"\"}";
        String file = "{\"broadcastId\":\"34\",\"moduleId\":\"12\",\"actionId\":\"5\"}";
        notificationBlockAndFileCalls();
        assertEquals(List.of("PUT /api/notifications/read " + read, "PUT /api/employee/block " + block,
                "POST /api/file-statistics " + file), received());
        assertTrue(queued().isEmpty());

        // Offline, the same calls are queued with URL, api type and JSON body: type 2 for the PUTs
        // and 1 for the file POST.
        networkOff();
        notificationBlockAndFileCalls();
        assertEquals(List.of("https://api.example/api/notifications/read 2 " + read, "https://api.example/api/employee/block 2 " + block,
                "https://api.example/api/file-statistics 1 " + file), queued());
    }

    @Test
    public void postStatisticsQueuesRequest() {
        // postStatistics only queues: the row keeps the given type 3 and gets a non-empty
        // timestamp.
        UserReportApi.postStatistics("{\"a\":1}", "https://api.example/api/statistics", 3);

        assertEquals(List.of("https://api.example/api/statistics 3 {\"a\":1}"), queued());
        assertFalse(rows(AppContentProvider.QUEUED_REQUESTS_URI, "_timestamp").get(0).isEmpty());
    }
}
