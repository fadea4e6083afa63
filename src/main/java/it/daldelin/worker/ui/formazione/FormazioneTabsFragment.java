/*
 * Shows the agent's training courses in two tabs, enrolled and available, both filled from one
 * list fetched through FormazioneViewModel. startLoadData starts the fetch with a cancellable
 * callback that onPause cancels. onResponse stores the courses in corsi, may put a deep-linked
 * course into the static formazione, and calls splitDati. A local broadcast on "reload_formazione"
 * swaps one edited course into corsi and runs splitDati again. The receiver is registered in
 * onCreate and unregistered in onDestroy. splitDati orders each tab as tutor courses first, then
 * self-study courses, and puts a header row above each group.
 */
package it.daldelin.worker.ui.formazione;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseTabsFragmentFragment;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.formazione.FormazioneViewModel;

import java.util.ArrayList;
import java.util.List;

public class FormazioneTabsFragment extends BaseTabsFragmentFragment implements ViewModelCallbacks<TWRispostaSurveyFormazioneModel> {
    /**
     * Kept so that onPause can cancel a fetch that is still running. onPause clears it, and
     * startLoadData makes a new one for each load.
     */
    private CancellableModelCallback<TWRispostaSurveyFormazioneModel> callback;

    private FormazioneListFragment mFormazioniIscritto;
    private FormazioneListFragment mFormazioniNonIscritto;

    private FormazioneViewModel mViewModel;
    /**
     * Static, so the course picked by a deep link can still be read after this fragment is gone.
     * It is set only when a deep-link id is present and not 0.
     */
    public static TWSurveyFormazioneModel formazione;

    private List<TWSurveyFormazioneModel> corsi;
    private List<TWSurveyFormazioneModel> formazioneNonIscritto;
    /**
     * Both tab lists are created once in the constructor and refilled in place by splitDati, so
     * the list fragments get the same list objects on every refresh.
     */
    private List<TWSurveyFormazioneModel> formazioneIscritto;

    private TWSurveyFormazioneModel model;
    public static int idAgente;
    private boolean reloadData = false;

    public final static String BROADCAST_RELOAD = "reload";
    public static final String OVERWRITEMODEL= "overwritemodel";
    public static final int CODE_MEETING_TUTOR = 3;

    public FormazioneTabsFragment() {
        mViewModel = new FormazioneViewModel(getActivity());
        formazioneNonIscritto = new ArrayList<>();
        formazioneIscritto = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeMenu(R.menu.menu_empty);

        // Registered here and unregistered only in onDestroy, so broadcasts arrive for the whole
        // fragment lifetime, including while it is paused.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter("reload_formazione"));
        mFormazioniIscritto = new FormazioneListFragment();
        mFormazioniNonIscritto = new FormazioneListFragment();

        // Position 0 is the enrolled tab and 1 the available tab. splitDati relies on index 1 when
        // the "/disponibili" deep link selects a tab.
        fragmentSparseArray.append(0, mFormazioniIscritto);
        tabTitles.add("I miei corsi");

        fragmentSparseArray.append(1, mFormazioniNonIscritto);
        tabTitles.add("Disponibili");
    }


