package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON text into a JSONObject; text that is not a JSON object gives an empty one.
 */
public class JsonConverter {
    private JSONObject jsonObject = new JSONObject();

    public JsonConverter parse(String json) {
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Logger.e("JsonConverter", e);
        }
        return this;
    }

    public JSONObject toJsonObject() {
        return jsonObject;
    }
}
