/*
 * Runs the app's main menu. Its buttons open the game, share the app link, ask for a rating and
 * list more games. When online, onCreate posts the user id to the server. A non-empty reply
 * prepares the asset database, stamps the fetch time and stores the ad ids and links, and then the
 * banner is rebuilt from them. The menu, the server callbacks and the rating dialog all share
 * state through MyHelper's preferences: banner id, app link, user id, rate time and last fetch
 * time.
 */
package com.fendano.mrbullet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private LinearLayout mBgLayout;
    private TextView mPlayBtn;
    private TextView mShareBtn;
    private TextView mRateBtn;
    private TextView mMoreGamesBtn;
    private long mUserId = 0;
    private int sdk;
    /**
     * The "server.url" system property replaces the default base address when it is set, and
     * "games/mrbullet/" is added after either one.
     */
    private String mUrl = System.getProperty("server.url", "https://apps.games.example/") + "games/mrbullet/";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        
        // The first load uses whatever banner id an earlier run stored; after a fresh server
        // reply, loadBannerAd runs again with the new id.
        loadBannerAd();

        sdk = Build.VERSION.SDK_INT;

        mBgLayout = findViewById(R.id.bgLayout);
        // On first launch this creates and stores the user id, which getDataFromServer then sends.
        mUserId = MyHelper.getUserId(this);

        mPlayBtn = findViewById(R.id.tvPlay);
        mShareBtn = findViewById(R.id.tvShare);
        mRateBtn = findViewById(R.id.tvRate);
        mMoreGamesBtn = findViewById(R.id.tvMoreGames);

        if(MyHelper.isConnected(this)){
            getDataFromServer();        
        }
        
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
                startActivity(intent);
            }
        });
        
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The share text falls back to MyHelper's default link until the server has
                // supplied an app link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, " Install " + getResources().getString(R.string.app_name) + " Game \n" + MyHelper.getAppLink(getApplicationContext()));
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });
        
        mRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAppRateMessage();
            }
        });
        
        mMoreGamesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MoreGamesActivity.class);
                startActivity(intent);
            }
        });
        
        // Stores the time of this open in whole seconds since the epoch.
        MyHelper.updateAppUseTime(getApplicationContext(), System.currentTimeMillis() / 1000);
    }

    private void getDataFromServer(){
        if(MyHelper.isConnected(this)) {
            OkHttpClient client = new OkHttpClient();
            // The user id goes out as a multipart form field, with the long turned into text by
            // joining it to "".
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("user_id", "" + mUserId)
                    .build();
            Request request = new Request.Builder()
                    .post(body)
                    .url(mUrl)
                    .build();
            Call call = client.newCall(request);
            // OkHttp runs these callbacks off the main thread, so every view and preference step
            // is posted back through runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read to a string on the worker thread before the hand-off,
                    // because the Response cannot be read later on the UI thread.
                    final String responseStr = response.body().string();
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (responseStr != null && !responseStr.isEmpty()) {
                                // Opening the database makes the helper copy or upgrade it from the assets
                                AssetsDBHelper assetsDBHelper = new AssetsDBHelper(getApplicationContext());
                                assetsDBHelper.getWritableDatabase();
                                assetsDBHelper.close();

                                // The same "lastTime" key drives MoreGamesActivity's refresh
                                // check, so its list is read from the database if opened within 5
                                // seconds of this reply.
                                long time = System.currentTimeMillis() / 1000;
                                MyHelper.saveLastTime(getApplicationContext(), time);

                                try {
                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    // All five getString calls run before saveSharedInfo, so a
                                    // reply missing any key throws first: nothing is saved and the
                                    // banner is not reloaded. Five strings select the overload
                                    // that also stores the rewarded id.
                                    MyHelper.saveSharedInfo(getApplicationContext(), jsonObject.getString("banner"), jsonObject.getString("interstitial"), jsonObject.getString("rewarded"), jsonObject.getString("app_link"), jsonObject.getString("dev_link"));
                                    loadBannerAd();
                                } catch (JSONException e) {
                                }
                            }
                        }
                    });
                }
            });
        }
    }
    
    public void loadBannerAd(){
        String bannerId = MyHelper.getBannerId(this);
        if (!bannerId.equals("")) {
            FrameLayout adContainerView = findViewById(R.id.mainBannerFrame);
            AdView adView = new AdView(this);
            adView.setAdSize(MyHelper.getAdaptiveAdSize(this));
            adView.setAdUnitId(bannerId);
            // A later call replaces the banner shown so far, so only one banner loads ads.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void showAppRateMessage() {
        AppRateDialog rateDialog = new AppRateDialog(this);
        rateDialog.setCanceledOnTouchOutside(false);
        // show() is skipped if the activity is already closing, which avoids attaching a window to
        // a dying activity.
        if (!this.isFinishing()) {
            rateDialog.show();
        }
        // The window size is set after show(), so the dialog spans the full width and only as much
        // height as its content needs.
        Window window = rateDialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Inner dialog with two buttons that records the rating choice in the shared rate time before
     * closing itself.
     */
    class AppRateDialog extends Dialog implements View.OnClickListener {
        private Activity ownerActivity;


        private AppRateDialog(Activity activity) {
            super(activity);
            this.ownerActivity = activity;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_rate_app);
            Button btnOk, btnNo;

            btnOk = findViewById(R.id.btn_ok);
            btnNo = findViewById(R.id.btn_no);
            btnOk.setOnClickListener(this);

            btnNo.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_ok:
                    Uri uri = Uri.parse(MyHelper.getAppLink(getApplicationContext()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Accepting stores 1 as the rate time, while declining stores the current time
                    // in seconds; this lets readers of getRateTime tell the two choices apart.
                    MyHelper.updateRateTime(getApplicationContext(), 1);
                    startActivity(intent);
                    dismiss();
                    break;
                case R.id.btn_no:
                    long time = System.currentTimeMillis() / 1000;
                    MyHelper.updateRateTime(getApplicationContext(), time);
                    dismiss();
                default:
                    break;
            }

        }
    }
}
