/*
 * Shows the home dashboard: a grid of shortcut tiles above a top area. The tiles depend on login
 * state, branding and whether the current user is internal. The top area is either a brand logo or
 * a swipeable news pager with dot indicators. onCreateView builds the grid once from getItemsList.
 * onResume and reload then swap in the logged-in tiles after a login, fetch tile counters and
 * request the news feed, and onResponse fills the pager and rebuilds the dots. Tile taps are
 * routed by tile id, and the pending news callback is kept in cancellableCallback so onPause can
 * cancel it.
 */
package it.daldelin.worker.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import it.daldelin.trenkpluslib.models.entity.TWContatoriModel;
import it.daldelin.trenkpluslib.models.entity.TWNewsFeedModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNewsFeedModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaContatoriModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsFeedModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.application.TWApplication;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.EmptyFragment;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.LoginActivity;
import it.daldelin.worker.ui.QRActivity;
import it.daldelin.worker.ui.agenda.AgendaActivity;
import it.daldelin.worker.ui.news.NewsListFragment;
import it.daldelin.worker.ui.registrazione.RegistrationActivity;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.DotView;
import it.daldelin.worker.ui.util.LoginManager;
import it.daldelin.worker.ui.util.MobileTokenManager;
import it.daldelin.worker.ui.util.NavigationManager;
import it.daldelin.worker.ui.util.NewsFeedHelper;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.dashboard.BaseDashboardViewModel;
import it.daldelin.worker.viewmodels.news.BaseNewsViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DashboardFragmentNew extends BaseFragment implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, ViewModelCallbacks<TWRispostaNewsFeedModel> {

    /**
     * Tile lists chosen by getItemsList and getItemsListLogged. They hold the shared static
     * DashboardItem instances from Items, so a count written into a tile through one list is seen
     * through every list that contains it. Arrays.asList gives fixed-size lists, so nothing can be
     * added to or removed from them.
     */
    private final List<DashboardItem> ItemsNotLogged = Arrays.asList(
            Items.LOGIN,
            Items.REGISTRAZIONE,
            Items.QR_CODE,
            Items.ANNUNCI
    );

    private final List<DashboardItem> ItemsLogged = Arrays.asList(
            Items.MEETING,
            Items.DOCUMENTI_DA_FIRMARE,
            Items.ANNUNCI,
            Items.INCARICHI,
            Items.QR_CODE,
            Items.MOBILE_TOKEN_ATTIVAZIONE
    );

    private final List<DashboardItem> ItemsLoggedInterni = Arrays.asList(
            Items.MEETING,
            Items.DOCUMENTI_DA_FIRMARE,
            Items.ANNUNCI,
            Items.INCARICHI,
            Items.FORMAZIONE,
            Items.MOBILE_TOKEN_ATTIVAZIONE
    );

    private final List<DashboardItem> ItemsNotLoggedBranded = Arrays.asList(
            Items.LOGIN,
            Items.REGISTRAZIONE,
            Items.QR_CODE
    );

    private final List<DashboardItem> ItemsLoggedBranded = Arrays.asList(
            Items.INCARICHI,
            Items.DOCUMENTI_DA_FIRMARE,
            Items.RAPPORTI_LAVORO,
            Items.MEETING,
            Items.QR_CODE,
            Items.MOBILE_TOKEN_ATTIVAZIONE
    );

    /**
     * Grid adapter; reload replaces it when the user has logged in since the grid was built, and
     * updateCounters checks it for null before pushing counters.
     */
    private DashboardAdapter mAdapter;
    private GridView mGridView;
    private ViewPager mViewPagerNews;
    /**
     * Pager adapter for the news feed, rebuilt on each successful news response.
     */
    private DashboardNewsFeedAdapter adapter;
    private LinearLayout dotsContainer;


    /**
     * One dot per news page, in page order; onPageSelected activates only the dot whose index
     * equals the selected page.
     */
    private final List<DotView> dots = new ArrayList<>();
    private ProgressBar progressBar;
    private RelativeLayout topContainer;
    /**
     * Set once a news response succeeds; after that onResume no longer fetches for logged-out
     * users, while reload still fetches for logged-in users.
     */
    private boolean hasNews = false;
    /**
     * True when the grid shows a logged-in list; reload compares it with LoginManager to know
     * whether the grid must be rebuilt after a login.
     */
    private boolean hasLoggedList = false;
    private ImageView mImageViewLogo;
    /**
     * Static and public, so every instance shares it. reload shows this URL in the branded logo
     * only when a user is logged in and it is non-null, and a bundled drawable otherwise.
     */
    public static String urlLogoBrand = null;
    /**
     * Wraps this fragment as the news callback. It is held so onPause can cancel a pending
     * request, and onResponse clears it when the response arrives.
     */
    private CancellableModelCallback<TWRispostaNewsFeedModel> cancellableCallback;

    protected BaseNewsViewModel viewModelNews;


    /**
     * Sets the home menu and sends one analytics hit per fragment creation, not per resume.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHomeMenu(R.menu.menu_main);

        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_dashboard));

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootVew = inflater.inflate(R.layout.fragment_dashboard_new, container, false);


        mGridView = (GridView) rootVew.findViewById(R.id.grid_dashboard);
        topContainer = (RelativeLayout) rootVew.findViewById(R.id.container_dashboard_news);
        progressBar = (ProgressBar) rootVew.findViewById(R.id.progress);

        // Branded builds replace everything in the top container with a full-size logo image.
        // dotsContainer and mViewPagerNews then stay null, so onResponse skips its pager and dot
        // work.
        if (TWApplication.isBranded()) {
            mImageViewLogo = new ImageView(getActivity());
            mImageViewLogo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            topContainer.removeAllViewsInLayout();
            topContainer.addView(mImageViewLogo);

        } else {
            dotsContainer = (LinearLayout) rootVew.findViewById(R.id.dots_container);
            mViewPagerNews = (ViewPager) rootVew.findViewById(R.id.view_pager_news);
            mViewPagerNews.addOnPageChangeListener(this);
        }

        // getItemsList also records in hasLoggedList which kind of list was built.
        List<DashboardItem> list = getItemsList();

        mAdapter = new DashboardAdapter(getActivity(), list);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        return rootVew;
    }

    /**
     * The id comes from DashboardAdapter.getItemId, which returns the tile's Items id, so the
     * switch keys on tile identity rather than grid position; ids without a case do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch ((int) id) {
            case Items.ID_LOGIN:
                Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                // Started through the activity, not the fragment, so the result for
                // REQUEST_CODE_LOGIN is delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(intentLogin, HomeActivity.REQUEST_CODE_LOGIN);
                break;

            case Items.ID_REGISTRAZIONE:
                NavigationManager.get().navigate(getBaseActivity(), RegistrationActivity.class);
                break;

            case Items.ID_QR_CODE:
                getNavigationManager().navigate(getBaseActivity(), QRActivity.class);
                break;

            case Items.ID_MEETING:
                getNavigationManager().navigate(getBaseActivity(), R.id.nav_meeting);
                break;

            case Items.ID_INCARICHI:
                getNavigationManager().navigate(getBaseActivity(), R.id.nav_richieste_disponibilita);
                break;

            case Items.ID_MOBILE_TOKEN_ATTIVAZIONE:
                // When MobileTokenManager returns no intent, a toast is shown instead of
                // navigating.
                Intent intent = MobileTokenManager.get(getActivity()).getIntent();
                if (intent != null) {
                    getNavigationManager().navigate(getBaseActivity(), intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.feature_unavailable), Toast.LENGTH_SHORT).show();
                }
                break;

            case Items.ID_IMPEGNI:
                getNavigationManager().navigate(getActivity(), AgendaActivity.class);
                break;

            // Both announcement tiles open the same navigation destination.
            case Items.ID_ANNUNCI:
            case Items.ID_ANNUNCI_UTENTE:
                getNavigationManager().navigate(getBaseActivity(), R.id.nav_annunci);
                break;

            case Items.ID_RAPPORTI_LAVORO:
                getNavigationManager().navigate(getActivity(), R.id.nav_rapporti_lavoro);
                break;

            case Items.ID_DOCUMENTI_DA_FIRMARE:
                getNavigationManager().navigate(getActivity(), R.id.nav_documento);
                break;

            case Items.ID_FORMAZIONE:
                getNavigationManager().navigate(getActivity(), R.id.nav_formazione);
                break;
        }
    }

    /**
     * Sets hasLoggedList as a side effect, so later reloads know which list is on screen.
     */
    private List<DashboardItem> getItemsList() {
        List<DashboardItem> list;
        if (LoginManager.isLogged()) {
            hasLoggedList = true;
            list = getItemsListLogged();
        } else {
            hasLoggedList = false;
            list = getItemsListNotLogged();
        }
        return list;
    }

    private List<DashboardItem> getItemsListLogged() {
        // Branding is checked before the internal-user check, so LoginManager.currentUser is read
        // only for logged-in, non-branded builds, and it must then be non-null.
        return  (TWApplication.isBranded())?
                        ItemsLoggedBranded :
                        LoginManager.currentUser.isInterno()?
                                ItemsLoggedInterni:
                                ItemsLogged;
    }

    private List<DashboardItem> getItemsListNotLogged() {

        return  (TWApplication.isBranded())? ItemsNotLoggedBranded : ItemsNotLogged;

    }

    /**
     * Creates the news view model on first use and wraps this fragment in a fresh cancellable
     * callback. It then requests the feed and shows the spinner, which onResponse hides when the
     * feed comes back ok.
     */
    private void fetchNews() {
        if (viewModelNews == null) viewModelNews = BaseNewsViewModel.newInstance(getContext());
        cancellableCallback = CancellableModelCallback.create(this);
        TWRichiestaNewsFeedModel richiestaNewsFeedModel = new TWRichiestaNewsFeedModel();
        // TipoNews is always 1 for dashboard requests.
        richiestaNewsFeedModel.TipoNews = 1;

        viewModelNews.fetchDataFeed(richiestaNewsFeedModel, cancellableCallback);
        showListLoading();
    }

    protected void showListLoading(){
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideListLoading(){
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds a new dashboard view model per call and asks for counters. The result is applied only
     * if the response is ok with data, the fragment is still visible and the grid adapter exists.
     * The grid then redraws with the new counts, and the host, if it is a HomeActivity, gets the
     * notification count.
     */
    private void updateCounters() {
        BaseDashboardViewModel viewModel = BaseDashboardViewModel.newInstance(getContext());
        viewModel.fetchCounters(new ViewModelCallbacks<TWRispostaContatoriModel>() {
            @Override
            public void onResponse(TWRispostaContatoriModel response) {
                if (response.isOk() && isVisible() && response.Dati != null && mAdapter != null) {
                    mAdapter.refreshCounters(response.Dati);
                    if (getActivity() instanceof HomeActivity)
                        ((HomeActivity) getActivity()).updateCounterNotifications(response.Dati.CountNotifiche);
                }
            }
        });
    }

    /**
     * Clears the held callback first, since the request has finished and there is nothing left to
     * cancel. Responses that arrive while the fragment is not visible are dropped, and hasNews is
     * left unchanged, so a later resume can fetch again.
     */
    @Override
    public void onResponse(TWRispostaNewsFeedModel response) {
        cancellableCallback = null;
        if (isVisible()) {
            if (response.isOk()){
                synchronized(this) {
                    int limit = 15; /* Modifico qui il limite delle news di cui fare il fetch */
                    // Caps the pages at limit: a feed of 20 items gives 15 pages, and a feed of 4
                    // gives 4.
                    int count = Math.min(response.NewsFeed.size(), limit);
                    List<TWNewsFeedModel> listToProcess = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        listToProcess.add(response.NewsFeed.get(i));
                    }

                    if (mViewPagerNews != null) {
                        adapter = new DashboardNewsFeedAdapter(getChildFragmentManager(), listToProcess);
                        mViewPagerNews.setAdapter(adapter);
                    }

                    // Old dots are removed only if the container already has a child, so the first
                    // response starts from the empty container.
                    if (dots != null && dotsContainer != null && dotsContainer.getChildAt(0) != null) {
                        dots.clear();
                        dotsContainer.removeAllViews();
                    }

                    // Set before the dots are built, so even an empty feed counts as fetched; with
                    // zero items no dots are added.
                    hasNews = true;
                    hideListLoading();

                    if (dotsContainer != null) {
                        for (int i = 0; i < listToProcess.size(); i++) {
                            DotView dot = new DotView(getContext());
                            dots.add(dot);
                            dotsContainer.addView(dot);
                            // The first dot starts active to match page 0 of the newly set
                            // adapter.
                            if (i == 0) dot.setActivated(true);
                        }
                    }
                }
            } else {
                    // On a failed response, the empty-state fragment replaces the content of the
                    // top container through the child fragment manager.
                    getChildFragmentManager().beginTransaction().replace(R.id.container_dashboard_news, EmptyFragment.newInstance(R.drawable.board_empty, "Nessun newfeed trovato")).commit();
            }

        }
    }


    /**
     * Logged-out users get news here only until one fetch succeeds. Logged-in users get it through
     * reload, which runs on every resume with reloadNews false.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (viewModelNews == null) viewModelNews = BaseNewsViewModel.newInstance(getContext());

        if (!hasNews && !LoginManager.isLogged()) fetchNews();

        reload(false);
    }

    /**
     * Cancels any pending news callback before pausing; the next resume requests the news again
     * through onResume or reload.
     */
    @Override
    public void onPause() {
        cancelLoadingCallback();
        super.onPause();
    }

    /**
     * Does nothing when no callback is held; nulling the field makes a second call a no-op.
     */
    private void cancelLoadingCallback()
    {
        if (cancellableCallback != null)
        {
            cancellableCallback.cancel();
            cancellableCallback = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps one dot active: with 3 dots and position 1, dots 0 and 2 are deactivated and dot 1 is
     * activated.
     */
    @Override
    public void onPageSelected(int position) {
        if (dots != null) {
            for (int i = 0; i < dots.size(); i++) {
                dots.get(i).setActivated(i == position);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * For a logged-in user, swaps the grid to the logged-in tiles if needed and then refreshes
     * counters and news; logged-out users get neither here. reloadNews matters only in non-branded
     * builds, where it asks a NewsListFragment found in this fragment's own fragment manager to
     * reload.
     */
    public void reload(boolean reloadNews) {

        if (LoginManager.isLogged()) {
            // hasLoggedList false means the grid still shows the logged-out tiles that were built
            // before login.
            if (!hasLoggedList) {
                mAdapter = new DashboardAdapter(getActivity(), getItemsListLogged());
                mGridView.setAdapter(mAdapter);
                hasLoggedList = true;
            }
            updateCounters();
            fetchNews();
        }

        if (TWApplication.isBranded()) {
            // mImageViewLogo is created only in branded builds, which is the only case where this
            // branch runs.
            if (LoginManager.isLogged() && urlLogoBrand != null)
                ImageLoader.getInstance().displayImage(urlLogoBrand, mImageViewLogo);
            else mImageViewLogo.setImageResource(R.drawable.image_my_company);

        } else {
            if (reloadNews) {
                Fragment newsFragment = getFragmentManager().findFragmentById(R.id.fragment_news);
                if (newsFragment instanceof NewsListFragment) {
                    ((NewsListFragment) newsFragment).reload();
                }
            }
        }

    }

    /**
     * Creates one FragmentDashboard per news item up front and serves them by position. getCount
     * follows the news list, which has the same length as the fragment list built from it.
     */
    class DashboardNewsFeedAdapter extends FragmentStatePagerAdapter {

        List<Fragment> mFragmentList = new ArrayList<>();
        List<TWNewsFeedModel> newsFeed;

        public DashboardNewsFeedAdapter(FragmentManager fm, List<TWNewsFeedModel> newsFeedItems) {
            super(fm);
            newsFeed = newsFeedItems;
            for (TWNewsFeedModel n : newsFeed) {
                mFragmentList.add(FragmentDashboard.newInstance(n));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed whenever it re-checks
         * positions, so it recreates the pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return newsFeed != null ? newsFeed.size() : 0;
        }
    }

    /**
     * One news page: reads the model from its arguments, fills in the title, date and image, and
     * on tap hands the model to NewsFeedHelper.
     */
    public static class FragmentDashboard extends BaseFragment {
        static final String ARG_MODEL = "model";

        TextView textViewDate;
        ImageView imageView;
        TextView textViewTitle;

        TWNewsFeedModel modelNewsFeed;
        
        /**
         * Casts the host to HomeActivity, so these pages require that activity as their host.
         */
        private View.OnClickListener newsListener = new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               new NewsFeedHelper((HomeActivity) getActivity(), imageView, textViewTitle, textViewTitle).handle(modelNewsFeed);
           }
       };

        /**
         * The model goes into the arguments bundle, which is kept when the system recreates the
         * fragment.
         */
        private static FragmentDashboard newInstance(TWNewsFeedModel item) {
            FragmentDashboard fragment = new FragmentDashboard();
            Bundle args = new Bundle();
            args.putSerializable(ARG_MODEL, item);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_dashboard_news, container, false);

            final Bundle args = getArguments();
            // Without arguments, or with an argument that is not a model, the inflated layout is
            // returned unfilled and without a click listener.
            if (args != null) {
                textViewDate = (TextView) view.findViewById(R.id.text_item_dashboard_news_date);
                imageView = (ImageView) view.findViewById(R.id.image_item_dashboard_news);
                textViewTitle = (TextView) view.findViewById(R.id.text_item_dashboard_news_title);

                if (args.getSerializable(ARG_MODEL) instanceof TWNewsFeedModel) {
                    modelNewsFeed = (TWNewsFeedModel) args.getSerializable(ARG_MODEL);
                    if (modelNewsFeed == null) {
                        return view;
                    }
                    textViewTitle.setText(modelNewsFeed.Titolo);
                    textViewDate.setText(DateUtils.toSmartDateString(modelNewsFeed.DatePublic));

                    // The image URI getter is chosen by TipoMaster first, then by TipoMultimedia:
                    // TipoMaster 1 wins even when TipoMultimedia is 2, and any other combination
                    // uses the general feed image.
                    if (modelNewsFeed.TipoMaster == 1) {
                        ImageLoader.getInstance().displayImage(modelNewsFeed.getImageUriNews(), imageView);
                    }
                    else if (modelNewsFeed.TipoMultimedia == 2) {
                        ImageLoader.getInstance().displayImage(modelNewsFeed.getImageUriVideo(), imageView);
                    }
                    else {
                        ImageLoader.getInstance().displayImage(modelNewsFeed.getImageUriNewsFeed(), imageView);
                    }
                    
                    view.setOnClickListener(newsListener);
                    
                }
            }
            return view;
        }
    }


    /**
     * Grid adapter over the tiles. counters starts null, so until refreshCounters supplies data,
     * badges show whatever count is already stored on the shared items.
     */
    class DashboardAdapter extends ArrayAdapter<DashboardItem> {

        TWContatoriModel counters = null;
        
        public DashboardAdapter(Context context, List<DashboardItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DashboardViewHolder holder;
            // View recycling: a holder is created with each newly inflated row and reused through
            // the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_dashboard, parent, false);
                holder = new DashboardViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DashboardViewHolder) convertView.getTag();
            }

            DashboardItem item = getItem(position);
            holder.textView.setText(getContext().getString(item.titleId));
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), item.icon));

            // Counts are written into the shared DashboardItem, so they stay on the static Items
            // instances after this adapter is gone; ids not listed here keep their current count.
            if (counters != null)
            {
                switch (item.id)
                {
                    case Items.ID_MEETING: item.count = counters.CountMeeting;  break;
                    case Items.ID_IMPEGNI: item.count = counters.CountIncarichi;  break;
                    case Items.ID_INCARICHI: item.count = counters.CountRDC;  break;
                    case Items.ID_ANNUNCI_UTENTE: item.count = counters.CountAnnunciUtente; break;
                    case Items.ID_DOCUMENTI_DA_FIRMARE: item.count = counters.CountDocumentiDaFirmare; break;
                    case Items.ID_FORMAZIONE: item.count = counters.CountFormazione; break;
                }
            }

            // A positive count shows the badge and activates the tile; zero or a negative count
            // hides the badge.
            if (item.count > 0)
            {
                holder.textViewCount.setText(String.valueOf(item.count));
                holder.textViewCount.setVisibility(View.VISIBLE);
                holder.content.setActivated(true);
            }
            else
            {
                holder.textViewCount.setVisibility(View.GONE);
                holder.content.setActivated(false);
            }

            // The token tile's label depends on whether the token is active. When the stored state
            // is STATO_NON_DISPONIBILE, the tile content is disabled and made unclickable.
            if(item.id == Items.ID_MOBILE_TOKEN_ATTIVAZIONE) {
                int stringId = MobileTokenManager.isMobileTokenActive(getContext()) ?
                        R.string.dashboard_mobiletoken_generazione : R.string.dashboard_mobiletoken_attivazione;
                int statoToken = DataManager.get(getContext()).getSettingStatoMobileToken();
                if(statoToken == MobileTokenManager.STATO_NON_DISPONIBILE) {
                    holder.content.setEnabled(false);
                    holder.content.setClickable(false);
                }
                holder.textView.setText(getString(stringId));
            }
            return convertView;
        }

        /**
         * Returns the Items id, which onItemClick receives as its id argument.
         */
        @Override
        public long getItemId(int position) {
            return getItem(position).id;
        }

        /**
         * Stores the counters and redraws the grid; getView then writes them into the tiles.
         */
        public void refreshCounters(TWContatoriModel dati) {
            counters = dati;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a tile's views so each inflated row looks them up only once.
     */
    static class DashboardViewHolder {
        final View view;
        final View content;
        final TextView textView;
        final ImageView imageView;
        final TextView textViewCount;


        public DashboardViewHolder(View view) {
            this.view = view;
            this.content = view.findViewById(R.id.content_item_dashboard);
            this.textView = (TextView) view.findViewById(R.id.text_item_dashboard);
            this.imageView = (ImageView) view.findViewById(R.id.image_item_dashboard);
            this.textViewCount = (TextView) view.findViewById(R.id.text_dashboard_item_counter);
        }
    }

    /**
     * Tile ids and the shared tile instances used by the lists above. The ids are the keys for
     * onItemClick and for the counter switch in getView, so each must be unique.
     */
    static class Items
    {
        public static final int ID_LOGIN = 51;
        public static final int ID_REGISTRAZIONE = 52;
        public static final int ID_QR_CODE = 53;

        public static final int ID_ANNUNCI = 54;
        public static final int ID_IMPEGNI = 55;
        public static final int ID_MEETING = 56;
        public static final int ID_INCARICHI = 57;
        public static final int ID_MOBILE_TOKEN_ATTIVAZIONE = 58;

        public static final int ID_ANNUNCI_UTENTE = 59;
        public static final int ID_RAPPORTI_LAVORO = 60;
        public static final int ID_DOCUMENTI_DA_FIRMARE = 61;
        public static final int ID_FORMAZIONE = 62;

        /**
         * Each tile is a single static object, and its count field is shared by every list and
         * adapter that shows it.
         */
        public static final DashboardItem LOGIN = new DashboardItem(ID_LOGIN, R.drawable.icon_login, R.string.dashboard_login);
        public static final DashboardItem REGISTRAZIONE = new DashboardItem(ID_REGISTRAZIONE, R.drawable.icon_register, R.string.dashboard_registrazione);
        public static final DashboardItem QR_CODE = new DashboardItem(ID_QR_CODE, R.drawable.icon_qrcode, R.string.dashboard_qrcode);

        public static final DashboardItem ANNUNCI = new DashboardItem(ID_ANNUNCI, R.drawable.icon_briefcase, R.string.dashboard_annunci);
        public static final DashboardItem IMPEGNI = new DashboardItem(ID_IMPEGNI, R.drawable.icon_calendar, R.string.dashboard_impegni);
        public static final DashboardItem MEETING = new DashboardItem(ID_MEETING, R.drawable.icon_meeting, R.string.dashboard_meeting);
        public static final DashboardItem INCARICHI = new DashboardItem(ID_INCARICHI, R.drawable.icon_handshake, R.string.dashboard_incarichi);
        public static final DashboardItem MOBILE_TOKEN_ATTIVAZIONE = new DashboardItem(ID_MOBILE_TOKEN_ATTIVAZIONE, R.drawable.icon_locker, R.string.dashboard_mobiletoken_attivazione);

        public static final DashboardItem ANNUNCI_UTENTE = new DashboardItem(ID_ANNUNCI_UTENTE, R.drawable.icon_briefcase, R.string.dashboard_annunci_utente);
        public static final DashboardItem RAPPORTI_LAVORO = new DashboardItem(ID_RAPPORTI_LAVORO, R.drawable.icon_briefcase, R.string.dashboard_rapporti_lavoro);
        public static final DashboardItem DOCUMENTI_DA_FIRMARE = new DashboardItem(ID_DOCUMENTI_DA_FIRMARE, R.drawable.icon_doc, R.string.dashboard_documenti_da_firmare);
        public static final DashboardItem FORMAZIONE = new DashboardItem(ID_FORMAZIONE, R.drawable.icon_formazione, R.string.dashboard_formazione);

    }
}
