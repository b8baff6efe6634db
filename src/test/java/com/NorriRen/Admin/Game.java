/*
 * Reads back, in order, every message sent to the game under the log tag Unity, and builds the
 * exact expected form of one message, PF_PLUGINMANAGER.method(text).
 */
package com.NorriRen.Admin;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the game received: the UnityPlayer stand-in logs each UnitySendMessage under the tag "Unity". */
final class Game {
    private Game() {}

    static List<String> messages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            out.add(item.msg);
        }
        return out;
    }

    static String message(String method, String text) {
        return "PF_PLUGINMANAGER." + method + "(" + text + ")";
    }
}
