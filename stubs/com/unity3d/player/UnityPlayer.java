/*
 * Each lifecycle and input call only logs, and the constructor stores the activity in
 * currentActivity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * STAND-IN for the Unity engine's UnityPlayer, which no registry serves. It holds only the members
 * that CustomUnityPlayerActivity calls: it is the view the activity shows, takes the lifecycle calls
 * and logs each of them (tag "UnityPlayer"), and logs every UnitySendMessage (tag "Unity") so that a
 * run shows what the game receives. It renders and runs no game.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    private final Bundle settings = new Bundle();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /** Sends text to a method of a game object; here the message is logged. */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("Unity", gameObject + "." + method + "(" + text + ")");
    }

    /** The player's settings; empty here, so the activity's defaults apply. */
    public Bundle getSettings() {
        return settings;
    }

    public void init(int glesMode, boolean translucent) {
        Log.d(TAG, "init gles_mode=" + glesMode);
    }

    public View getView() {
        return this;
    }

    public void quit() {
        // This only logs, whereas Unity's quit shuts the engine down.
        Log.d(TAG, "quit");
    }

    public void pause() {
        // Unity's pause and resume stop and restart the game loop; this stub only logs.
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(TAG, "configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged " + hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown " + keyCode);
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp " + keyCode);
        return false;
    }
}
