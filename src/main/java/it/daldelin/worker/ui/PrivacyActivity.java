package it.daldelin.worker.ui;

import android.os.Bundle;

import it.daldelin.worker.R;

/**
 * Shows the privacy notice bundled in the assets, as a WebViewActivity.
 */
public class PrivacyActivity extends WebViewActivity {

    private static final String URL_PRIVACY = "file:///android_asset/privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtras(newIntent(this, URL_PRIVACY, "Informativa Privacy", R.color.colorPrimary));
        super.onCreate(savedInstanceState);
    }
}
