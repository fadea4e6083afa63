/*
 * Keeps every link inside the same WebView by loading the URL there and returning true to handle
 * it.
 */
package it.daldelin.worker.ui.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
