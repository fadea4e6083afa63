package it.daldelin.worker.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import it.daldelin.worker.R;

/**
 * Shows the privacy notice bundled in the assets.
 */
public class PrivacyActivity extends BaseActivity {

    private static final String URL_PRIVACY = "file:///android_asset/privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setToolbar(R.id.toolbar_detail, "Informativa Privacy");

        ((WebView) findViewById(R.id.webview)).loadUrl(URL_PRIVACY);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.slide_out_right);
    }
}
