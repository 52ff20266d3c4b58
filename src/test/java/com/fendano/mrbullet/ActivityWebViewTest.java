/*
 * Drives the game screen under Robolectric, reaching it the way a user would: through the main
 * menu's play button. One test checks four things: the game page loads with JavaScript on; the
 * wait layout shows while a page loads and hides once it finishes; back steps through web history
 * first; only then does back close the screen and show the stored interstitial. The other test
 * checks that offline, the screen shows the message, loads nothing and shows no ad.
 */
package com.fendano.mrbullet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewTest extends ServerTest {

    /**
     * Clicks tvPlay on a freshly set up MainActivity and checks that the started intent targets
     * ActivityWebView. It then builds that activity from the same intent, so whatever the menu put
     * into it carries over.
     */
    private ActivityWebView play() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tvPlay).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
    }

    @Test
    public void playLoadsTheGameAndBackShowsTheInterstitial() {
        // Only the interstitial id is stored, so the log line at the end can be matched to i-9;
        // banner and both links stay empty.
        MyHelper.saveSharedInfo(RuntimeEnvironment.getApplication(), "", "i-9", "", "");
        ActivityWebView activity = play();
        WebView webView = activity.findViewById(R.id.about_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://games.example/games/bullet/", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        View wait = activity.findViewById(R.id.waitLayout);
        WebViewClient client = shadow.getWebViewClient();
        // The wait layout is hidden first, so the next call is seen to make it visible rather than
        // it still being visible from setup.
        wait.setVisibility(View.GONE);
        client.onPageStarted(webView, shadow.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, wait.getVisibility());
        client.onPageFinished(webView, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, wait.getVisibility());

        // While the web view can go back, back is spent on goBack and the activity stays open.
        // Only once canGoBack is false does back finish the activity and show the interstitial.
        shadow.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadow.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("show i-9", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
    }

    @Test
    public void offlineShowsTheMessage() {
        goOffline();
        ActivityWebView activity = play();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals("No internet connection", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.waitLayout).getVisibility());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.about_webview)).getLastLoadedUrl());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }
}