    @Override
    public void onPause() {
        super.onPause();
        if (callback != null) {
            // Cancelling keeps a late reply from reaching onResponse after the fragment has left
            // the screen.
            callback.cancel();
            callback = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    protected void startLoadData() {
        callback = CancellableModelCallback.create(this);
        mViewModel.fetchList(callback);
    }

    public int getCourse() {
        // Returns 0 when the argument is absent, which onResponse treats as no deep-linked course.
        return getArguments().getInt("deepLinkDetailId", 0);
    }

    @Override
    public void onResponse(TWRispostaSurveyFormazioneModel response) {
        // A reply that arrives while the fragment is not visible is dropped, and isLoaded stays
        // false.
        if (!isVisible()) return;
        if (response != null && response.isOk()) {
            isLoaded = true;
            corsi = response.Dati;
            if (getArguments() != null) {
                idAgente = getCourse();
                if (idAgente != 0) {
                    formazione = searchCorso(idAgente);
                }
            }
            if (corsi != null) {
                splitDati();
            }
        } else {
            getBaseActivity().showAlert(response.descrizione);
        }
    }

    /**
     * Scans in order and returns the first course whose IDSurveyAgente equals the id. It returns
     * null when corsi is null or nothing matches. For example, ids [10, 42] searched with 42 give
     * the second course.
     */
    private TWSurveyFormazioneModel searchCorso(int idSurveyAgente) {
        if (corsi == null) return null;
        for (TWSurveyFormazioneModel m : corsi) {
            if (m.IDSurveyAgente == idSurveyAgente) return m;
        }
        return null;
    }

    @Override
    protected Fragment getDetailFragment(int position) {
        return null;
    }

    private void splitDati() {
        ArrayList<TWSurveyFormazioneModel> corsiIscrittoAutoappredimento = new ArrayList<>();
        ArrayList<TWSurveyFormazioneModel> corsiNonIscrittoAutoappredimento = new ArrayList<>();

        ArrayList<TWSurveyFormazioneModel> corsiIscrittoTutor = new ArrayList<>();
        ArrayList<TWSurveyFormazioneModel> corsiNonIscrittoTutor = new ArrayList<>();


        // Each course goes into one of four buckets, by enrollment and by whether
        // IdAgenteMeetingTipo equals CODE_MEETING_TUTOR (3). Any other meeting type counts as
        // self-study.
        for (TWSurveyFormazioneModel corso : corsi) {
            if (corso.IsIscritto) {
                if(corso.IdAgenteMeetingTipo == CODE_MEETING_TUTOR) corsiIscrittoTutor.add(corso);
                else corsiIscrittoAutoappredimento.add(corso);
            } else {
                if(corso.IdAgenteMeetingTipo == CODE_MEETING_TUTOR) corsiNonIscrittoTutor.add(corso);
                else corsiNonIscrittoAutoappredimento.add(corso);
            }
        }

        // The shared tab lists are built again from the whole of corsi, so the old rows go
        // first, whether a fetch or a broadcast brought the courses.
        formazioneIscritto.clear();
        formazioneNonIscritto.clear();

        // A header goes in at index 0 only when its group has rows, so an empty group shows no
        // title. One enrolled tutor course and two enrolled self-study courses give five rows:
        // header, course, header, course, course.
        if(!corsiIscrittoTutor.isEmpty())
            corsiIscrittoTutor.add(0, TWSurveyFormazioneModel.newHeader("Corsi con insegnante online"));

        if (!corsiIscrittoAutoappredimento.isEmpty())
            corsiIscrittoAutoappredimento.add(0, TWSurveyFormazioneModel.newHeader("Corsi in autoapprendimento"));

        if(!corsiNonIscrittoTutor.isEmpty())
            corsiNonIscrittoTutor.add(0, TWSurveyFormazioneModel.newHeader("Corsi con insegnante online"));

        if (!corsiNonIscrittoAutoappredimento.isEmpty())
            corsiNonIscrittoAutoappredimento.add(0, TWSurveyFormazioneModel.newHeader("Corsi in autoapprendimento"));

        formazioneIscritto.addAll(corsiIscrittoTutor);
        formazioneIscritto.addAll(corsiIscrittoAutoappredimento);

        formazioneNonIscritto.addAll(corsiNonIscrittoTutor);
        formazioneNonIscritto.addAll(corsiNonIscrittoAutoappredimento);

        mFormazioniIscritto.setItems(formazioneIscritto);
        mFormazioniNonIscritto.setItems(formazioneNonIscritto);
        if (getArguments() != null) {
            // getString gives null for a missing key and instanceof is false for null, so equals
            // runs only on a present string. This runs on every splitDati, broadcasts included, so
            // the available tab is selected again each time.
            if (getArguments().getString("deepLinkId") instanceof String && getArguments().getString("deepLinkId").equals("/disponibili")) {
                mViewPager.setCurrentItem(1);
            }
        }
    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // reloadData is only written to the log below.
            reloadData = intent.getBooleanExtra(BROADCAST_RELOAD, false);
            // The edited course that replaces the entry in corsi with the same IDSurvey.
            model = (TWSurveyFormazioneModel) intent.getSerializableExtra(OVERWRITEMODEL);

            try {
                // The loop stops right after the swap, so the iterator is never advanced past the
                // removal. The replacement is appended at the end, so it moves to the end of its
                // group: courses A, B, C of one group with A replaced become B, C, A.
                for (TWSurveyFormazioneModel m : corsi) {
                    if (model.IDSurvey == m.IDSurvey) {
                        corsi.remove(m);
                        corsi.add(model);
                        break;
                    }
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }

            Log.d("BroadcastReceiver", "reload: " + reloadData);
            splitDati();
        }
    };
}
