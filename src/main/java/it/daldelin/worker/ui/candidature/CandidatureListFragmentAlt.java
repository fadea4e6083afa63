/*
 * Builds a two-tab screen of the worker's candidature, with active ones on tab 0 and closed ones
 * on tab 1, each tab backed by its own child list fragment. startLoadData asks a
 * BaseCandidatureViewModel for the data, and its callback stores the response and splits it. The
 * split sends open items into a match group and a spontaneous group, each led by a header model,
 * and sends closed items into a plain list. Both child fragments must already exist, as created in
 * onCreate, before the callback runs, because the split pushes the lists straight into them.
 */
package it.daldelin.worker.ui.candidature;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import it.daldelin.trenkpluslib.models.entity.TWCandidaturaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaCandidatureDipendenteModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseTabsFragmentFragment;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.candidature.BaseCandidatureViewModel;

import java.util.ArrayList;
import java.util.List;

public class CandidatureListFragmentAlt extends BaseTabsFragmentFragment {
    /**
     * These codes are compared against TipoCandidatura: codes 1 and 4 form the match group, and
     * codes 2 and 3 form the spontaneous group.
     */
    private static final int CODICE_CANDIDATURA_MATCH = 1;
    private static final int CODICE_CANDIDATURA_SPONTANEA = 2;
    private static final int CODE_CANDIDATURA_POSTING = 3;
    private static final int CODE_CANDIDATURA_SELEZIONATO_AZINEDA = 4;
    /**
     * Both children are created in onCreate and read later by splitCandidature.
     */
    private CandidatuteHeaderListFragment mCandidatureAttive;
    private CandidatureListFragment mCandidatureChiuse;
    private BaseCandidatureViewModel mViewModel;
    /**
     * The raw list from the last response that was accepted.
     */
    private List<TWCandidaturaModel> candidatureDipendente;
    /**
     * The two lists handed to the child fragments through setItems.
     */
    private final ArrayList<TWCandidaturaModel> candidatureAttive = new ArrayList<>();
    private final ArrayList<TWCandidaturaModel> candidatureChiuse = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeMenu(R.menu.menu_candidature);
        mCandidatureAttive = new CandidatuteHeaderListFragment();
        mCandidatureChiuse = new CandidatureListFragment();
        // The sparse-array keys 0 and 1 line up with the order in which the titles are added, so
        // tab 0 is "Attive" and tab 1 is "Chiuse".
        fragmentSparseArray.append(0, mCandidatureAttive);
        tabTitles.add("Attive");
        fragmentSparseArray.append(1, mCandidatureChiuse);
        tabTitles.add("Chiuse");
    }

    @Override
    protected void startLoadData() {
        // A new view model is made on each load, with the activity as its context.
        mViewModel = BaseCandidatureViewModel.newInstance(getActivity());
        mViewModel.fetchData(callback);
    }

    private final ViewModelCallbacks<TWRispostaCandidatureDipendenteModel> callback = new ViewModelCallbacks<TWRispostaCandidatureDipendenteModel>() {
        @Override
        public void onResponse(TWRispostaCandidatureDipendenteModel response) {
            // A response that arrives while the fragment is not visible is dropped, and isLoaded
            // is left unchanged.
            if (isVisible()) {
                if (response != null) {
                    // isLoaded is set even when Candidature is null; in that case the children
                    // receive no items.
                    isLoaded = true;
                    candidatureDipendente = response.Candidature;
                    if (candidatureDipendente != null) {
                        splitCandidature();
                    }
                }
            }
        }
    };

    @Override
    protected Fragment getDetailFragment(int position) {
        // No detail fragment is given for any tab position.
        return null;
    }

    // Splits the candidature into active (match / spontaneous, each with a header) and closed ones.
    private void splitCandidature() {
        List<TWCandidaturaModel> attiveMatch = new ArrayList<>();
        List<TWCandidaturaModel> attiveSpontanee = new ArrayList<>();
        List<TWCandidaturaModel> chiuse = new ArrayList<>();
        List<TWCandidaturaModel> chiuseMatch = new ArrayList<>();
        // A closed item goes to chiuse whatever its type; an open item whose type is not 1, 2, 3
        // or 4 (for example 0 or 5) lands in no list.
        for (TWCandidaturaModel c : candidatureDipendente) {
            if (!c.IsChiusura) {
                if (c.TipoCandidatura != CODICE_CANDIDATURA_MATCH && c.TipoCandidatura != CODE_CANDIDATURA_SELEZIONATO_AZINEDA) {
                    if (c.TipoCandidatura == CODICE_CANDIDATURA_SPONTANEA || c.TipoCandidatura == CODE_CANDIDATURA_POSTING) {
                        attiveSpontanee.add(c);
                    }
                } else {
                    attiveMatch.add(c);
                }
            } else {
                chiuse.add(c);
            }
        }
        // A header goes at index 0 only when its group has items, so an empty group shows no
        // header.
        if (!attiveMatch.isEmpty())
            attiveMatch.add(0, TWCandidaturaModel.newHeader("Candidature Match"));
        if (!attiveSpontanee.isEmpty())
            attiveSpontanee.add(0, TWCandidaturaModel.newHeader("Candidature Spontanee"));
        // Spontaneous items come before match items; for example, open items of types 1, 2 and 3
        // become [Spontanee header, 2, 3, Match header, 1].
        candidatureAttive.addAll(attiveSpontanee);
        candidatureAttive.addAll(attiveMatch);
        candidatureChiuse.addAll(chiuse);
        mCandidatureAttive.setItems(candidatureAttive);
        mCandidatureChiuse.setItems(candidatureChiuse);

    }
}
