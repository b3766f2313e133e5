package com.application.beans;

import org.json.JSONObject;

/**
 * The server's action ids (read, like, ...), as its ApplicationActionId JSON gives them.
 */
public class Actions {
    private static final Actions instance = new Actions();
    private String read;

    public static Actions getInstance() {
        return instance;
    }

    public void dataSetter(JSONObject actionIds) {
        read = actionIds.optString("Read", null);
    }

    public String getRead() {
        return read;
    }
}
