package com.application.beans;

import unnamed.Logger;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it logs each event and its
 * non-null values under the tag "MixPanel" instead of sending them.
 */
public class MixPanel {
    public static final String TAG = "MixPanel";
    private static final MixPanel instance = new MixPanel();

    public static MixPanel getInstance() {
        return instance;
    }

    public void screenVisitedDetails(String moduleId, Universal universal, int comingFrom) {
        actionPerformed("Screen Visited", moduleId, universal.getBroadcastID(), universal.getTitle(), String.valueOf(comingFrom));
    }

    public void actionPerformed(String event, String... values) {
        StringBuilder line = new StringBuilder(event);
        for (String value : values) {
            if (value != null) {
                line.append(", ").append(value);
            }
        }
        Logger.log(TAG, line.toString());
    }
}
