/*
 * Dashboard screen that builds a grid of DashboardBoxView tiles and hosts a news list as a child
 * fragment below the grid. LoginManager decides which tiles appear: a logged-out set (login,
 * registration, QR, announcements) or a logged-in set. One click listener dispatches by comparing
 * the tapped tile's title with string resources, so tile titles and dispatch branches must stay in
 * step. Counts from the view model fill the tile badges and the toolbar's notification counter on
 * every start and on reload. reload rebuilds the tiles, refreshes the counters and reloads the
 * news; resizeLayout sets the height of the news container.
 */
package it.daldelin.worker.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import it.daldelin.trenkpluslib.models.response.TWRispostaContatoriModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.LoginActivity;
import it.daldelin.worker.ui.QRActivity;
import it.daldelin.worker.ui.agenda.AgendaActivity;
import it.daldelin.worker.ui.news.NewsListFragment;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.ExpandableHeightGridView;
import it.daldelin.worker.ui.util.LoginManager;
import it.daldelin.worker.ui.util.MobileTokenManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.dashboard.BaseDashboardViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Schermata della dashboard
 * Mostra un menù di navigazione e le ultime news in evidenza.
 */
@Deprecated
public class DashboardFragment extends BaseFragment
        implements NewsListFragment.onDataLoaded {

    private View view;

    private GridView gridView;
    private DashboardAdapter adapter;

    /**
     * Tiles are kept in fields so counter responses can reach them; each rebuild of a tile list
     * assigns them again.
     */
    private DashboardBoxView loginBox, registratiBox, qrcodeBox, annunciBox;
    private DashboardBoxView annunciUtenteBox, incarichiBox, impegniBox, meetingBox, tokenBox;
    private ExpandableHeightGridView mGridView;

    /**
     * The adapter wraps one of these lists by reference, so clearing a list also empties what that
     * adapter shows.
     */
    private final List<DashboardBoxView> boxesNoLogged = new ArrayList<>();
    private final List<DashboardBoxView> boxesLogged = new ArrayList<>();

    /**
     * True once the logged-in tiles are built, so further loadTiles calls while logged in reuse
     * them.
     */
    private boolean hasLoggedLayout = false;
    private LinearLayout layoutFragmentNews;
    private NewsListFragment newsListFragment;
    private final BaseDashboardViewModel mViewModel;

    public DashboardFragment(){
        mViewModel = BaseDashboardViewModel.newInstance(this.getContext());
    }
    /**
     * Listner dei click
     */
    private final View.OnClickListener dashboardClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cast holds because this listener is attached only to DashboardBoxView tiles in
            // the two load methods.
            DashboardBoxView dashboardBox = (DashboardBoxView) v;
            // Dispatch goes by title text, compared with the same string resources the load
            // methods set. A tile whose title matches no branch, such as the disabled token tile,
            // does nothing when tapped.
            String  dashboardText = dashboardBox.textView.getText().toString();

            if (dashboardText.equals(getString(R.string.dashboard_login))) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Started from the activity, so the result goes to the activity's
                // onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, HomeActivity.REQUEST_CODE_LOGIN);

            } else if (dashboardText.equals(getString(R.string.dashboard_registrazione))) {
                // ACTION_VIEW hands the registration page to an external browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.jobportal.example/Candidati-registrazione"));
                startActivity(browserIntent);

            } else if (dashboardText.equals(getString(R.string.dashboard_qrcode))) {
                getNavigationManager().navigate(getBaseActivity(), QRActivity.class);


            } else if (dashboardText.equals(getString(R.string.dashboard_annunci))
                    || dashboardText.equals(getString(R.string.dashboard_annunci_utente))) {
                // Both announcement titles lead to the same destination.
                getNavigationManager().navigate(getBaseActivity(), R.id.nav_annunci);

            } else if (dashboardText.equals(getString(R.string.dashboard_incarichi))) {
                getNavigationManager().navigate(getBaseActivity(), R.id.nav_richieste_disponibilita);

            } else if (dashboardText.equals(getString(R.string.dashboard_impegni))) {
                getNavigationManager().navigate(getActivity(), AgendaActivity.class);

            } else if (dashboardText.equals(getString(R.string.dashboard_meeting))) {
                getNavigationManager().navigate(getBaseActivity(), R.id.nav_meeting);

            } else if (dashboardText.equals(getString(R.string.dashboard_mobiletoken_attivazione))){

                // A null intent from MobileTokenManager means activation cannot start, and the
                // user gets the unavailable toast instead.
                Intent intent = MobileTokenManager.get(getActivity()).getIntent();

                if (intent != null)
                    getNavigationManager().navigate(getBaseActivity(), intent);
                else
                    Toast.makeText(DashboardFragment.this.getContext(), getString(R.string.feature_unavailable), Toast.LENGTH_SHORT).show();

            } else if (dashboardText.equals(getString(R.string.dashboard_mobiletoken_generazione))){

                // The generation state has no action here beyond the toast.
                Toast.makeText(DashboardFragment.this.getContext(), getString(R.string.feature_unavailable), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Imposta il menu dell'activity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The host must be a HomeActivity, because the cast that follows fails otherwise.
        super.onCreate(savedInstanceState);
        // Imposta il menu
        ((HomeActivity)getActivity()).setMenu(R.menu.menu_main);

    }

    /**
     * Inizializza la view di layout_dashboard: griglia dei box e lista delle news.
     * @param inflater: Inflater
     * @param container: Contenitore
     * @return View: view per il layout
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.layout_dashboard, container, false);

        // Definisce il componente (view)
        mGridView = (ExpandableHeightGridView) view.findViewById(R.id.grid_dashboard);

        mGridView.setExpanded(true);

        //Lista News
        layoutFragmentNews = (LinearLayout) view.findViewById(R.id.fragment_news);
        // A new instance is made on every view creation, but it is added only when no fragment is
        // in the container yet; reload therefore looks the fragment up by container id.
        newsListFragment = new NewsListFragment();

        // The child fragment manager ties the news list's lifecycle to this fragment, and keeps
        // it when the view is made again: only the first view adds it.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_news) == null)
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_news, newsListFragment)
                    .commit();

        // Must run after mGridView is found, because loadTiles sets the adapter on it.
        loadTiles();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Counters refresh on every start, so coming back to the screen shows current counts.
        updateCounters();
    }

    private void updateCounters(){
        mViewModel.fetchCounters(new ViewModelCallbacks<TWRispostaContatoriModel>() {
            @Override
            public void onResponse(TWRispostaContatoriModel response) {
                // The isVisible check drops responses that arrive after the fragment is no longer
                // shown.
                if(response.isOk() && isVisible()){
                    if(response.Dati == null) // Evita un possibile null della risposta
                        return;

                    // The badge fields stay null until the logged-in tiles are first built; before
                    // that, a response updates only the toolbar.
                    if(annunciUtenteBox != null)
                        annunciUtenteBox.setCounter(response.Dati.CountAnnunciUtente);

                    // CountRDC feeds the incarichi tile and CountIncarichi feeds the impegni tile;
                    // the field names do not match the tile names, so keep this mapping when
                    // editing.
                    if(incarichiBox != null)
                        incarichiBox.setCounter(response.Dati.CountRDC);

                    if(impegniBox != null)
                        impegniBox.setCounter(response.Dati.CountIncarichi);

                    // Aggiorna contatore nella toolbar
                    if(getActivity() instanceof  HomeActivity){
                        ((HomeActivity)getActivity()).updateCounterNotifications(response.Dati.CountNotifiche);

                    }

                }
            }
        });
    }


    /**
     * Inizializza la GridView con gli elementi logged/notLogged.
     */
    public void loadTiles() {

        // Se loggato, aggiorna il layout. Altrimenti usa il layout per il non loggato
        if(LoginManager.isLogged()){
            // Logged tiles are built once a login; later calls while logged in keep the existing
            // adapter and its boxes.
            if(!hasLoggedLayout) {
                // Pulisce i boxes non loggati
                boxesNoLogged.clear();

                // Carica i nuovi boxes per l'utente loggato
                loadDashboardBoxesLogged();

                // The adapter holds boxesLogged by reference, not a copy.
                adapter = new DashboardAdapter(getActivity(), boxesLogged);
                // Set only after the tiles exist, so the next logged-in call skips the rebuild.
                hasLoggedLayout = true;

                    ((HomeActivity)getActivity()).setMenu(R.menu.menu_main);
            }

        }else{
            // Pulisce i boxes non loggati
            if(boxesNoLogged != null)
                boxesNoLogged.clear();

            // A later login builds the logged tiles again, from an empty list.
            hasLoggedLayout = false;
            // The load method appends to the list, so without this clear a second login would show
            // 12 tiles instead of 6.
            boxesLogged.clear();

            // Carica i nuovi boxes per l'utente non loggato
            loadDashboardBoxesNoLogged();

            // The logged-out tiles are rebuilt on every call from a cleared list, which always
            // gives 4 tiles.
            adapter = new DashboardAdapter(getActivity(), boxesNoLogged);

        }

        // Runs in both branches; when logged in with tiles already built, the same adapter is set
        // again.
        mGridView.setAdapter(adapter);
    }


    /**
     * Rebuilds the tiles for the current login state, so logging in or out changes the grid.
     */
    public void reload(){

        // Ricostruisce la grid
        loadTiles();

        // Aggiorna contatori
        updateCounters();

        // Aggiorna le news
        Fragment newsFragment = getChildFragmentManager().findFragmentById(R.id.fragment_news);
        // The child fragment manager is asked for the fragment because the field may hold an
        // instance that was never added.
        if (newsFragment instanceof NewsListFragment) {
            ((NewsListFragment) newsFragment).reload();
        }

    }


    /**
     * Adapter per la GridView dei box.
     */
    private class DashboardAdapter extends ArrayAdapter<DashboardBoxView> {

        private Context mContext;

        private final List<DashboardBoxView> elements;

        public DashboardAdapter(Context context, List<DashboardBoxView> objects){
            // A layout resource of 0 is enough because getView never inflates; it returns the
            // stored tiles.
            super(context, 0, objects);
            this.elements = objects;
        }

        @Override
        public int getCount() {
            // The count comes straight from the wrapped tile list.
            return elements.size();
        }

        @Override
        public DashboardBoxView getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DashboardBoxView obj =  null;

            // Both branches return the stored tile for the position, so convertView is never
            // reused; a padding of 3 px on each side is set when no recycled view is offered.
            if (convertView == null) {
                obj = elements.get(position);
                obj.setPadding(3,3,3,3);

            } else {
                obj = elements.get(position);
            }

            // Restituisce la view del GridItem
            return obj;
        }
    }

    /**
     * Carica i boxes quando non è loggato.
     */
    private void loadDashboardBoxesNoLogged(){
        // Builds four tiles; the order they are added in is their order in the grid.
        loginBox = new DashboardBoxView(getContext());
        loginBox.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_login));
        loginBox.textView.setText(R.string.dashboard_login);
        loginBox.setClickable(true);

        registratiBox = new DashboardBoxView(getContext());
        registratiBox.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_register));
        registratiBox.textView.setText(R.string.dashboard_registrazione);
        registratiBox.setClickable(true);

        qrcodeBox = new DashboardBoxView(getContext());
        qrcodeBox.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_qrcode));
        qrcodeBox.textView.setText(R.string.dashboard_qrcode);
        qrcodeBox.setClickable(true);

        annunciBox = new DashboardBoxView(getContext());
        annunciBox.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_briefcase));
        annunciBox.textView.setText(R.string.dashboard_annunci);
        annunciBox.setClickable(true);

        loginBox.setOnClickListener(dashboardClick);
        registratiBox.setOnClickListener(dashboardClick);
        qrcodeBox.setOnClickListener(dashboardClick);
        annunciBox.setOnClickListener(dashboardClick);

        boxesNoLogged.add(loginBox);
        boxesNoLogged.add(registratiBox);
        boxesNoLogged.add(qrcodeBox);
        boxesNoLogged.add(annunciBox);

    }

    /**
     * Carica i boxes quando è loggato.
     */
    private void loadDashboardBoxesLogged(){

        // Builds six tiles; the badge fields are assigned here for updateCounters to use.
        incarichiBox = new DashboardBoxView(getContext());
        incarichiBox.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_handshake));
        incarichiBox.textView.setText(R.string.dashboard_incarichi);
        incarichiBox.setClickable(true);

        impegniBox = new DashboardBoxView(getContext());
        impegniBox.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_calendar));
        impegniBox.textView.setText(R.string.dashboard_impegni);
        impegniBox.setClickable(true);

        meetingBox = new DashboardBoxView(getContext());
        meetingBox.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_meeting));
        meetingBox.textView.setText(R.string.dashboard_meeting);
        meetingBox.setClickable(true);

        annunciUtenteBox = new DashboardBoxView(getContext());
        annunciUtenteBox.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_briefcase));
        // Uses the general announcements title, which the click listener handles in the same
        // branch as the user-announcements title.
        annunciUtenteBox.textView.setText(R.string.dashboard_annunci);
        annunciUtenteBox.setClickable(true);

        qrcodeBox = new DashboardBoxView(getContext());
        qrcodeBox.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_qrcode));
        qrcodeBox.textView.setText(R.string.dashboard_qrcode);
        qrcodeBox.setClickable(true);

        tokenBox = new DashboardBoxView(getContext());
        tokenBox.imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_locker));
        // The stored mobile-token state picks this tile's label and whether it is enabled.
        int statoToken = DataManager.get(getContext()).getSettingStatoMobileToken();

        if (statoToken == MobileTokenManager.STATO_NON_DISPONIBILE){
            // Disables the tile's inner layout and leaves the tile itself non-clickable, though
            // the listener attached below makes it clickable again.
            tokenBox.getChildAt(0).setEnabled(false);
            tokenBox.textView.setText(R.string.dashboard_mobiletoken_disabilitato);
        }
        else if (statoToken <= MobileTokenManager.STATO_SCELTA_PIN){
            tokenBox.setClickable(true);
            tokenBox.textView.setText(R.string.dashboard_mobiletoken_attivazione);
        }
        else {
            tokenBox.setClickable(true);
            tokenBox.textView.setText(R.string.dashboard_mobiletoken_generazione);
        }

        incarichiBox.setOnClickListener(dashboardClick);
        impegniBox.setOnClickListener(dashboardClick);
        meetingBox.setOnClickListener(dashboardClick);
        annunciUtenteBox.setOnClickListener(dashboardClick);
        qrcodeBox.setOnClickListener(dashboardClick);
        tokenBox.setOnClickListener(dashboardClick);

        // The order they are added in is their order in the grid.
        boxesLogged.add(incarichiBox);
        boxesLogged.add(impegniBox);
        boxesLogged.add(meetingBox);
        boxesLogged.add(annunciUtenteBox);
        boxesLogged.add(qrcodeBox);
        boxesLogged.add(tokenBox);

    }

    /**
     * Called through NewsListFragment.onDataLoaded with the height the news container should take.
     */
    @Override
    public void resizeLayout(int newHeight){
        // Ridimensiona il container delle news nella dashboard
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutFragmentNews.getLayoutParams();
        // These are the container's own layout params, changed in place; the width always fills
        // the parent.
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = newHeight;
        layoutFragmentNews.invalidate();
    }

}
