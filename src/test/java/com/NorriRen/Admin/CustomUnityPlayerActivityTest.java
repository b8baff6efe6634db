/*
 * Drives CustomUnityPlayerActivity under Robolectric and checks what it does for each call the
 * game makes. Every test starts the activity through the launcher intent (launch or start) and
 * calls one of its public methods the way the game would. It then reads the outcome in one of
 * three places: the messages logged for the game (Game.messages), the intents recorded by the
 * activity's shadow, or the state of shadowed system services. Robolectric resets logs and shadows
 * between tests, so each expected message list starts empty. Broadcast receivers and posted work
 * only run once the main looper idles.
 */
package com.NorriRen.Admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityPlayerActivityTest {

    /**
     * The three system-UI flags that make up immersive full screen. Tests mask the decor view's
     * visibility with this value, so other bits the system may set do not affect the comparison.
     */
    static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * The shared application whose shadow holds the registered receivers, system services,
     * permissions and installed activities that the tests inspect or change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Android's part: the launcher intent, resolved from the manifest, starts the activity. */
    static ActivityController<CustomUnityPlayerActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage answers from the manifest's MAIN/LAUNCHER entry, so this start
        // takes the same path a device launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, post-create, resume and visible in that order, so the
        // activity is fully on screen before the caller sees it.
        return Robolectric.buildActivity(CustomUnityPlayerActivity.class, launch).setup();
    }

    static CustomUnityPlayerActivity start() {
        // For tests that need only the resumed activity and not the controller that drives later
        // lifecycle steps.
        return launch().get();
    }

    @Test
    public void startMakesThePlayerTheFullScreenContentAndPassesItTheLifecycle() {
        ActivityController<CustomUnityPlayerActivity> controller = launch();
        CustomUnityPlayerActivity activity = controller.get();
        assertEquals(CustomUnityPlayerActivity.class.getName(), activity.getComponentName().getClassName());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The player must be the first child of the content frame; WebPageTest relies on overlays
        // being added after it.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);

        List<String> actions = new ArrayList<>();
        // Only the first action of each registered filter is collected. By the end of setup the
        // activity must have registered for connectivity, battery and RSSI changes.
        for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers()) {
            actions.add(r.intentFilter.getAction(0));
        }
        assertTrue(actions.containsAll(Arrays.asList(ConnectivityManager.CONNECTIVITY_ACTION,
                Intent.ACTION_BATTERY_CHANGED, WifiManager.RSSI_CHANGED_ACTION)));
        // A phone-state listener must also be registered with the telephony service during start.
        assertNotNull(shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener());

        // Each lifecycle, focus, configuration and key call below must be passed on to the player,
        // which logs one line per call under the tag UnityPlayer.
        controller.pause().resume();
        activity.onWindowFocusChanged(true);
        // A copy of the current configuration triggers the change callback without altering any
        // setting.
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // Destroying the activity must make the player quit.
        controller.destroy();

        List<String> player = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Only the first word of each log line is kept, so any arguments logged after the call
            // name don't affect the check.
            player.add(item.msg.split(" ")[0]);
        }
        assertTrue(player.containsAll(Arrays.asList("pause", "resume", "windowFocusChanged",
                "configurationChanged", "onKeyDown", "onKeyUp", "quit")));
    }

    /**
     * Sets the active network on the shadowed ConnectivityManager and broadcasts the change. It
     * then idles the main looper so the activity's receiver has run before the next
     * GetServiceInfo. Passing null means no active network.
     */
    private void network(NetworkInfo active) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a connected, available NetworkInfo of the given type with subtype 0.
     */
    static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void serviceInfoNamesTheNetworkAndWifiLevel() {
        CustomUnityPlayerActivity activity = start();
        // Signal level 0.75 plus one RSSI broadcast fixes the middle field at 3 in all four
        // messages below; only the first field follows the network type.
        ShadowWifiManager.setSignalLevelInPercent(0.75f);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -60));
        network(connected(ConnectivityManager.TYPE_WIFI));
        activity.GetServiceInfo();
        network(connected(ConnectivityManager.TYPE_MOBILE));
        activity.GetServiceInfo();
        network(connected(ConnectivityManager.TYPE_WIMAX));
        activity.GetServiceInfo();
        network(null);
        activity.GetServiceInfo();
        // Traced: TYPE_WIFI gives WIFI, TYPE_MOBILE gives 3G, TYPE_WIMAX gives 4G, and no active
        // network gives x.
        assertEquals(Arrays.asList(Game.message("RecSystemInfo", "WIFI/3/1"),
                Game.message("RecSystemInfo", "3G/3/1"), Game.message("RecSystemInfo", "4G/3/1"),
                Game.message("RecSystemInfo", "x/3/1")), Game.messages());
    }

    @Test
    public void osVersionIsTheSdkLevel() {
        start().GetOsVersion();
        // GetOsVersion sends the SDK level as text, here 35 under this run's Robolectric SDK.
        assertEquals(Arrays.asList(Game.message("GetOSVersion", "35")), Game.messages());
    }

    @Test
    public void logIsRelayedAndToastShown() {
        CustomUnityPlayerActivity activity = start();
        // initActivity sends its two arguments to the game as one AndroidLog message in the form
        // [first]second.
        activity.initActivity("Login", "done");
        activity.callTest("hello");
        // callTest shows its toast through the main looper, so the looper must idle before the
        // toast can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Game.message("AndroidLog", "[Login]done")), Game.messages());
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsGoesToEveryRecipientWithTheBody() {
        CustomUnityPlayerActivity activity = start();
        // Option strings are #-separated fields, each keyed by a letter and a colon. Each #D adds
        // a recipient and #B gives the body; recipients are joined with commas after smsto:.
        activity.runSMS("#D:0101#D:0202#B:text");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0101,0202", sms.getDataString());
        assertEquals("text", sms.getStringExtra("sms_body"));
    }

    /**
     * runEMAIL wraps its send intent in a chooser. This helper checks the chooser and returns the
     * inner intent for inspection.
     */
    private Intent email(CustomUnityPlayerActivity activity, String param) {
        activity.runEMAIL(param);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void emailChooserCarriesRecipientsSubjectAndHtmlBody() {
        CustomUnityPlayerActivity activity = start();
        Intent mail = email(activity, "#D:a@b.c#S:subject#B:<b>body</b>");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        assertArrayEquals(new String[]{"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is sent as HTML, so the <b> tags do not survive into the text extra.
        assertEquals("body", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // With checkActivities on, starting an intent that nothing resolves throws. runEMAIL must
        // catch that and send RunError EMAIL; the earlier successful send produced no message.
        shadowOf(app).checkActivities(true);
        activity.runEMAIL("#D:a@b.c#B:body");
        assertEquals(Arrays.asList(Game.message("RunError", "EMAIL")), Game.messages());
    }

    @Test
    public void optionParsingFindsEachFieldWhereverItStands() {
        CustomUnityPlayerActivity activity = start();
        // Fields may stand in any order and #D may repeat; recipients keep their order. A subject
        // that itself contains a colon ("re: hi") is kept whole.
        Intent mail = email(activity, "#B:first#D:x@y.z#S:re: hi#D:q@r.s");
        assertArrayEquals(new String[]{"x@y.z", "q@r.s"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("re: hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("first", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        mail = email(activity, "#D:only@one.to");
        // A missing #S leaves the subject extra off entirely, while a missing #B still yields an
        // empty body.
        assertFalse(mail.hasExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        activity.runSMS("#D:0101");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:0101", sms.getDataString());
        assertEquals("", sms.getStringExtra("sms_body"));

        activity.runSMS("#B:text");
        sms = shadowOf(activity).getNextStartedActivity();
        // With no #D the data is smsto: with nothing after it, and the body is still set.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("text", sms.getStringExtra("sms_body"));
    }

    @Test
    public void callingDialsTheNumber() {
        CustomUnityPlayerActivity activity = start();
        // A null number starts no activity at all.
        activity.runCALLING(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.runCALLING("0101");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0101", dial.getDataString());
    }

    @Test
    public void cookieResetRemovesAllCookies() {
        CustomUnityPlayerActivity activity = start();
        CookieManager.getInstance().setCookie("http://127.0.0.1/", "session=1");
        // cookieReset with "x" removes every cookie, so getCookie for the set URL answers null
        // afterwards.
        activity.cookieReset("x");
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
    }

    @Test
    public void startApplicationLaunchesAnInstalledApp() {
        CustomUnityPlayerActivity activity = start();
        ComponentName other = new ComponentName("com.other.app", "com.other.app.Main");
        // Registers another app with a MAIN/LAUNCHER filter so that the package manager can build
        // a launch intent for it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);

        activity.startApplication("com.other.app");
        assertEquals(other, shadowOf(activity).getNextStartedActivity().getComponent());
        activity.startApplication("com.missing.app");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Each attempt reports to the game: Y when the app was launched, N when the package has no
        // launch intent.
        assertEquals(Arrays.asList(Game.message("callAppOpenResult", "Y"),
                Game.message("callAppOpenResult", "N")), Game.messages());
    }

    @Test
    public void contactsSendOneMessagePerPhoneOrMailRow() {
        // Contact rows as the contacts Data table returns them. Each row's MIME type decides
        // whether its DATA value is sent as #P (phone) or #E (mail).
        MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.PHOTO_ID, ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Contactables.TYPE, ContactsContract.CommonDataKinds.Contactables.DATA});
        rows.addRow(new Object[]{1, "Ann", 0, "vnd.android.cursor.item/phone_v2", "2", "0101"});
        rows.addRow(new Object[]{2, "Bob", 0, "vnd.android.cursor.item/email_v2", "1", "bob@b.c"});
        // Rows answers every query on the contacts authority with this cursor.
        Rows.next = rows;
        Robolectric.setupContentProvider(Rows.class, ContactsContract.AUTHORITY);

        start().GetContactDatas("RecContact");
        // The name passed to GetContactDatas becomes the game method. One message is sent per row,
        // with #N holding the display name.
        assertEquals(Arrays.asList("PF_PLUGINMANAGER.RecContact(#N:Ann#P:0101)",
                "PF_PLUGINMANAGER.RecContact(#N:Bob#E:bob@b.c)"), Game.messages());
    }

    @Test
    public void phoneNumberAndImeiAnswerNull() {
        CustomUnityPlayerActivity activity = start();
        activity.GetMyPhoneNumber("x");
        activity.GetIMEINumber();
        // Under Robolectric both values come back null, and the activity still sends a message for
        // each, with the text null.
        assertEquals(Arrays.asList(Game.message("RecMyPhoneNumber", "null"), Game.message("RecIMEINumber", "null")),
                Game.messages());
    }

    @Test
    public void fcmTokenReachesTheGame() {
        // FirebaseApp must be initialized before registFCMToken asks Firebase for a token.
        com.google.firebase.FirebaseApp.initializeApp(app);
        CustomUnityPlayerActivity activity = start();
        activity.registFCMToken();
        CustomUnityPlayerActivity.SetFCMToken("token-1");
        // registFCMToken first reports null here; the static SetFCMToken then forwards a new token
        // to the same game method.
        assertEquals(Arrays.asList(Game.message("RecFCMToken", "null"), Game.message("RecFCMToken", "token-1")),
                Game.messages());
    }

    @Test
    public void whatsappAndMessengerOpenTheirAppOrAskForTheMarket() {
        CustomUnityPlayerActivity activity = start();
        activity.OpenWhatsapp("https://wa.me/1");
        Intent wa = shadowOf(activity).getNextStartedActivity();
        // OpenWhatsapp opens the URL in the messaging package shown, and also logs the URL to the
        // game as an AndroidLog message.
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals("https://wa.me/1", wa.getDataString());
        activity.OpenMessenger("https://m.me/1");
        assertEquals("com.facebook.orca", shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(Game.messages().contains(Game.message("AndroidLog", "OpenWhatsapp url : https://wa.me/1")));

        // Once nothing can resolve these intents, both methods send a market message to the game
        // instead of starting an app.
        shadowOf(app).checkActivities(true);
        activity.OpenWhatsapp("https://wa.me/1");
        activity.OpenMessenger("https://m.me/1");
        List<String> got = Game.messages();
        assertTrue(got.contains(Game.message("JavaWhatsappMarket", "null")));
        assertTrue(got.contains(Game.message("JavaMessengerMarket", "null")));
    }

    @Test
    public void screenModeIsSetAgain() {
        CustomUnityPlayerActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        // Visibility is cleared first, so the assertions prove that ReSizeScreen and onAppChange
        // each apply the immersive flags again.
        decor.setSystemUiVisibility(0);
        activity.ReSizeScreen();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        decor.setSystemUiVisibility(0);
        activity.onAppChange(decor);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }
}
