/*
 * Checks the more-games screen against MockWebServer. The screen posts the user id, stores the
 * reply's games in the games table of the bundled database and lists them from there. The tests
 * cover the wait layout during a fetch, opening a game's url, a refresh that replaces the table, a
 * recent fetch that reuses the table without a request, and a reply without games that leaves the
 * table as it was.
 */
package com.fendano.mrbullet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesActivityTest extends ServerTest {
    private static final String GAMES = "{\"games\":["
            + "{\"id\":1,\"name\":\"Tanks\",\"description\":\"Drive\",\"url\":\"http://g.example/1\",\"image\":\"t.png\"},"
            + "{\"id\":2,\"name\":\"Birds\",\"description\":\"Fly\",\"url\":\"http://g.example/2\",\"image\":\"b.png\"}]}";


    private MoreGamesActivity open() {
        return Robolectric.buildActivity(MoreGamesActivity.class).setup().get();
    }

    private static ListView list(MoreGamesActivity activity) {
        return activity.findViewById(R.id.list);
    }

    /**
     * Counts rows through a new helper, so the stored table is checked apart from what the list
     * shows.
     */
    private static long rows() {
        try (SQLiteDatabase database = new AssetsDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()) {
            return DatabaseUtils.queryNumEntries(database, "games");
        }
    }

    @Test
    public void fetchesListsAndOpensAGame() throws Exception {
        // The headers are delayed by 300 ms, so the wait layout can be seen still visible before
        // the reply lands.
        server.enqueue(new MockResponse().setBody(GAMES).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        MoreGamesActivity activity = open();
        View wait = activity.findViewById(R.id.waitLayout);
        assertEquals(View.VISIBLE, wait.getVisibility());
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/games/moregames/", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("name=\"user_id\""));
        ListView list = list(activity);
        Looping.until(() -> list.getCount() == 2);
        assertEquals(View.GONE, wait.getVisibility());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Birds", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Fly", ((TextView) row.findViewById(R.id.description)).getText().toString());

        // Clicking row 1 opens that game's url in an ACTION_VIEW intent.
        list.performItemClick(row, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://g.example/2", intent.getDataString());

        // Cutting at "},{" leaves only Tanks with its object unclosed, and "}]}" closes it. After
        // refresh, the list and the table both hold 1 row, so the table is replaced, not added to.
        server.enqueue(new MockResponse().setBody(GAMES.substring(0, GAMES.indexOf("},{")) + "}]}"));
        activity.refresh();
        Looping.until(() -> list.getCount() == 1);
        assertEquals(1, rows());
    }

    @Test
    public void recentFetchShowsTheTableWithoutARequest() {
        server.enqueue(new MockResponse().setBody(GAMES));
        ListView first = list(open());
        Looping.until(() -> first.getCount() == 2);
        // A screen opened right after a fetch shows the two stored rows at once with the wait
        // hidden, and the server saw only one request.
        MoreGamesActivity again = open();
        assertEquals(2, list(again).getCount());
        assertEquals(View.GONE, again.findViewById(R.id.waitLayout).getVisibility());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void replyWithoutGamesKeepsTheTable() {
        server.enqueue(new MockResponse().setBody(GAMES));
        // The reply {} has no games key. After refresh the wait layout hides, and the two earlier
        // rows remain in both the table and the list.
        server.enqueue(new MockResponse().setBody("{}"));
        MoreGamesActivity activity = open();
        Looping.until(() -> list(activity).getCount() == 2);
        activity.refresh();
        View wait = activity.findViewById(R.id.waitLayout);
        Looping.until(() -> wait.getVisibility() == View.GONE);
        assertEquals(2, rows());
        assertEquals(2, list(activity).getCount());
    }
}
