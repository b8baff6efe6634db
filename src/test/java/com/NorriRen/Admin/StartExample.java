/*
 * Runs the main flows once and prints their results instead of asserting: start, network info, a
 * web overlay opened and closed, an SMS, the FCM token, and a push with a banner. Output is
 * printed by show(), which idles the main looper first and then prints only the game messages not
 * yet printed.
 */
package com.NorriRen.Admin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: Robolectric plays Android, this class the game. Run with
 * {@code mvn -q test -Dtest=StartExample}; it prints what the game receives and what the app posts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Number of game messages already printed, so each show() call prints only new ones.
     */
    private int printed;

    private void show() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = Game.messages();
        for (; printed < messages.size(); printed++) {
            System.out.println("game <- " + messages.get(printed));
        }
    }

    @Test
    public void run() throws Exception {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        CustomUnityPlayerActivity activity = CustomUnityPlayerActivityTest.start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("started " + activity.getComponentName().getClassName()
                + ", showing " + content.getChildAt(0).getClass().getName());

        // Wi-Fi with RSSI -60 becomes the network; the two broadcasts reach the activity only when
        // show() idles the looper.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                CustomUnityPlayerActivityTest.connected(ConnectivityManager.TYPE_WIFI));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -60));
        show();

        activity.GetOsVersion();
        activity.GetServiceInfo();
        show();

        activity.openWebClient("http://127.0.0.1:8080/event");
        // The overlay is the content frame's last child. Its second child is the web view, and the
        // bar's second child is the exit button, whose click closes the overlay and reports to the
        // game.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        System.out.println("web page open: " + shadowOf((WebView) overlay.getChildAt(1)).getLastLoadedUrl());
        ((ViewGroup) overlay.getChildAt(0)).getChildAt(1).performClick();
        show();

        activity.runSMS("#D:0101#D:0202#B:See you in the game");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        System.out.println("started " + sms.getAction() + " " + sms.getDataString() + " body: " + sms.getStringExtra("sms_body"));

        activity.registFCMToken();
        show();

        // Unlike MyFirebaseMessagingServiceTest, AsyncTask runs on a real background thread here,
        // so the loop below polls for the notification.
        HttpServer server = MyFirebaseMessagingServiceTest.bannerServer();
        try {
            Map<String, String> data = new HashMap<>();
            data.put("title", "Daily bonus");
            data.put("body", "Your chips are waiting");
            data.put("imgurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png");
            data.put("soundtype", "1");
            MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
            service.onMessageReceived(new RemoteMessage.Builder("game@fcm.googleapis.com").setData(data).build());
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = null;
            for (int i = 0; i < 200 && n == null; i++) {   // the banner downloads on a background thread
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                // Up to 200 tries of 25 ms, about five seconds in all; the loop stops as soon as
                // notification 1 exists.
                n = shadowOf(manager).getNotification(1);
            }
            System.out.println("notification 1 on " + n.getChannelId() + ": " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " [" + n.extras.getString(Notification.EXTRA_TEMPLATE) + "]");
        } finally {
            // Stopped in finally so the port is freed even if the push or the print throws.
            server.stop(0);
        }
    }
}
