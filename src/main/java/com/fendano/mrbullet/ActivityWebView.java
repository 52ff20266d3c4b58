/*
 * Shows the game page in a WebView, with a banner and an interstitial ad around it. onCreate loads
 * both ads first, then checks connectivity. When online, it points the WebView at the game address
 * and shows the wait overlay while each page loads. When offline, it reuses that overlay to show a
 * message. Back presses move through the page history first, and only leave the screen once no
 * history is left.
 */
package com.fendano.mrbullet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ActivityWebView extends AppCompatActivity {
    private InterstitialAd mInterstitial;
    private WebView webView;
    private int mId = 0;
    private RelativeLayout mWaitLayout;
    private TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_game);
        // Falls back to 0 when the launching intent carries no "ID" extra.
        mId = getIntent().getIntExtra("ID", 0);
        getSupportActionBar().hide();
        mWaitLayout = findViewById(R.id.waitLayout);
        mMessage = findViewById(R.id.message);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadBannerAd();
        loadInterstitial();
        // The WebView is set up only inside this branch, so webView stays null when offline and
        // onBackPressed has to check for that.
        if (MyHelper.isConnected(this)) {
            webView = findViewById(R.id.about_webview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The same overlay marks both the start of a load and the offline state, so
                    // its visibility follows each page start and finish.
                    mWaitLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    mWaitLayout.setVisibility(View.GONE);
                }
            });
            webView.loadUrl("https://games.example/games/bullet/");
            webView.getSettings().setJavaScriptEnabled(true);
        } else {
            Toast.makeText(ActivityWebView.this, "No internet connection", Toast.LENGTH_LONG).show();
            mMessage.setText("No internet connection");
            mWaitLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press steps one page back in the WebView's history; the activity closes only
        // when no earlier page is left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (webView != null) {
                webView.stopLoading();
            }
            // isLoaded guards against showing an ad whose request has not finished yet; when it
            // has not, the screen simply closes.
            if(mInterstitial != null && mInterstitial.isLoaded()){
                mInterstitial.show();
            }
            finish();
        }
    }
    
    public void loadBannerAd(){
        String bannerId = MyHelper.getBannerId(this);
        // The banner id comes from preferences that MainActivity fills from the server, so it
        // stays empty until the first successful fetch and no banner is added.
        if (!bannerId.equals("")) {
            FrameLayout adContainerView = findViewById(R.id.bannerFrame);
            AdView adView = new AdView(this);
            adView.setAdSize(MyHelper.getAdaptiveAdSize(this));
            adView.setAdUnitId(bannerId);
            adContainerView.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
    
    public void loadInterstitial(){
        String interstitialId = MyHelper.getInterstitialId(this);
        // mInterstitial stays null when no interstitial id is stored, which onBackPressed checks
        // before using it.
        if (!interstitialId.equals("")) {
            mInterstitial = new InterstitialAd(this);
            mInterstitial.setAdUnitId(interstitialId);
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest);
        }
    }
}
