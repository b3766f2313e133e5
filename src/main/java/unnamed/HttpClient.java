/*
 * Sends one JSON request over HttpURLConnection and returns the reply body as text. The stored
 * access token is always sent as a Bearer header, and caller headers are applied after the
 * defaults so they can override them. Any exception, including an unknown type, is logged and
 * turned into null, so callers cannot tell a network failure from an empty reply.
 */
package unnamed;

import com.application.utils.ApplicationLoader;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's HTTP calls. The system property "api.url" (for example http://127.0.0.1:8089)
 * replaces https://api.example in every request; unset, requests go where the code says.
 */
public class HttpClient {
    public static final String API_HOST = "https://api.example";
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    /**
     * Sends body as JSON with the stored access token; type 1 is POST, 2 PUT, 3 DELETE.
     *
     * @return the reply's text, or null when there is none
     */
    public static String request(int type, String url, JSONObject body, String tag, Map<String, String> headers, Integer timeoutMillis) {
        String apiUrl = System.getProperty("api.url");
        if (apiUrl != null && url.startsWith(API_HOST)) {
            url = apiUrl + url.substring(API_HOST.length());
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Type 0 gives GET. A type outside 0 to 3 throws ArrayIndexOutOfBoundsException, which
            // the catch below turns into null.
            connection.setRequestMethod(METHODS[type]);
            // A null timeout means 15 seconds, used for both connecting and reading.
            int timeout = timeoutMillis != null ? timeoutMillis : 15000;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Bearer " + ApplicationLoader.getInstance().getAppPreferences().getAccessToken());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For a status of 400 or above the error body is read, so failure text is still
            // returned and callers must check it, for example with FileUtils.isSuccess.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                // The error stream can be null when the server sent no body.
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream stream = in) {
                stream.transferTo(reply);
            }
            Logger.d(tag, METHODS[type] + " " + url + " " + code);
            return reply.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error(tag, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
