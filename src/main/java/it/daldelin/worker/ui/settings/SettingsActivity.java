/*
 * Runs the profile and settings screen: a top pager of profile media pages with dot indicators,
 * and a bottom tabbed pager of settings rows. onCreate builds the row lists and fills both pagers,
 * then starts a request for the user's default video. A successful reply appends a video page and
 * its dot; a failed one dims or hides a row in a fragment the manager holds. Row taps reach
 * onClick by integer tag and go to the multimedia manager, whose activity results and upload
 * reports come back here. The logout action asks for confirmation, shows loading, and on success
 * restarts the task at the home screen.
 */
package it.daldelin.worker.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.karim.MaterialTabs;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.response.TWRispostaVideoUrlModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.DotView;
import it.daldelin.worker.ui.util.LoginManager;
import it.daldelin.worker.ui.util.MultimediaManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.media.MediaViewModel;
import it.daldelin.worker.viewmodels.settings.TWProfiloModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends BaseActivity implements TrenkPlusClient.Handler, View.OnClickListener, MultimediaManager.Delegate, ViewModelCallbacks<TWRispostaVideoUrlModel>, ViewPager.OnPageChangeListener {

    /**
     * Built at construction with this activity, which is also its Delegate for upload and fetch
     * callbacks.
     */
    protected MultimediaManager multimediaManager = MultimediaManager.get(this);
    private TopPagerAdapter adapterProfile;
    private static final int PIC_CROP = 702;
    private ViewPager mViewPagerSettings, mViewPagerProfile;
    private BottomPagerAdapter adapter;
    private ArrayList<ArrayList<String>> settingItems;
    private CancellableModelCallback<TWRispostaVideoUrlModel> callbackVideo;
    private LinearLayout dotsContainer;
    private String videoUrl;
    private MaterialTabs mTabs;
    private TextView textView;
    /**
     * The same list object is handed to TopPagerAdapter, which adds to it directly, so this list
     * and the adapter's profili always hold the same pages.
     */
    private List<TWProfiloModel> profiloModels = new ArrayList<>();
    /**
     * The order fixes the bottom page indices: position 0 is "Impostazioni" and position 1 is
     * "Multimedia", matching the two row lists in settingItems.
     */
    private List<String> tabTitles = Arrays.asList("Impostazioni", "Multimedia");
    /**
     * One dot per top page, added in the same order as the pages, so a dot's index equals its page
     * position.
     */
    private final List<DotView> dots = new ArrayList<>();
    private final MediaViewModel mediaViewModel = new MediaViewModel(getBaseContext());

    /**
     * Bottom pager adapter whose page count is the number of addFragment calls. The stored
     * fragments set only the count, because getItem builds a fresh SettingFragment each time.
     */
    public class BottomPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public BottomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page gets its index as an argument and the row list at that index. So i must be
            // below settingItems.size(), which is two; a third tab title would throw here.
            SettingFragment fragment = new SettingFragment();
            Bundle args = new Bundle();
            args.putInt(SettingFragment.ARG_FRAGMENT, i);
            fragment.setArguments(args);
            fragment.setItems(settingItems.get(i));
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Top pager adapter over profile media: one SettingProfiloMediaFragment per TWProfiloModel,
     * built eagerly in the constructor and in addFragment.
     */
    class TopPagerAdapter extends FragmentStatePagerAdapter {

        final List<TWProfiloModel> profili;
        private List<Fragment> mFragmentList = new ArrayList<>();

        public TopPagerAdapter(FragmentManager fragmentManager, List<TWProfiloModel> profili) {
            super(fragmentManager);
            this.profili = profili;
            for (TWProfiloModel i : profili) {
                mFragmentList.add(SettingProfiloMediaFragment.newInstance(i));
            }
        }

        public void addFragment(TWProfiloModel profiloModel) {
            // Adding to profili also grows the activity's profiloModels, because both names refer
            // to one list.
            profili.add(profiloModel);
            mFragmentList.add(SettingProfiloMediaFragment.newInstance(profiloModel));
            // Dots appear only once there are at least two pages; a single photo page shows none.
            // dotsContainer must already be bound.
            if(profili.size() > 1 && dotsContainer.getVisibility() != View.VISIBLE) {
                dotsContainer.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so the newly
            // appended fragment is picked up.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return profili != null ? profili.size() : 0;
        }
    }

    @Override
    protected DataManager getDataManager() {
        return super.getDataManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before super.onCreate and setContentView add any
        // content, or requestFeature throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS); }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings2);
        // The enter transition waits until the first pre-draw pass, when the layout is measured.
        // The listener removes itself so the transition starts only once.
        ActivityCompat.postponeEnterTransition(this);

        final View decor = getWindow().getDecorView();
        decor.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        decor.getViewTreeObserver().removeOnPreDrawListener(this);
                        ActivityCompat.startPostponedEnterTransition(SettingsActivity.this);
                        return true;
                    }
                });

        // settingItems is filled before setupBottomViewPager runs because
        // BottomPagerAdapter.getItem reads it. The views are bound before either setup method uses
        // them.
        setToolbar(R.id.toolbar_login, null);

        // Row lists by tab index: 0 holds the general settings rows, 1 holds the photo row and
        // the two video rows.
        settingItems = new ArrayList<ArrayList<String>>() {{
                                    add(new ArrayList<String>() {{
                                        add(getString(R.string.impostazioni_notifiche));
                                        add(getString(R.string.impostazioni_login_automatico));
                                        add(getString(R.string.impostazioni_login_fingerprint));
                                    }});
                                    add(new ArrayList<String>() {{
                                        add(getString(R.string.impostazioni_profile_foto));
                                        add(getString(R.string.impostazioni_profile_video));
                                        add(getString(R.string.impostazioni_profile_video_watch));
                                    }});
                                }};
        textView = (TextView) findViewById(R.id.text_item_dashboard_profilo);
        mTabs = (MaterialTabs) findViewById(R.id.tabs);
        dotsContainer = (LinearLayout) findViewById(R.id.dots_container);
        mViewPagerProfile = (ViewPager) findViewById(R.id.view_pager_profilo);
        mViewPagerSettings = (ViewPager) findViewById(R.id.view_pager);

        setupTopViewPager();
        setupBottomViewPager();
        // Called last, after adapterProfile and the dots exist, because onResponse appends to
        // both.
        getVideoPredefinitoMediaRemoteUrlUtente();
        AnalyticsManager.get(this).sendStatsGoogleAnalytics(getString(R.string.analytics_profilo));

    }

    /**
     * A null container means no dot is created or tracked. When it is present, each call adds one
     * dot to both the list and the layout, with only the selected flag setting its active state.
     */
    private void addDot(boolean selected) {
        if (dotsContainer != null) {
            final DotView dot = new DotView(getBaseContext());
            dots.add(dot);
            dotsContainer.addView(dot);
            dot.setActivated(selected);
        }
    }


    private void setupTopViewPager() {
        // LoginManager.currentUser must be set; its name fills the header and its encoded agent id
        // builds the photo URI.
        textView.setText(LoginManager.currentUser.CognomeNome);
        String imageUri = TrenkPlusAPI.getFotoCV(LoginManager.currentUser.idAgenteEnc);

        final TWProfiloModel imageProfiloModel = new TWProfiloModel();
        imageProfiloModel.setImage(imageUri);
        // The photo is always page 0 and gets the active dot. The video page, if any, follows at
        // page 1.
        profiloModels.add(imageProfiloModel);

        if (mViewPagerProfile != null) {
            adapterProfile = new TopPagerAdapter(getSupportFragmentManager(), profiloModels);
            mViewPagerProfile.setAdapter(adapterProfile);
            mViewPagerProfile.addOnPageChangeListener(this);
            addDot(true); //Prima posizione
        }
    }

    private void setupBottomViewPager(){
        adapter = new BottomPagerAdapter(getSupportFragmentManager());
        // Adds one page per tab title, so getCount is 2 and the tabs take their titles from
        // getPageTitle.
        for (int i = 0; i < tabTitles.size(); i++) {
            adapter.addFragment(new SettingFragment(), tabTitles.get(i));
        }
        mViewPagerSettings.setAdapter(adapter);
        mTabs.setViewPager(mViewPagerSettings);
        // Alpha 50 of 255 leaves the tab strip background about one fifth opaque.
        mTabs.getBackground().setAlpha(50);
    }

    protected void getVideoPredefinitoMediaRemoteUrlUtente() {

        // Kept in a field so onPause can cancel it. The request starts only from onCreate, so
        // after a pause it is not sent again.
        callbackVideo = CancellableModelCallback.create(this);

        mediaViewModel.getVideoPredefinitoMediaRemoteUrlUtente(callbackVideo);
    }

    @Override
    public void onResponse(TWRispostaVideoUrlModel result) {
        if (result.isOk()) {
            videoUrl = result.URL;
            // The preview is built before the lock; a URL without the marker throws in
            // getVideoPreview.
            String videoPreview = videoUrl != null ? getVideoPreview(videoUrl) : null;

            synchronized (this) {
                // A null URL in an OK reply adds nothing, so the pager stays at the photo page
                // alone.
                if (videoUrl != null) {
                    TWProfiloModel videoProfiloModel = new TWProfiloModel();
                    videoProfiloModel.setVideo(videoUrl);
                    videoProfiloModel.setVideoPreview(videoPreview);
                    // adapterProfile exists only when the profile pager was found in
                    // setupTopViewPager, so this check also guards the adapter.
                    if (mViewPagerProfile != null) {
                        adapterProfile.addFragment(videoProfiloModel);
                        // Inactive, because the photo page at position 0 stays selected.
                        addDot(false);
                    }
                }
            }
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // Reads the third fragment the manager holds (after the photo page and the settings
            // tab: the Multimedia tab). Nothing changes if it has no view yet or the container
            // frame is missing.
            Fragment bottomFrag = fm.getFragments().get(2);
            if (bottomFrag.getView() != null) {
                FrameLayout frame = (FrameLayout) bottomFrag.getView().findViewById(R.id.container_setting_view);
                if (frame != null) {
                    ListView listView = (ListView) frame.getChildAt(0);
                    // Error 170 keeps the last row but dims it and shows the server's description;
                    // any other error hides that row. getChildAt counts only rows on screen, so
                    // this index reaches the last item only while every row is visible; otherwise
                    // nothing changes.
                    if (result.errore == 170 && listView.getChildAt(listView.getCount() - 1) != null) {
                        TextView txtVideo = (TextView) listView.getChildAt(listView.getCount() - 1).findViewWithTag(2);
                        txtVideo.setAlpha(0.3f);
                        txtVideo.setText(result.descrizione);
                    } else if (listView.getChildAt(listView.getCount() - 1) != null) {
                        listView.getChildAt(listView.getCount() - 1).setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * videoUrl must be non-null and contain the marker; otherwise split returns one element and
     * index 1 throws. For "x/daldelin/abc-720.mp4" the part after the marker is
     * "abc-720.mp4", and the preview name is "abc".
     */
    private String getVideoPreview(String videoUrl) {
        final String pre = "daldelin/";
        String[] tempUrl = videoUrl.split(pre)[1].split("-");
        // Only the text before the first "-" is kept, so a name with hyphens such as "a-b-720.mp4"
        // yields "a".
        final String postVideo = tempUrl[0];
        return "https://stream.senape.tv/statics/video/wall/" + postVideo + ".jpg";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending callback and clears the field, so a second pause does nothing.
        if (callbackVideo != null) {
            callbackVideo.cancel();
            callbackVideo = null;
        }
    }

    private void showBanner(final String message) {
        //in caso di nuovo video banner per indicare il successo dell'operazione
        View banner = findViewById(R.id.banner_layout);
        // The banner is filled with the message and slid in from the bottom. It is made visible
        // after the animation starts and is never hidden here.
        if (banner != null) {
            ((TextView) banner.findViewById(R.id.banner_text)).setText(message);
            Animation bottomUp = AnimationUtils.loadAnimation(getBaseContext(), R.anim.slide_in_bottom);
            banner.startAnimation(bottomUp);
            banner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each clicked view must carry an Integer tag; a null tag throws on unboxing, and values
        // other than 0, 1 and 2 do nothing.
        switch ((int) view.getTag()) {
            case 0:
                // Plays only once onResponse has stored a URL; before that, or after an error
                // reply, the tap is ignored.
                if (videoUrl != null) {
                    multimediaManager.playVideo(videoUrl);
                }
                break;
            case 1:
                // Turns on the manager's alerts before it offers picking or recording a video.
                multimediaManager.showAlerts = true;
                multimediaManager.pickOrRecordVideo();
                break;
            case 2:
                multimediaManager.pickOrMakePhoto();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (dots != null) {
            for (int i = 0; i < dots.size(); i++) {
                // Exactly one dot is active: the one whose index equals the selected page.
                dots.get(i).setActivated(i == position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped. cropProperty is set to {7, 9} before every
        // forwarded result, so the manager always handles it with these values.
        if (resultCode == RESULT_OK) {
            multimediaManager.cropProperty = new int[]{7, 9};
            multimediaManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void uploadFile(String filePath, int typology) {
    }

    @Override
    public void onUploadCompleted(boolean result, int multimediaType) {
        // The banner shows only on success, with the same text for every multimediaType.
        if (result) {
            showBanner("Il tuo video è stato salvato, a breve sarà disponibile");
        }
    }

    @Override
    public void onLogoutResult(boolean result) {
        super.onLogoutResult(result);
        // Hides the loading shown by the confirmation dialog's positive button.
        hideLoading();
        // On success, CLEAR_TASK with NEW_TASK empties the back stack so Back cannot return to
        // this screen.
        if (result)
            this.navigate(HomeActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    @Override
    public void onLogoutLogResult(boolean result) {
        super.onLogoutLogResult(result);
    }
    @Override
    public void onFileFetchFailed() {

    }
    /**
     * Shared by the logout button and its action view. It only opens a confirmation dialog, and
     * the negative button's null listener just dismisses it.
     */
    private final View.OnClickListener onButtonEsciClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle(getString(R.string.conferma))
                    .setMessage(getString(R.string.impostazioni_logout_conferma))
                    .setNegativeButton(getString(R.string.annulla), null)
                    .setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showLoading();
                            // The result comes back through onLogoutResult, because this activity
                            // is passed as the LoginManager listener.
                            LoginManager.get(SettingsActivity.this, SettingsActivity.this).logout();
                        }
                    })
                    .create().show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profilo, menu);
        final MenuItem itemLogout = menu.findItem(R.id.logout);
        // With a custom action view, taps go to the view rather than onOptionsItemSelected. So
        // both the inner button and the whole action view get the logout listener.
        itemLogout.setActionView(R.layout.layout_logout_icon);
        final Button logoutButton = (Button) itemLogout.getActionView().findViewById(R.id.button_logout);
        logoutButton.setOnClickListener(onButtonEsciClick);
        itemLogout.getActionView().setOnClickListener(onButtonEsciClick);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes with the reverse of the shared-element transition and reports the
                // item as handled.
                ActivityCompat.finishAfterTransition(this);
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }
}
