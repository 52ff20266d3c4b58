/*
 * Runs MainActivity under Robolectric against the MockWebServer from ServerTest and checks what it
 * stores and shows. The tests cover: the menu and first-launch times; the settings request, and
 * how its JSON reply is stored and becomes the banner; a reply missing a key; an offline start;
 * banners only with a stored id; the share chooser; and both buttons of the rate dialog.
 */
package com.fendano.mrbullet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {
    /**
     * A complete settings reply. Each key maps to one stored value, and tests make variants by
     * renaming a key.
     */
    private static final String SETTINGS = "{\"banner\":\"b-1\",\"interstitial\":\"i-1\",\"rewarded\":\"r-1\","
            + "\"app_link\":\"http://app.example\",\"dev_link\":\"http://dev.example\"}";

    private SharedPreferences prefs;

    @Before
    public void openPrefs() {
        // Opened under the helper's file name before each test, so a test can check whether a key
        // exists at all, which the getters' defaults would hide.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MyHelper.MY_SHARED_INFO, Context.MODE_PRIVATE);
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private View click(View view) {
        view.performClick();
        return view;
    }

    @Test
    public void menuShowsAndFirstLaunchIsStored() {
        MainActivity activity = launch();
        for (int id : new int[]{R.id.tvPlay, R.id.tvShare, R.id.tvRate, R.id.tvMoreGames}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertFalse(activity.getSupportActionBar().isShowing());
        // The first launch stores a positive user id and the same value as rate and delete time.
        // The use time is written then or later, so it is only checked to be at least the id.
        long userId = prefs.getLong(MyHelper.APP_USER_ID, 0);
        assertTrue(userId > 0);
        assertEquals(userId, prefs.getLong(MyHelper.APP_RATE_TIME, 0));
        assertEquals(userId, prefs.getLong(MyHelper.APP_DELETE_TIME, 0));
        assertTrue(prefs.getLong(MyHelper.APP_USE_TIME, 0) >= userId);

        // A second launch must keep existing values: the user id stays the same, and a rate time
        // changed to 7 is not reset.
        prefs.edit().putLong(MyHelper.APP_RATE_TIME, 7).apply();
        launch();
        assertEquals(userId, prefs.getLong(MyHelper.APP_USER_ID, 0));
        assertEquals(7, prefs.getLong(MyHelper.APP_RATE_TIME, 0));
    }

    @Test
    public void serverReplyIsStoredAndShowsTheBanner() throws Exception {
        // A banner id is stored beforehand, so the wait below can tell the reply's b-1 from the
        // starting value.
        MyHelper.saveSharedInfo(RuntimeEnvironment.getApplication(), "b-0", "", "", "");
        server.enqueue(new MockResponse().setBody(SETTINGS));
        MainActivity activity = launch();
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/games/mrbullet/", request.getPath());
        // The body is multipart form data: the user_id part's headers end in a blank line, then
        // comes the value, hence the search between \r\n\r\n and \r\n.
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("name=\"user_id\""));
        assertTrue(body.contains("\r\n\r\n" + MyHelper.getUserId(activity) + "\r\n"));

        // The reply is received on an OkHttp thread and applied on the main looper, so the test
        // spins the looper until the banner id changes.
        Looping.until(() -> MyHelper.getBannerId(activity).equals("b-1"));
        assertEquals("b-1", MyHelper.getBannerId(activity));
        assertEquals("i-1", MyHelper.getInterstitialId(activity));
        assertEquals("r-1", prefs.getString(MyHelper.REWARDED_PREF, ""));
        assertEquals("http://app.example", MyHelper.getAppLink(activity));
        assertEquals("http://dev.example", MyHelper.getDeveloperLink(activity));
        assertTrue(MyHelper.getLastTime(activity) > 0);
        assertTrue(activity.getDatabasePath("mrbullet.db").exists());
        // The frame holds one AdView with the newly stored id, so the reply reaches the screen in
        // the same launch.
        FrameLayout frame = activity.findViewById(R.id.mainBannerFrame);
        assertEquals(1, frame.getChildCount());
        assertEquals("b-1", ((AdView) frame.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void replyMissingAKeyStoresNone() throws Exception {
        // Renaming dev_link leaves one key missing. No setting may then be stored, yet the last
        // fetch time is still written, which is what the wait relies on.
        server.enqueue(new MockResponse().setBody(SETTINGS.replace("\"dev_link\"", "\"other\"")));
        MainActivity activity = launch();
        Looping.until(() -> MyHelper.getLastTime(activity) > 0);
        assertFalse(prefs.contains(MyHelper.BANNER_PREF));
        assertFalse(prefs.contains(MyHelper.REWARDED_PREF));
        assertFalse(prefs.contains(MyHelper.APP_LINK_PREF));
    }

    @Test
    public void offlineSendsNothing() {
        goOffline();
        launch();
        // Gives a request that was sent despite going offline time to reach the server.
        Looping.forMillis(300);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void bannerOnlyWithAStoredId() {
        // Without a stored banner id the frame stays empty. Once one is stored, both the main
        // screen and the game screen add an AdView with that id.
        FrameLayout frame = launch().findViewById(R.id.mainBannerFrame);
        assertEquals(0, frame.getChildCount());
        MyHelper.saveSharedInfo(RuntimeEnvironment.getApplication(), "b-2", "", "", "");
        frame = launch().findViewById(R.id.mainBannerFrame);
        assertEquals("b-2", ((AdView) frame.getChildAt(0)).getAdUnitId());
        frame = Robolectric.buildActivity(ActivityWebView.class).setup().get().findViewById(R.id.bannerFrame);
        assertEquals("b-2", ((AdView) frame.getChildAt(0)).getAdUnitId());
    }

    @Test
    public void shareSendsTheAppLink() {
        MainActivity activity = launch();
        click(activity.findViewById(R.id.tvShare));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // With no link stored, the shared link is the same default that getDeveloperLink returns
        // in MyHelperTest.
        assertEquals(" Install Bullet Shooter Game \nhttp://www.maker.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOkOpensTheLinkAndNoStoresTheTime() {
        MainActivity activity = launch();
        click(activity.findViewById(R.id.tvRate));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.btn_ok));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.maker.example", view.getDataString());
        // OK opens the link, stores 1 as the rate time instead of a time, and dismisses the
        // dialog.
        assertEquals(1, MyHelper.getRateTime(activity));
        assertFalse(dialog.isShowing());

        click(activity.findViewById(R.id.tvRate));
        dialog = ShadowDialog.getLatestDialog();
        // No stores the current time in seconds, so a seconds value read just before the click
        // bounds it from below; it starts no activity.
        long before = System.currentTimeMillis() / 1000;
        click(dialog.findViewById(R.id.btn_no));
        assertTrue(MyHelper.getRateTime(activity) >= before);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
