/*
 * Lists other games and opens each one's link when tapped. The list comes from the "games" table
 * in the asset database. onCreate fetches it from the server when the last fetch is more than 5
 * seconds old or the table is empty, and otherwise reads it straight from the database. A server
 * reply replaces the table rows, updates the shared fetch time and then redisplays from the
 * database, so the screen always shows what was stored. Every database step opens its own
 * AssetsDBHelper and closes the database when done.
 */
package com.fendano.mrbullet;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fendano.mrbullet.classes.AdapterGame;
import com.fendano.mrbullet.classes.Game;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGamesActivity extends AppCompatActivity {

    private AdapterGame mAdapter;
    private ArrayList<Game> mGames;
    private RelativeLayout mWaitLayout;
    /**
     * The "server.url" system property overrides the default base address, and "games/moregames/"
     * is added after either one.
     */
    private String mUrl = System.getProperty("server.url", "https://apps.games.example/") + "games/moregames/";
    private long mUserId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_games);
        mUserId = MyHelper.getUserId(this);
        // mGames collects cursor rows before they are handed to the adapter. The adapter is given
        // its own separate empty list, so clearing one does not clear the other.
        mGames = new ArrayList<Game>();
        ListView listView = findViewById(R.id.list);
        mAdapter = new AdapterGame(this, new ArrayList<Game>());
        listView.setAdapter(mAdapter);
        mWaitLayout = findViewById(R.id.waitLayout);
        mWaitLayout.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions come from the adapter, which holds exactly the rows added in the last
                // displayDataFromDatabase.
                Game game = mAdapter.getItem(i);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(game.getUrl()));
                startActivity(intent);
            }
        });

        // Times are whole seconds. With lastTime 1000 and now 1004, dif is 4, so the database is
        // used unless it is empty. A lastTime of 0, the value before any fetch, always forces a
        // fetch.
        long currentTime = System.currentTimeMillis()/1000;
        long lastTime = MyHelper.getLastTime(this);
        long dif = currentTime - lastTime;
        if (dif > 5 || isDatabaseEmpty()) {
            mWaitLayout.setVisibility(View.VISIBLE);
            getDataFromServer();
        } else {
            displayDataFromDatabase();
        }
    }

    private void getDataFromServer() {
        mWaitLayout.setVisibility(View.VISIBLE);
        OkHttpClient client = new OkHttpClient();
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("user_id", "" + mUserId)
                .build();
        Request request = new Request.Builder()
                .post(body)
                .url(mUrl)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MoreGamesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWaitLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's worker thread, and only the finished string crosses
                // to the UI thread.
                final String responseStr = response.body().string();
                MoreGamesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //save to database
                        mWaitLayout.setVisibility(View.GONE);
                        // The fetch time is stamped before parsing, so even an unparsable reply
                        // holds off the next fetch for 5 seconds.
                        long time = System.currentTimeMillis()/1000;
                        MyHelper.saveLastTime(getApplicationContext(), time);
                        try {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // Rows are deleted only once "games" is read. An entry missing a
                            // field still leaves the table partly filled, and that is shown.
                            JSONArray array = jsonObject.getJSONArray("games");
                            // The table is cleared only after the "games" array is found. A reply
                            // with no array therefore leaves the old rows in place.
                            deleteAllGames();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jObject = array.getJSONObject(i);
                                // Each entry is inserted as soon as it is read, with one database
                                // open and close per row.
                                addGame(jObject.getInt("id"), jObject.getString("name"), jObject.getString("description"), jObject.getString("url"), jObject.getString("image"));
                            }

                        } catch (JSONException e) {
                          }
                        // Runs whether or not parsing succeeded, so the screen matches whatever
                        // the table now holds.
                        displayDataFromDatabase();
                    }
                });
            }
        });
    }

    private void displayDataFromDatabase() {
        AssetsDBHelper dbHelper = new AssetsDBHelper(this);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String select = "SELECT * FROM games";
        Cursor cursor = database.rawQuery(select, null);
        try {
            // Both lists are emptied first, so a repeat call replaces the rows on screen rather
            // than adding more.
            mGames.clear();
            mAdapter.clear();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String image = cursor.getString(cursor.getColumnIndex("image"));
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                mGames.add(new Game(id, name, description, url, image, "games"));
            }
        } finally {
            cursor.close();
            database.close();
            // Sitting in finally, the rows gathered before any cursor error are still shown.
            mAdapter.addAll(mGames);
        }
    }

    private boolean isDatabaseEmpty() {
        AssetsDBHelper dbHelper = new AssetsDBHelper(this);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String select = "SELECT count(*) count FROM games";
        Cursor cursor = database.rawQuery(select, null);
        try {
            // Returns false only when the count row exists and is above zero. A missing row counts
            // as empty, and so triggers a fetch.
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                return false;
            }
        } finally {
            cursor.close();
            database.close();
        }
        return true;
    }

    private void deleteAllGames(){
        AssetsDBHelper dbHelper = new AssetsDBHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With a null where clause, every row in "games" is deleted.
        db.delete("games", null, null);
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
    
    private void addGame(int id, String name, String description, String url, String image) {
        AssetsDBHelper dbHelper = new AssetsDBHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("description", description);
        values.put("url", url);
        values.put("image", image);
        try {
            db.insert("games", null, values);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Runs a full server fetch with the wait overlay, skipping the 5-second check in onCreate.
     */
    public void refresh() {
        getDataFromServer();
    }
}
