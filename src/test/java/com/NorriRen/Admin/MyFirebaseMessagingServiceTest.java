/*
 * Feeds data-only push messages to MyFirebaseMessagingService and checks the notification it posts
 * with id 1: its channel, texts, icons and style. A local HTTP server provides the banner image.
 * AsyncTask work runs inline on the calling thread, so each push() finishes its download during
 * onMessageReceived. Idling the main looper then completes the task and the notification is
 * posted.
 */
package com.NorriRen.Admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.ZalvaZo.Susun.resources.R;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private HttpServer server;
    private MyFirebaseMessagingService service;
    private NotificationManager manager;

    /** Serves a banner image on 127.0.0.1, as an image host would. */
    static HttpServer bannerServer() throws Exception {
        // Serves the app's own logo PNG, read relative to the module directory, so the downloaded
        // bytes decode as a real image.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/aa_game_logo.png"));
        // Port 0 lets the system choose a free port; banner() reads the chosen port back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        server = bannerServer();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // doInBackground runs where execute is called; onPostExecute still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, freeing the port before the next test.
        server.stop(0);
    }

    private String banner() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png";
    }

    /**
     * Pairs its arguments as key, value, key, value into the message data. It returns null when no
     * notification with id 1 was posted.
     */
    private Notification push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Only data is set, so the service must build the notification itself from the title,
        // body, imgurl and soundtype keys.
        service.onMessageReceived(new RemoteMessage.Builder("game@fcm.googleapis.com").setData(data).build());
        // Runs the queued main-looper work, including the download task's completion, before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void pushPostsOneNotificationWithTheBanner() {
        Notification n = push("title", "Event", "body", "Come back", "imgurl", banner(), "soundtype", "2");
        // The first push creates all four sound channels, although the notification uses only one.
        assertEquals(4, shadowOf(manager).getNotificationChannels().size());
        assertEquals("message_2", n.getChannelId());
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_name, n.getSmallIcon().getResId());
        // A loaded banner gives both a large icon and the BigPicture style carrying the picture.
        assertNotNull(n.getLargeIcon());
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));

        // A URL whose query contains https must still load the banner and give BigPicture.
        n = push("title", "Event", "body", "Come back", "imgurl", banner() + "?from=https");
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void soundTypePicksTheChannelAndEachChannelItsSound() {
        // soundtype 1 to 3 selects message_1 to message_3. Any other value, such as 7, or no
        // soundtype at all falls back to message_0.
        assertEquals("message_1", push("title", "t", "body", "b", "soundtype", "1").getChannelId());
        assertEquals("message_3", push("title", "t", "body", "b", "soundtype", "3").getChannelId());
        assertEquals("message_0", push("title", "t", "body", "b", "soundtype", "7").getChannelId());
        assertEquals("message_0", push("title", "t", "body", "b").getChannelId());

        // Each numbered channel plays the raw sound with the same number from the app package;
        // message_0 uses the system default notification sound.
        String raw = "android.resource://com.ZalvaZo.Susun/";
        assertEquals(Uri.parse(raw + R.raw.push_1), manager.getNotificationChannel("message_1").getSound());
        assertEquals(Uri.parse(raw + R.raw.push_2), manager.getNotificationChannel("message_2").getSound());
        assertEquals(Uri.parse(raw + R.raw.push_3), manager.getNotificationChannel("message_3").getSound());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, manager.getNotificationChannel("message_0").getSound());
    }

    @Test
    public void missingOrBadBannerFallsBackToBigText() {
        // Without imgurl the body is shown in BigTextStyle as the big text.
        Notification n = push("title", "t", "body", "plain");
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("plain", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // A path the server does not serve gets a 404 and also ends in BigTextStyle.
        n = push("title", "t", "body", "gone", "imgurl", banner().replace("banner", "missing"));
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void uninstallTrackingPushIsDropped() {
        // A push carrying af-uinstall-tracking posts nothing and creates no channels.
        assertNull(push("af-uinstall-tracking", "1", "title", "t", "body", "b"));
        assertEquals(0, shadowOf(manager).getNotificationChannels().size());
    }
}
