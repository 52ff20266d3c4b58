/*
 * The rule gives each test a fresh MockWebServer, started before it runs. The @Before then copies
 * the server's base URL into the server.url system property, so each test's requests reach its own
 * server.
 */
package com.fendano.mrbullet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

/** Points the app's server address at a MockWebServer of this machine. */
abstract class ServerTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Before
    public void pointAtServer() {
        System.setProperty("server.url", server.url("/").toString());
    }

    /**
     * Clearing the active network info makes the app see no connection.
     */
    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
