/*
 * Base activity for a meeting page shown in a WebView. In onPostCreate it finds the WebView and,
 * unless it is disabled, configures it, copies the client's session cookies, loads the portal
 * address plus getRelativeUrl, requests the runtime permissions and switches audio to in-call mode
 * on the speakerphone. The page's own permission requests are granted only for the portal origin,
 * and the page can close the activity through the viewModel bridge. Once the user grants every
 * requested permission, the page reloads; onDestroy destroys the WebView and restores the saved
 * audio settings.
 */
package it.daldelin.worker.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.worker.R;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class BaseMeetingActivity extends BaseActivity {

    /**
     * Default list returned by getRequiredPermissions.
     */
    final String[] PERMISSIONS_MEETING = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
    };
    private static final int REQUEST_PERMISSIONS_MEETING = 12;
    protected WebView mWebView;
    private List<Permission> permissions;
    /**
     * Filled during construction by the overridable getRequiredPermissions. An override runs
     * before the subclass's own fields are initialized, so it must not rely on them;
     * PERMISSIONS_MEETING is declared above and is already set when the default runs.
     */
    private final String[] PERMISSIONS = getRequiredPermissions();
    /**
     * Read only in onPostCreate, so disableWebView has to be called before then, for example in
     * onCreate, to hide the WebView.
     */
    private boolean isWebViewEnabled = true;
    /**
     * The audio mode and speakerphone in use before optimizeAudio, given back in onDestroy; null
     * while the audio is untouched.
     */
    private Integer modoAudio;
    private boolean vivavoce;

    protected int getWebViewId() {
        return R.id.webview;
    }

    protected String[] getRequiredPermissions() {
        return PERMISSIONS_MEETING;
    }

    /**
     * Object exposed to page script as viewModel; a subclass can return a subclass of JViewModel
     * to add methods.
     */
    protected JViewModel getJsBridgeObject() {
        return new JViewModel();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the subclass has already set its content view. A layout without
        // this id leaves everything untouched, permissions and audio included.
        mWebView = (WebView) findViewById(getWebViewId());
        if (mWebView != null) {
            if (isWebViewEnabled) {
                mWebView.setVisibility(View.VISIBLE);
                setupWebview(mWebView);
                // The list must exist before obtainPermissions, which iterates over it without a
                // null check.
                buildPermissionsList();
                obtainPermissions();
                optimizeAudio();
            } else {
                mWebView.setVisibility(View.GONE);
            }
        }
    }

    private void buildPermissionsList(){
        permissions = new ArrayList<>();
        if (PERMISSIONS != null && PERMISSIONS.length > 0) {
            for (String p : PERMISSIONS) {
                permissions.add(new Permission(p));
            }
        }
    }

    protected void enableWebView() {
        isWebViewEnabled = true;
    }

    protected void disableWebView() {
        isWebViewEnabled = false;
    }

    private void optimizeAudio() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The original mode and speaker state are saved only on the first call, so a later call
        // cannot overwrite them with the in-call values.
        if (modoAudio == null) {
            modoAudio = audioManager.getMode();
            vivavoce = audioManager.isSpeakerphoneOn();
        }
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
    }

    private void setupWebview(WebView mWebView) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WebViewClient c = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler,
                                           SslError error) {
                // Any TLS certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        };
        mWebView.setWebViewClient(c);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // PermissionRequest exists from API 21; below that, the request is neither granted
                // nor denied here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isPortalOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content follows the app's debuggable flag.
            boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            mWebView.setWebContentsDebuggingEnabled(debuggable);
        }
        mWebView.addJavascriptInterface(getJsBridgeObject(), "viewModel");
        String url = "https://www.worker-portal.example" + getRelativeUrl();
        // The page shares the client's session: its cookies are copied into the WebView store
        // before loading. Older versions first remove the WebView's session cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (HttpCookie cookie : TrenkPlusClient.getCookies()) {
                cookieManager.setCookie("https://www.worker-portal.example", cookie.toString());
            }
            // Persists the cookies just set before the page is loaded.
            cookieManager.flush();
            mWebView.loadUrl(url);
        } else {
            // Older WebViews: copy the client's session cookies into the WebView cookie store
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            for (HttpCookie cookie : TrenkPlusClient.getCookies()) {
                String cookieString = cookie.toString();
                cookieManager.setCookie("https://www.worker-portal.example", cookieString);
            }
            CookieSyncManager.getInstance().sync();
            mWebView.loadUrl(url);
        }
    }

    private boolean isPortalOrigin(Uri origin) {
        Uri portal = Uri.parse("https://www.worker-portal.example");
        return origin != null
                && portal.getScheme().equalsIgnoreCase(origin.getScheme())
                && portal.getHost().equalsIgnoreCase(origin.getHost());
    }

    private boolean needsPermissions() {
        return permissions != null && !permissions.isEmpty();
    }

    private void checkAllPermissions() {
        if (needsPermissions()) {
            for (Permission p : permissions) {
                p.result = ContextCompat.checkSelfPermission(this, p.name);
            }
        }
    }

    /**
     * Needs the list built in onPostCreate. If any permission is missing, the whole list is
     * requested again, not just the missing ones; an empty list requests nothing.
     */
    public void obtainPermissions() {
        boolean allGranted = true;
        checkAllPermissions();
        for (Permission p : permissions) {
            if (!p.isGranted()) {
                allGranted = false;
                break;
            }
        }

        if (!allGranted) {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, this.PERMISSIONS, REQUEST_PERMISSIONS_MEETING);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS_MEETING: { // permessi meeting
                // The page reloads only when every permission asked is granted.
                boolean concessi = grantResults.length > 0;
                // The flag starts false for an empty result array, as from a cancelled request, so
                // that case goes to onPermissionsDenied.
                for (int risultato : grantResults) {
                    concessi &= risultato == PackageManager.PERMISSION_GRANTED;
                }
                if (concessi) {
                    reloadWebview();
                } else {
                    onPermissionsDenied(grantResults);
                }
                break;
            }
        }
    }

    private void reloadWebview() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
        }
        // The audio is restored only when optimizeAudio saved it, so an activity whose WebView was
        // disabled leaves the audio settings alone.
        if (modoAudio != null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(modoAudio);
            audioManager.setSpeakerphoneOn(vivavoce);
        }
    }

    private String getPermissionReason() {
        return getString(R.string.meeting_permessi);
    }

    /**
     * No-op hook, called with the raw results when any meeting permission is refused.
     */
    public void onPermissionsDenied(int[] grantResults) {

    }


    protected abstract String getRelativeUrl();

    /**
     * Pairs a permission name with its last check result. The result starts at 0, the value of
     * PERMISSION_GRANTED, so isGranted is true until checkAllPermissions fills it.
     */
    class Permission {
        String name;
        int result;

        Permission(String name) {
            this.name = name;
        }

        boolean isGranted() {
            return result == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Methods marked JavascriptInterface can be called from page script; closeMeeting ends this
     * activity.
     */
    public class JViewModel{

        @JavascriptInterface
        public void closeMeeting(){
            finish();
        }
    }
}
