/*
 * Shows availability requests in two tabs: tab 0 lists those still waiting, and tab 1 lists the
 * accepted ones under "In Corso" and "Chiuse" headers. startLoadData asks a new BaseRdcViewModel
 * for the data. Its callback stores the response and calls splitRichieste, which fills both lists
 * and hands them to the child fragments. A local broadcast with reload set to true empties the
 * child fragments and the lists, then loads again. The lists are only ever appended to, so every
 * load after the first must follow that clearing or rows repeat.
 */
package it.daldelin.worker.ui.rdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import it.daldelin.trenkpluslib.models.entity.TWRichiestaDisponibilitaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRichiesteDisponibilitaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseTabsFragmentFragment;
import it.daldelin.worker.ui.util.AnalyticsManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.rdc.BaseRdcViewModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RichiesteDisponibilitaListTabsFragment extends BaseTabsFragmentFragment {

    private RichiesteDisponibilitaListFragment fragmentAttesa;
    private RichiesteDisponibilitaHeaderListFragment fragmentAccettate;
    private BaseRdcViewModel mViewModel;

    private List<TWRichiestaDisponibilitaModel> richieste;
    /**
     * Kept across loads; splitRichieste appends to this list and to the one below, and only reload
     * empties them.
     */
    private final List<TWRichiestaDisponibilitaModel> richiesteAttesa = new ArrayList<>();
    private final List<TWRichiestaDisponibilitaModel> richiesteAccettate = new ArrayList<>();

    private boolean reload = false;

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload = intent.getBooleanExtra("reload", false);
            // A broadcast that arrives while the fragment is not visible only stores the flag and
            // does not trigger a reload.
            if (isVisible() && reload)
                reload();

            Log.d("BroadcastReceiver", "reload: " + reload);
        }
    };

    private final ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel> callback = new ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel>() {
        @Override
        public void onResponse(TWRispostaRichiesteDisponibilitaModel response) {
            // Null responses, and responses that arrive while the fragment is not visible, are
            // ignored, so isLoaded and both lists stay unchanged.
            if (isVisible() && response != null) {
                isLoaded = true;
                richieste = response.RichiesteDisponibilita;
                splitRichieste();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentAttesa = new RichiesteDisponibilitaListFragment();
        fragmentAccettate = new RichiesteDisponibilitaHeaderListFragment();

        fragmentSparseArray.append(0, fragmentAttesa);
        fragmentSparseArray.append(1, fragmentAccettate);

        tabTitles.add("Richieste");
        tabTitles.add("Elenco");

        setHomeMenu(R.menu.menu_empty);

        // Listens for the local broadcast "reload_incarichi", which carries the boolean extra
        // "reload", until onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("reload_incarichi"));

        //send stat
        AnalyticsManager.get(getActivity()).sendStatsGoogleAnalytics(getString(R.string.analytics_incarichi));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Clears both child fragments and both backing lists before fetching again, because
     * splitRichieste appends rather than replaces.
     */
    private void reload() {
        if (fragmentAttesa != null)
            fragmentAttesa.setListAdapter(null);
        if (fragmentAccettate != null)
            fragmentAccettate.clear();
        if (richiesteAccettate != null)
            richiesteAccettate.clear();
        if (richiesteAttesa != null)
            richiesteAttesa.clear();
        startLoadData();
    }

    /**
     * Looks the tab's fragment up by tag in the activity's fragment manager. Any position other
     * than 0, 1 or 2, or a tag that was never added, gives null.
     */
    @Override
    protected Fragment getDetailFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = getActivity().getSupportFragmentManager().findFragmentByTag("fragmentAttesa");
                break;
            case 1:
                fragment = getActivity().getSupportFragmentManager().findFragmentByTag("fragmentAccettate");
                break;
            case 2:
                fragment = getActivity().getSupportFragmentManager().findFragmentByTag("fragmentChiuse");
                break;
        }
        return fragment;
    }

    /**
     * Makes a new view model on every call and fetches with the shared callback; the result
     * arrives through onResponse.
     */
    @Override
    protected void startLoadData() {
        mViewModel = BaseRdcViewModel.newInstance(getActivity());
        mViewModel.fetchData(callback);
    }

    private void splitRichieste() {

        List<TWRichiestaDisponibilitaModel> inCorso = new ArrayList<>();
        List<TWRichiestaDisponibilitaModel> chiuse = new ArrayList<>();
        Date today = new Date();

        // Stato 0 goes to the waiting list and Stato 1 to one of the accepted groups; any other
        // state appears in neither tab.
        for (TWRichiestaDisponibilitaModel rdc : richieste) {

            switch (rdc.Stato) {
                case 0: // in attesa
                    richiesteAttesa.add(rdc);
                    break;
                case 1: // accettata
                    // A deadline that is now or later counts as in progress, and an earlier one as
                    // closed. For example, tomorrow's deadline goes to inCorso and yesterday's to
                    // chiuse.
                    if ((today.equals(rdc.ScadenzaRichiesta)) || (today.before(rdc.ScadenzaRichiesta)))
                        inCorso.add(rdc);
                    else
                        chiuse.add(rdc);
                    break;

            }
        }

        // A header is inserted at the front of each non-empty group. Two in-progress requests and
        // one closed request give five rows: In Corso, a, b, Chiuse, c. An empty group gets no
        // header.
        if (!inCorso.isEmpty()) {
            inCorso.add(0, TWRichiestaDisponibilitaModel.newHeader("In Corso"));
            richiesteAccettate.addAll(inCorso);
        }
        if (!chiuse.isEmpty()) {
            chiuse.add(0, TWRichiestaDisponibilitaModel.newHeader("Chiuse"));
            richiesteAccettate.addAll(chiuse);
        }

        fragmentAttesa.popolate(richiesteAttesa, false, getString(R.string.rdc_elenco_empty));
        // The cast holds because the field is created as an ArrayList.
        fragmentAccettate.setItems((ArrayList<TWRichiestaDisponibilitaModel>) richiesteAccettate);

        // A deepLinkId argument of "/elenco" switches to tab 1 once the lists are filled.
        if(getArguments() != null &&
                getArguments().getString("deepLinkId") instanceof String &&
                getArguments().getString("deepLinkId").equals("/elenco"))
            mViewPager.setCurrentItem(1);
    }

}
