/*
 * Builds the tabbed detail of one work relationship and fills it from a single detail fetch.
 * onCreate finds the contract id in a deep-link argument or the activity intent and reads the
 * contract typology. It starts the fetch when the id is positive, then registers tab 0 for the
 * general data and at most one list tab chosen by typology. The view model answers through
 * onResponse, which pushes the general data into tab 0 and the matching list into tab 1. Both
 * steps switch on the same TipologiaContrattuale value, so the list tab added in onCreate is the
 * one that gets the data.
 */
package it.daldelin.worker.ui.contratti;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import it.daldelin.trenkpluslib.models.entity.TWContrattoTipologiaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportoLavoroDettaglioModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseTabsFragmentFragment;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.contratti.RapportiLavoroViewModel;

public class RapportiLavoroDetailTabFragment extends BaseTabsFragmentFragment implements ViewModelCallbacks<TWRispostaRapportoLavoroDettaglioModel> {

    RapportiLavoroViewModel mViewModel;
    private int idContratto;
    private RapportiLavoroProrogheListFragment prorogheListFragment;
    private RapportiLavoroVoucherListFragment voucherListFragment;
    private RapportiLavoroIntermittenteListFragment intermittenteListFragment;
    private RapportiLavoroGenericDetailFragment genericDetailFragment;
    private TWContrattoTipologiaModel contrattoTipologia = new TWContrattoTipologiaModel();

    public RapportiLavoroDetailTabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A deep-link id takes precedence over the intent extra; it arrives as a string, and
        // Integer.valueOf throws NumberFormatException if it is not numeric.
        if(getArguments().getString("deepLinkId") != null) {
            idContratto = Integer.valueOf(getArguments().getString("deepLinkId"));
        } else {
            // Without an "id" extra the id is -1, so the check below skips the fetch and the tabs
            // stay empty.
            idContratto = getActivity().getIntent().getIntExtra("id", -1);
        }
        // contrattoTipologia comes from the "detail" extra. Without it (a deep link) the typology
        // stays 0: the general data alone, with no list tab.
        if (getActivity().getIntent().getSerializableExtra("detail") != null) {
            contrattoTipologia = (TWContrattoTipologiaModel) getActivity().getIntent().getSerializableExtra("detail");
        }
        // An id of 0 or below never reaches the view model.
        if (idContratto > 0) {
            startLoadData();
        }
        // Tab 0 is created in every case; the typology goes into the fragment arguments so the
        // general tab can choose its rows.
        genericDetailFragment = RapportiLavoroGenericDetailFragment.getInstance(contrattoTipologia.TipologiaContrattuale);
        fragmentSparseArray.append(0, genericDetailFragment);
        tabTitles.add(getString(R.string.rapportolavoro_titolo_dettaglio));
        addListFragment(contrattoTipologia);
    }

    /**
     * Typology 1 adds a Proroghe tab, 2 a Chiamate tab and 3 a Voucher tab, each at index 1; any
     * other value, such as 0 from a deep link, leaves a single tab. Only the fragment for the
     * chosen case is created, and the other two fields stay null.
     */
    private void addListFragment(TWContrattoTipologiaModel contratto) {
        if(contratto.TipologiaContrattuale == 1) {
            prorogheListFragment = new RapportiLavoroProrogheListFragment();
            fragmentSparseArray.append(1, prorogheListFragment);
            tabTitles.add("Proroghe");
        } else if(contratto.TipologiaContrattuale == 2) {
            intermittenteListFragment = new RapportiLavoroIntermittenteListFragment();
            fragmentSparseArray.append(1, intermittenteListFragment);
            tabTitles.add("Chiamate");
        } else if(contratto.TipologiaContrattuale == 3) {
            voucherListFragment = new RapportiLavoroVoucherListFragment();
            fragmentSparseArray.append(1, voucherListFragment);
            tabTitles.add("Voucher");
        }
    }

    @Override
    protected Fragment getDetailFragment(int selectedPosition) {
        return null;
    }

    @Override
    protected void startLoadData() {
        // Each load builds a new view model; fetchDetail reports back to onResponse through this
        // fragment as the callback.
        mViewModel = new RapportiLavoroViewModel(getContext());
        mViewModel.fetchDetail(idContratto, this);
    }

    @Override
    public void onResponse(TWRispostaRapportoLavoroDettaglioModel response) {
        // A response that arrives while the fragment is not visible is ignored, so no views are
        // updated after the user has moved away.
        if(!isVisible()){
            return;
        }

        TWRispostaRapportoLavoroDettaglioModel.Dati dati = response.Dati;

        if(dati.DatiGenerali != null) {
            // TimbriAbilitati comes from the typology model in the intent, not from the response.
            genericDetailFragment.popolate(dati.DatiGenerali, contrattoTipologia.TimbriAbilitati);
        }
        addDetailListFragment(response.Dati);
    }

    /**
     * Switches on the same typology as addListFragment, so in each case only the fragment created
     * there can be non-null; the null checks cover a typology that added no list tab.
     */
    private void addDetailListFragment(TWRispostaRapportoLavoroDettaglioModel.Dati dati) {
        switch (contrattoTipologia.TipologiaContrattuale) {
            case 1:
                if(prorogheListFragment != null) {
                    prorogheListFragment.setItems(dati.Proroghe, false);
                }
                break;
            case 2:
                if(intermittenteListFragment != null) {
                    intermittenteListFragment.setItems(dati.IntermittenteChiamate, false);
                }
                break;
            case 3:
                if(voucherListFragment != null) {
                    voucherListFragment.setItems(dati.VoucherDettagli, false);
                }
                break;
        }
    }
}
