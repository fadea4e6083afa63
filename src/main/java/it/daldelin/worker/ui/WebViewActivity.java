/*
 * Shows a web page under a toolbar whose title and background colour come from the intent extras
 * built by newIntent. PrivacyActivity reuses this screen by putting those extras on its own intent
 * before onCreate reads them. Up and Back both leave with the same slide-out animation.
 */
package it.daldelin.worker.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.daldelin.worker.R;

/**
 * Shows the page of the "url" extra, under a toolbar with the "title" extra coloured with the
 * "color" extra (a color resource; colorPrimary when missing).
 */
public class WebViewActivity extends BaseActivity {

    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_COLOR = "color";

    /**
     * The colour is a color resource id, resolved in onCreate. A missing colour extra falls back
     * to colorPrimary, and a missing title gives a null title.
     */
    public static Intent newIntent(Context context, String url, String title, int colorRes) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(ARG_URL, url);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_COLOR, colorRes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        setToolbar(R.id.toolbar_detail, getIntent().getStringExtra(ARG_TITLE));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, getIntent().getIntExtra(ARG_COLOR, R.color.colorPrimary)));

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(ARG_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same exit animation as
        // Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This must come after super, which finishes the activity; the closing screen then slides
        // out to the right.
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }
}
