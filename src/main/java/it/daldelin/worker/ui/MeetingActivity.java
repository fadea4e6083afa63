/*
 * Shows a live meeting web page full screen inside a detail activity. The activity switches audio
 * to in-call mode with the speakerphone on, saving the previous settings and restoring them in
 * onDestroy. The fragment builds the page URL from a fixed base plus the id passed as "id_enc",
 * copies the client's cookies into the WebView cookie store, and then loads the page. It asks for
 * camera and audio permissions at runtime and reloads the page once they are granted. Inside the
 * page it grants media requests only to the meeting origin, and a JavaScript bridge named
 * "viewModel" lets the page close the activity. The toolbar reload item reaches the fragment
 * through a weak reference.
 */
package it.daldelin.worker.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import it.daldelin.worker.ui.util.AnalyticsManager;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;

import org.jetbrains.annotations.NotNull;

public class MeetingActivity extends BaseDetailActivity {

    /**
     * Set in getDetailFragment; if it is unset or cleared, the reload item does nothing.
     */
    private WeakReference<MeetingFragment> fragmentWeakReference;
    /**
     * The audio mode and speakerphone in use before the meeting, given back in onDestroy.
     */
    private int modoAudio;
    private boolean vivavoce;

    /**
     * The id is stored under "id_enc", the key getDetailFragment reads back.
     */
    public static Intent newIntent(Context context, String idAgenteMeetingEnc) {
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.putExtra("id_enc", idAgenteMeetingEnc);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_meetingRoom));

        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // The current mode and speakerphone state are saved before they are changed, so onDestroy
        // can put them back.
        modoAudio = audioManager.getMode();
        vivavoce = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(modoAudio);
        audioManager.setSpeakerphoneOn(vivavoce);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Removes the container padding so the web view fills it edge to edge.
        findViewById(R.id.item_detail_container).setPadding(0,0,0,0);

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.grigio900));
    }

    @Override
    protected String getToolbarTitle() {
        return "Live Meeting";
    }

    @Override
    protected BaseFragment getDetailFragment() {
        // The id goes from the intent into the fragment's arguments, and only a weak reference to
        // the fragment is kept here.
        String idAgenteMeetingEnc = getIntent().getStringExtra("id_enc");
        MeetingFragment fragment = MeetingFragment.newInstance(idAgenteMeetingEnc);
        fragmentWeakReference = new WeakReference<MeetingFragment>(fragment);
        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_meeting, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unknown ones, is reported as handled, so super is never consulted.
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpTo(this, new Intent(this, HomeActivity.class));
                break;
            case R.id.icon_reload:
                // Both the reference and its target are checked, because the fragment may already
                // have been collected.
                if(fragmentWeakReference != null && fragmentWeakReference.get() != null) {
                    fragmentWeakReference.get().reloadWebview();
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Fragment
     */
    public static class MeetingFragment extends BaseFragment {
        private WebView mWebView;
        private String url;
        /**
         * Request code for the runtime permission request; onRequestPermissionsResult matches it.
         */
        final int REQUEST_PERMISSIONS_MEETING = 33;
        /**
         * All three permissions are requested together, but permission() only checks CAMERA to
         * decide whether to ask.
         */
        final String[] PERMISSIONS = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS
        };
        /**
         * Base for the page URL and for the origin check that grants in-page media requests.
         */
        private final String BASE_MEETING_URL = "https://www.worker-portal.example/MM/Meeting/MobileMeeting";

        public MeetingFragment() {
        }

        public static MeetingFragment newInstance(String idAgenteMeetingEnc) {
            MeetingFragment fragment = new MeetingFragment();
            Bundle args = new Bundle();
            args.putString("id_enc", idAgenteMeetingEnc);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // di default non dovrebbe essere abilitato ma solo
            // dopo accettazione permesso

            String idAgenteMeetingEnc = getArguments().getString("id_enc");
            // With id "abc" the URL becomes BASE_MEETING_URL + "/abc".
            url = String.format("%s/%s", BASE_MEETING_URL, idAgenteMeetingEnc);
            // Runs before onCreateView, so mWebView is still null here and a reload triggered now
            // does nothing; the first load happens in setupWebview.
            permission();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A new WebView is made on each onCreateView with the activity as its context.
            mWebView = new WebView(getActivity());
            setupWebview(mWebView);
            return mWebView;
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void setupWebview(WebView mWebView) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            WebViewClient webViewClient = new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // non permette di accedere all'indirizzo senza certificato
                }
            };
            mWebView.setWebViewClient(webViewClient);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // The version check guards the PermissionRequest calls, which exist only from
                    // Lollipop on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (isMeetingOrigin(request.getOrigin())) {
                            // A matching origin gets every resource it asked for; any other origin
                            // is denied outright.
                            request.grant(request.getResources());
                        } else {
                            request.deny();
                        }
                    }
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // Remote debugging of web content is switched on only for debuggable builds on
                // KitKat and later.
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // for live meeting viewModel
            mWebView.addJavascriptInterface(new JViewModel(), "viewModel");

            // The client's cookies are copied in before loading, so the page shares the app
            // session. On older versions session cookies are cleared first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // caricare prima i cookies
                CookieManager cookieManager = CookieManager.getInstance();
                for (HttpCookie cookie : TrenkPlusClient.getCookies()) {
                    // Each client cookie is stored for the portal host, so the page's requests to
                    // that host carry it.
                    cookieManager.setCookie("https://www.worker-portal.example", cookie.toString());
                }
                // flush writes the cookies out before loadUrl, so the first page request already
                // carries them.
                cookieManager.flush();
                mWebView.loadUrl(url);
            } else {
                //noinspection deprecation
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeSessionCookie();
                for(HttpCookie cookie : TrenkPlusClient.getCookies()) {
                    String cookieString = cookie.toString();
                    //noinspection deprecation
                    cookieManager.setCookie("https://www.worker-portal.example", cookieString);
                }
                //noinspection deprecation
                CookieSyncManager.getInstance().sync();
                mWebView.loadUrl(url);
            }
        }

        private boolean isMeetingOrigin(Uri origin) {
            if (origin == null) {
                return false;
            }
            Uri base = Uri.parse(BASE_MEETING_URL);
            return base.getScheme().equalsIgnoreCase(origin.getScheme())
                    && base.getHost().equalsIgnoreCase(origin.getHost())
                    && base.getPort() == origin.getPort();
        }

        /**
         * If CAMERA is already granted, it reloads at once. If it is missing and a rationale is
         * due for camera or audio, it only shows a snackbar and does not ask. Otherwise it
         * requests all three permissions, and the answer comes back in onRequestPermissionsResult.
         */
        public void permission() {
            BaseActivity activity = getBaseActivity();
            int permission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                        || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                    // the web view may not exist yet when called from onCreate
                    View anchor = mWebView != null ? mWebView : activity.findViewById(android.R.id.content);
                    Snackbar.make(anchor, getString(R.string.meeting_permessi), Snackbar.LENGTH_SHORT).show();
                } else {
                    // The fragment's own requestPermissions is used, so the result comes back to
                    // this fragment.
                    requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS_MEETING);
                }
            } else {
                setAble(true);
            }
        }


        @Override
        public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
            // Only the meeting request code is handled; other codes are ignored.
            switch (requestCode) {
                case REQUEST_PERMISSIONS_MEETING: {
                    // Every permission asked must be granted. An empty array counts as denied.
                    boolean concessi = grantResults.length > 0;
                    for (int risultato : grantResults) {
                        // For example, [GRANTED, DENIED, GRANTED] leaves concessi false.
                        concessi &= risultato == PackageManager.PERMISSION_GRANTED;
                    }
                    if (concessi) {
                        setAble(true);
                    } else {
                        setAble(false);
                    }
                }
            }
        }

        /**
         * Private, but the enclosing activity can still call it because both are nested in the
         * same top-level class.
         */
        private void reloadWebview() {
            if (mWebView != null) {
                mWebView.reload();
            }
        }

        /**
         * true reloads the page so it can use the permissions just granted; false takes no action.
         */
        private void setAble(boolean value) {
            if (value) {
                reloadWebview();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // The WebView is destroyed along with the fragment.
            if (mWebView != null)
                mWebView.destroy();
        }

        // for live meeting viewModel
        class JViewModel {
            @JavascriptInterface
            public void closeMeeting() {
                getActivity().finish();
            }
        }
    }
}
