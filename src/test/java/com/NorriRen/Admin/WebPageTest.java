/*
 * Checks the in-app web overlay. openWebClient lays a layout over the player with a bar (logo and
 * exit) and a web view. Later calls load pages, run JavaScript, set margins and show or hide the
 * overlay. Closing it by button, back key or closeWebClient reports to the game. The tests also
 * check how the web view client hands special links to other apps, and how the external page from
 * openWeb reports its return.
 */
package com.NorriRen.Admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ZalvaZo.Susun.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static final String PAGE = "http://127.0.0.1:8080/event";

    /**
     * JUnit builds a new test instance per method, so every test gets its own freshly started
     * activity.
     */
    private final CustomUnityPlayerActivity activity = CustomUnityPlayerActivityTest.start();

    /** The overlay the page opens: a vertical layout with the bar (logo, exit) and the web view. */
    private ViewGroup overlay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is added after the player, so while it is open it is the last child of the
        // content frame.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private WebView web() {
        return (WebView) overlay().getChildAt(1);
    }

    @Test
    public void overlayShowsThePageAndTellsTheGameWhenClosed() {
        activity.openWebClient(PAGE);
        FrameLayout bar = (FrameLayout) overlay().getChildAt(0);
        ImageButton logo = (ImageButton) bar.getChildAt(0);
        ImageButton exit = (ImageButton) bar.getChildAt(1);
        assertEquals(R.drawable.aa_webview_bar, shadowOf(bar.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.aa_game_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.aa_ibexit, shadowOf(exit.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, web().getVisibility());
        assertEquals(PAGE, shadowOf(web()).getLastLoadedUrl());

        activity.Web_LoadURL(PAGE + "/2");
        assertEquals(PAGE + "/2", shadowOf(web()).getLastLoadedUrl());
        activity.Web_EvaluateJS("show()");
        // Web_EvaluateJS runs the script by loading it as a javascript: URL.
        assertEquals("javascript:show()", shadowOf(web()).getLastLoadedUrl());
        activity.Web_SetMargins(1, 2, 3, 4);
        // Margins are given as left, top, right, bottom, so the top margin is the second argument,
        // 2.
        assertEquals(2, ((ViewGroup.MarginLayoutParams) web().getLayoutParams()).topMargin);

        // Exit button and back key each close with their own WebPageClose text, X and url : close.
        // The bridge registered under the name Unity then forwards each call to its matching game
        // method.
        exit.performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        CustomUnityPlayerActivity.WebViewPluginInterface js =
                (CustomUnityPlayerActivity.WebViewPluginInterface) shadowOf(web()).getJavascriptInterface("Unity");
        js.call("a");
        js.callAppOpenResult("b");
        js.close("c");
        assertEquals(Arrays.asList(Game.message("WebPageClose", "X"), Game.message("WebPageClose", "url : close"),
                Game.message("CallFromPlugin", "a"), Game.message("callAppOpenResult", "b"),
                Game.message("CloseWeb", "c")), Game.messages());

        activity.closeWebClient("x");
        // closeWebClient removes the overlay, leaving only the player in the content frame.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void showWebHidesForAnythingButOn() {
        activity.openWebClient(PAGE);
        // Only the exact lowercase on shows the page; off, ON or anything else hides it, and
        // hiding also hides the bar.
        activity.ShowWeb("off");
        assertEquals(View.GONE, web().getVisibility());
        activity.ShowWeb("on");
        assertEquals(View.VISIBLE, web().getVisibility());
        activity.ShowWeb("ON");
        assertEquals(View.GONE, web().getVisibility());
        assertEquals(View.GONE, overlay().getChildAt(0).getVisibility());
    }

    /**
     * Asserts that the client takes over the URL, then returns what the activity started, or null
     * when nothing was started.
     */
    private Intent follow(String url) {
        WebViewClient client = shadowOf(web()).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web(), url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void specialLinksStartTheirIntentOthersLoadInPlace() {
        activity.openWebClient(PAGE);
        // market links open as ACTION_VIEW with the BROWSABLE category.
        Intent market = follow("market://details?id=com.other.app");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.other.app", market.getDataString());
        assertTrue(market.hasCategory(Intent.CATEGORY_BROWSABLE));

        Intent app = follow("intent://open#Intent;scheme=game;package=com.other.app;end");
        assertEquals("com.other.app", app.getPackage());
        assertEquals("game://open", app.getDataString());

        // sms, rtsp and the payment host's page each go to an outside app with the URL unchanged.
        assertEquals("sms:0101", follow("sms:0101").getDataString());
        assertEquals("rtsp://127.0.0.1/live", follow("rtsp://127.0.0.1/live").getDataString());
        assertEquals("https://www.unipin.com/pay", follow("https://www.unipin.com/pay").getDataString());

        // This scheme becomes ACTION_SEND aimed at the messaging package shown, not a VIEW of the
        // URL.
        Intent share = follow("whatsapp://send?text=hi");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());

        // Any other URL is still taken over but loads in the overlay's own web view, starting
        // nothing.
        assertNull(follow(PAGE + "/next"));
        assertEquals(PAGE + "/next", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void browserPageReportsItsCloseOnReturn() {
        // openWeb starts the page as an ACTION_VIEW for result, so the activity can notice when
        // the user comes back.
        activity.openWeb(PAGE);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(PAGE, started.intent.getDataString());

        // A browser sets no result, so its return comes as RESULT_CANCELED.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancelled return still sends WebPageClose with the text url : ... to the game.
        assertEquals(Arrays.asList(Game.message("WebPageClose", "url : ...")), Game.messages());
    }
}
