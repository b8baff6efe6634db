/*
 * Receives push messages and turns them into notifications. Any message whose data carries the
 * "af-uinstall-tracking" key is dropped before anything else happens. Other messages briefly wake
 * the screen and are handed to NotificationAsync, which loads an optional banner image off the
 * main thread and then posts the notification. The package name and Resources are stored in static
 * fields before the task starts. NotificationAsync reads those fields while building the
 * notification, so they must be assigned before execute is called.
 */
package com.NorriRen.Admin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";
    public static String packageName;
    public static Resources resources;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if(remoteMessage.getData().containsKey("af-uinstall-tracking")){
            return;
        }
        
        Log.d(TAG, "onMessageReceived");

        PowerManager power = (PowerManager)getSystemService(POWER_SERVICE) ;
        PowerManager.WakeLock wakeLock = power.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        // The 3000 ms timeout makes the lock release itself, so no release call follows.
        wakeLock.acquire(3000);

        Intent intent = new Intent(this, CustomUnityPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        packageName = getPackageName();
        resources = getResources();

        String title  = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String imgUrl = remoteMessage.getData().get("imgurl");
        String soundType = remoteMessage.getData().get("soundtype");

        // Only index 2 of these arguments, the image URL, is read by the task; title, body and
        // sound type are read again from the message itself.
        new NotificationAsync(this,intent,remoteMessage).execute(title,body,imgUrl,soundType);

    }

}
