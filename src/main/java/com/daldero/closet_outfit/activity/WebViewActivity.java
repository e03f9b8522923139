/*
 * Shows one web page, and runs a configured script inside each page once it has loaded a few
 * resources. onCreate reads the link, ad, style and id extras from the launching intent. It sets
 * up the WebView with JavaScript and pinch zoom and installs PageClient, whose per-page counters
 * onPageStarted resets, so the script and the hiding of the loading bar follow each page's own
 * resource count. A positive id is reported from a background thread and an interstitial may be
 * shown. A banner is added unless the intent asks for no ads or billing grants access.
 */
package com.daldero.closet_outfit.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.BannerAdLoader;
import app.ads.InterstitialAdManager;
import app.billing.BillingManager;
import app.billing.BillingPrefs;
import app.net.ClosetApi;

import com.daldero.closet_outfit.R;

public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar loadingBar;
    LinearLayout mainLayout;
    private TextView errorView;
    /**
     * Id sent with the page-view report; 0 or less means no report is sent.
     */
    int pageId = 0;
    /**
     * Only tested for being non-empty, which switches the window to full screen without a title
     * bar.
     */
    String css = "";

    public class PageClient extends WebViewClient {
        /**
         * Resources seen since the current page started; onPageStarted resets it together with
         * scriptInjected, so every page gets its own injection.
         */
        private int loadCount = 0;
        private boolean scriptInjected = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning false lets the WebView load every followed link itself instead of handing
            // it to another app.
            return false;
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            // Inject the configured script once after a few resources have loaded
            if (this.loadCount <= 5 || this.scriptInjected) {
                // With the script already injected, the loading bar hides once loadCount passes
                // 20, that is on the 22nd resource, even if onPageFinished has not arrived yet.
                if (this.loadCount > 20 && loadingBar.getVisibility() != View.GONE) {
                    loadingBar.setVisibility(View.GONE);
                }
            } else {
                // First reached on the seventh resource of a page, when loadCount is 6; the flag
                // is set even if the script turns out empty, so this branch runs once per page.
                this.scriptInjected = true;
                if (!BillingPrefs.scriptSource.isEmpty()) {
                    webView.loadUrl("javascript:(function() { " + BillingPrefs.scriptSource + " })()");
                }
            }
            this.loadCount++;
            super.onLoadResource(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            this.loadCount = 0;
            this.scriptInjected = false;
            loadingBar.setVisibility(View.VISIBLE);
            WebViewActivity.this.webView.setVisibility(View.VISIBLE);
            // Error text from an earlier page is hidden when a new page begins.
            errorView.setVisibility(View.GONE);
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            loadingBar.setVisibility(View.GONE);
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    private void showBannerAd() {
        // A banner is only added for users that billing reports as having no access.
        final boolean hasAccess = BillingManager.getInstance().hasAccess();
        if (!hasAccess) {
            new BannerAdLoader(this, 4, mainLayout, mainLayout, true);
        }
    }

    private void reportPageView() {
        // The report runs on its own thread so the API call does not run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClosetApi.markNewsViewed(pageId);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() == null) {
            finish();
            return;
        }
        String link = getIntent().getStringExtra("link");
        int noAds = getIntent().getIntExtra("noads", 0);
        css = getIntent().getStringExtra("css");
        pageId = getIntent().getIntExtra("id", 0);

        if(css != null && !css.isEmpty()){
            // requestWindowFeature has to be called before setContentView, which is why the style
            // check comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_web_view);
        errorView = findViewById(R.id.tvError);
        loadingBar = findViewById(R.id.loadingBar);
        mainLayout = findViewById(R.id.mainLayout);
        webView = findViewById(R.id.webview);
        // A missing link closes the screen after the views are found but before the WebView is
        // configured or anything is loaded.
        if (link == null || link.isEmpty()) {
            finish();
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new PageClient());

        webView.loadUrl(link);

        if(pageId > 0){
            reportPageView();
        }
        // The interstitial is asked for regardless of the noads extra; only the banner depends on
        // it.
        InterstitialAdManager.getInstance().showAdIfDue(this);

        // Any noads value other than 1, including the default 0, allows a banner.
        if(noAds != 1)  showBannerAd();

    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
