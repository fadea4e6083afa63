/*
 * Shows one training course, received as the "detail" argument, and lets the user enrol, pick a
 * tutor session, open or review the course, take the final test and open the certificate.
 * updateFooter turns the enrolment, tutor-type, completion and session fields into the submit
 * button's label and integer tag, and onClick dispatches on that tag. Enrolment requests go
 * through MeetingViewModel; on success they update the course model, run a caller-supplied
 * Runnable and broadcast "reload_formazione". fetchMeeting loads meetingSetting, which controls
 * the test button and is passed to the course screen.
 */
package it.daldelin.worker.ui.formazione;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Function;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWMeetingSettingModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneModel;
import it.daldelin.trenkpluslib.models.request.TWRIchiestaFormazioneSessioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaFormazioneCorsoIscrizioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaMeetingSettingListaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneIscrizioneCorsoModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseActivity;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.survey.SurveyActivity;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.ui.util.Navigation;
import it.daldelin.worker.ui.util.NavigationManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.meeting.MeetingViewModel;

public class FormazioneDetailFragment extends BaseFragment implements ViewModelCallbacks<TWRispostaMeetingSettingListaModel>, View.OnClickListener {

    /**
     * Request code for the test started by openTest; session selection uses the literal 202
     * instead.
     */
    private static final int REQUEST_CODE_TEST = 1001;

    /**
     * Values stored as tags on buttonSubmit by updateFooter and the enrolment success handlers;
     * onClick reads them back to choose enrol, optional or mandatory session selection, open, or
     * review.
     */
    public static final int TAG_ISCRIVITI = 101;
    public static final int TAG_RIVEDI = 102;
    public static final int TAG_APRI = 103;
    public static final int TAG_ISCRIVITI_SESSIONE_OPZIONALE = 104;
    public static final int TAG_SESSIONE_OBBLIGATORIA = 105;

    /**
     * Certificate button tags; onClick opens the certificate only for TAG_BUTTON_BOTTOM, which
     * updateFooter sets once the course is done.
     */
    private static final int TAG_BUTTON_TOP = 106;
    private static final int TAG_BUTTON_BOTTOM = 107;

    /**
     * IdAgenteMeetingTipo value for tutor-led courses, checked by isTutor and onStart.
     */
    public static final int TIPO_MEETING_TUTOR = 3;

    private MeetingViewModel mViewModel;
    private TWSurveyFormazioneModel formazione;

    /**
     * First entry of the last successful fetch; while it is null the test button stays hidden.
     */
    private TWMeetingSettingModel meetingSetting;

    private Button buttonSubmit;
    private Button buttonCertificate;
    private Button buttonTest;

    /**
     * Points to the same object as formazione after each successful enrolment and travels as the
     * "overwritemodel" extra of the reload broadcast.
     */
    private TWSurveyFormazioneModel overwriteModel;

    /**
     * Copied from the course by updateFooter when a signed certificate exists; openCertificate
     * does nothing while it is null.
     */
    private String idWfStarterAttestatoEnc;

    /**
     * Set by the refresh receiver and consumed in onResume, which then refetches instead of
     * redrawing the footer.
     */
    private boolean needsRefresh = false;

    /**
     * Callback of the fetch in flight; each fetchMeeting replaces it and onPause cancels and
     * clears it.
     */
    private CancellableModelCallback<TWRispostaMeetingSettingListaModel> callback;

    public FormazioneDetailFragment() {
        mViewModel = new MeetingViewModel(getActivity());
    }

    @Override
    public void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);
        p = (ProgressBar) getActivity().findViewById(R.id.progressBar);
        if (p != null) p.setVisibility(View.GONE);

        if (getArguments().containsKey("detail")) {
            formazione = (TWSurveyFormazioneModel) getArguments().getSerializable("detail");
        }

        // Registered for the whole fragment lifetime, up to onDestroy, so a refresh request sent
        // while the fragment is paused is still recorded.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("it.daldelin.worker.ui.formazione.refresh"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_formazione_dettaglio, container, false);

        TextView textTitolo = (TextView) rootView.findViewById(R.id.titolo_detail);
        TextView textTesto = (TextView) rootView.findViewById(R.id.testo_detail);

        textTitolo.setText(formazione.SurveyTipo);
        textTesto.setText(String.format("%s\n\n%s", formazione.Descrizione, formazione.MessaggioAlert));

        buttonSubmit = (Button) rootView.findViewById(R.id.button_submit);
        buttonCertificate = (Button) rootView.findViewById(R.id.button_certificate);
        buttonTest = (Button) rootView.findViewById(R.id.button_test);

        // All three buttons share this listener; onClick separates them by view id, then by tag.
        buttonSubmit.setOnClickListener(this);
        buttonCertificate.setOnClickListener(this);
        buttonTest.setOnClickListener(this);

        return rootView;
    }

    private boolean isTutor() {
        return formazione.IdAgenteMeetingTipo == TIPO_MEETING_TUTOR;
    }

    private boolean isAutoapprendimento() {
        return formazione.IdAgenteMeetingTipo == 10;
    }

    private boolean hasSessionSelected() {
        return formazione.IdAgenteMeeting > 0;
    }

    private boolean hasSessions() {
        return formazione.CalendarioDisponibilita != null && !formazione.CalendarioDisponibilita.isEmpty();
    }

    private boolean isCourseDone() {
        return formazione.IdFirmaDigitaleWFStarterAttestato > 0;
    }

    /**
     * Enrolled tutor course: done gives review, a chosen session (IdAgenteMeeting > 0) gives open,
     * offered sessions give mandatory selection, none hides the button with an alert. Enrolled
     * self-study: done gives review, else open. Not enrolled: a tutor course with sessions gets
     * optional selection, anything else direct enrolment. Example: enrolled, tutor,
     * IdFirmaDigitaleWFStarterAttestato 0, IdAgenteMeeting 7 yields "APRI IL CORSO" with TAG_APRI.
     */
    private void updateFooter() {
        if (formazione.IsIscritto) {
            if (formazione.IdFirmaDigitaleWFStarterAttestato > 0) {
                idWfStarterAttestatoEnc = formazione.IdWFStarterAttestatoEnc;
                // Il corso è stato concluso
                buttonCertificate.setVisibility(View.VISIBLE);
                buttonCertificate.setTag(TAG_BUTTON_BOTTOM);
                ((FormazioneDetailActivity) getActivity()).updateMenu(R.menu.menu_certificato);
            }
            if (isTutor()) {
                // è un tutor
                buttonSubmit.setText("RIVEDI LE SLIDE");
                buttonSubmit.setTag(TAG_RIVEDI);
                if (isCourseDone()) {
                    // corso terminato
                    buttonSubmit.setText("RIVEDI IL CORSO");
                    buttonSubmit.setTag(TAG_RIVEDI);
                } else if (hasSessionSelected()) {
                    // è iscritto alla tutor ma non hai ancora finito il corso
                    buttonSubmit.setText("APRI IL CORSO");
                    buttonSubmit.setTag(TAG_APRI);
                } else if (hasSessions()) {
                    // ha delle sessioni disponibili per selezionare
                    buttonSubmit.setText("SELEZIONA SESSIONE");
                    buttonSubmit.setTag(TAG_SESSIONE_OBBLIGATORIA);
                } else {
                    // non ha sessioni disponibili
                    buttonSubmit.setVisibility(View.GONE);
                    showAlert("Non ci sono sessioni disponibili al momento");
                }
            } else {
                // Non è un tutor
                if (isCourseDone()) {
                    // corso autoapprendimento è stato terminato
                    buttonSubmit.setText("RIVEDI IL CORSO");
                    buttonSubmit.setTag(TAG_RIVEDI);
                } else {
                    // corso autoapprendimento non terminato
                    buttonSubmit.setText("APRI IL CORSO");
                    buttonSubmit.setTag(TAG_APRI);
                }
            }
        } else {
            // Non iscritto al corso
            if (isTutor()) {
                // è un tutor
                if (hasSessions()) {
                    // ha delle sessioni disponibili per selezionare
                    buttonSubmit.setText("ISCRIVITI");
                    buttonSubmit.setTag(TAG_ISCRIVITI_SESSIONE_OPZIONALE);
                } else {
                    // non ha sessioni disponibili quindi puo iscriversi direttamente al corso
                    buttonSubmit.setText("ISCRIVITI");
                    buttonSubmit.setTag(TAG_ISCRIVITI);
                }
            } else {
                // Non è un tutor
                // è un corso autoapprendimento quindi puo iscriversi direttamente al corso
                buttonSubmit.setText("ISCRIVITI");
                buttonSubmit.setTag(TAG_ISCRIVITI);
            }
        }
        // The test button depends on meetingSetting rather than the course, so it is re-evaluated
        // on each footer update.
        updateTestButton();
    }

    private void updateTestButton() {
        buttonTest.setVisibility(meetingSetting != null && meetingSetting.Stato == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * The picker gets the course and the mandatory flag; its choice returns under request code
     * 202.
     */
    private void showSessionFragment(boolean isSelectionMandatory) {
        Intent sessionDialog = new Intent(getActivity(), FormazioneSessionActivity.class);
        sessionDialog.putExtra(FormazioneSessionActivity.ARG_IS_MANDATORY, isSelectionMandatory);
        sessionDialog.putExtra("session", formazione);
        startActivityForResult(sessionDialog, 202);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 202:
                onSessionSelectedResult(resultCode, data);
                break;
            case REQUEST_CODE_TEST:
                onTestResult(resultCode, data);
            default:
                break;
        }
    }

    private void onSessionSelectedResult(int resultCode, Intent data) {
        // Cancelled or data-less results change nothing; a missing "idAgenteMeeting" extra reads
        // as 0.
        if (resultCode == Activity.RESULT_OK && data != null) {
            final Integer idAgentMeeting = data.getIntExtra("idAgenteMeeting", 0);
            // A positive IDSurveyAgente selects the session-attach request keyed by it; otherwise
            // a full course enrolment carries the chosen meeting id.
            if (formazione.IDSurveyAgente > 0) {
                TWRIchiestaFormazioneSessioneModel model = new TWRIchiestaFormazioneSessioneModel();
                model.IdAgenteMeeting = idAgentMeeting;
                model.IdSurveyAgente = formazione.IDSurveyAgente;

                iscrizioneCorsoWithSession(model, new Runnable() {
                    @Override
                    public void run() {
                        buttonSubmit.setText("APRI IL CORSO");
                        buttonSubmit.setTag(TAG_APRI);
                        sendMessageReload();
                    }
                });
            } else {
                iscrizioneCorso(idAgentMeeting, new Runnable() {
                    @Override
                    public void run() {
                        // A meeting id of 0 or less, such as an empty optional choice, leaves the
                        // course enrolled without a session, so the next tap asks for a mandatory
                        // selection.
                        if (idAgentMeeting <= 0) {
                            buttonSubmit.setText("SELEZIONA SESSIONE");
                            buttonSubmit.setTag(TAG_SESSIONE_OBBLIGATORIA);
                        } else {
                            buttonSubmit.setText("APRI IL CORSO");
                            buttonSubmit.setTag(TAG_APRI);
                            // Disabled until onResponse receives at least one meeting setting and
                            // re-enables it.
                            buttonSubmit.setEnabled(false);
                            fetchMeeting();
                        }
                        sendMessageReload();
                    }
                });
            }
        }
    }

    private void onTestResult(int resultCode, Intent data) {
        switch (resultCode) {
            case BaseActivity.RESULT_FAILED:
                // The next tap on the test button opens this returned survey; a missing extra
                // gives -1, which openTest ignores.
                formazione.IdSurveyAgenteValutazione = data.getIntExtra("idSurveyAgente", -1);
                break;
            case Activity.RESULT_OK:
                int idWfStarterAttestato = data.getIntExtra("idWfStarterAttestato", -1);
                // This local shadows the field of the same name, which updateFooter sets from
                // IdWFStarterAttestatoEnc.
                String idWfStarterAttestatoEnc = data.getStringExtra("idWfStarterAttestatoEnc");
                // Updating the local model lets isCourseDone and updateFooter see the finished
                // state without a reload.
                formazione.SurveyCompletata = true;
                formazione.IdFirmaDigitaleWFStarterAttestato = idWfStarterAttestato;
                formazione.IdFirmaDigitaleWFStarterAttestatoEnc = idWfStarterAttestatoEnc;
                formazione.IdWFStarterAttestatoEnc = idWfStarterAttestatoEnc;
                // Corso completato!
                if (idWfStarterAttestato > 0) {
                    NavigationManager.get().navigate(Navigation.toDocumentoActivityWithStarter(getContext(), idWfStarterAttestatoEnc, "Attestato"));
                } else {
                    updateFooter();
                    fetchMeeting();
                }
            default: break;
        }
    }

    /**
     * Enrols in formazione.IDSurvey with the given meeting id, 0 meaning none. On success the
     * returned course replaces formazione, overwriteModel shares it, and successHandler runs; on
     * failure the server description is shown and the handler is skipped. Loading is hidden either
     * way.
     */
    private void iscrizioneCorso(int idAgentMetting, @NonNull final Runnable successHandler) {
        showLoading();
        TWRichiestaFormazioneCorsoIscrizioneModel model = new TWRichiestaFormazioneCorsoIscrizioneModel();
        model.IdAgenteMeeting = idAgentMetting;
        model.IdSurvey = formazione.IDSurvey;
        mViewModel.iscrizioneCorso(model, new ViewModelCallbacks<TWRispostaSurveyFormazioneIscrizioneCorsoModel>() {
            @Override
            public void onResponse(TWRispostaSurveyFormazioneIscrizioneCorsoModel response) {
                hideLoading();
                if (response.isOk()) {
                    formazione = response.Dati.Formazione;
                    overwriteModel = formazione;
                    successHandler.run();
                } else {
                    showAlert(response.descrizione);
                }
            }
        });
    }

    /**
     * The response carries no course, so the local model is patched: overwriteModel is the same
     * object as formazione, so writing IdAgenteMeeting through it changes formazione too.
     */
    private void iscrizioneCorsoWithSession(final TWRIchiestaFormazioneSessioneModel model, @NonNull final Runnable successHandler) {
        showLoading();
        mViewModel.iscrizioneCorsoWithSession(model, new ViewModelCallbacks<TWRispostaBaseModel>() {
            @Override
            public void onResponse(TWRispostaBaseModel response) {
                hideLoading();
                if (response.isOk()) {
                    overwriteModel = formazione;
                    overwriteModel.IdAgenteMeeting = model.IdAgenteMeeting;
                    successHandler.run();
                } else {
                    showAlert(response.descrizione);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches only for tutor courses, and only while no setting has been loaded yet.
        if (meetingSetting == null && formazione != null) {
            if (formazione.IdAgenteMeetingTipo == TIPO_MEETING_TUTOR) {
                fetchMeeting();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a refresh broadcast the meeting is refetched and the footer left as is; otherwise
        // the footer is rebuilt from the current model, including changes made by
        // onActivityResult.
        if (needsRefresh) {
            fetchMeeting();
            needsRefresh = false;
        } else {
            updateFooter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callback != null) {
            callback.cancel();
            callback = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Loads settings for the course's IdAgenteMeeting; the reply reaches onResponse through a new
     * cancellable wrapper that onPause can cancel.
     */
    private void fetchMeeting() {
        showLoading();
        callback = CancellableModelCallback.create(this);
        mViewModel.fetchDataDetail(formazione.IdAgenteMeeting, callback);
    }

    @Override
    public void onResponse(TWRispostaMeetingSettingListaModel response) {
        // Replies that arrive while the fragment is not visible are dropped before any view is
        // touched.
        if (!isVisible()) {
            return;
        }
        hideLoading();
        if (response.isOk()) {
            // Only the first setting is used; an OK reply with null or empty data changes nothing.
            if (response.Dati != null && !response.Dati.isEmpty()) {
                meetingSetting = response.Dati.get(0);
                updateTestButton();
                buttonSubmit.setEnabled(true);
            }
        } else {
            showAlert(response.descrizione);
        }
    }

    @Override
    public void onClick(View v) {
        // Untagged views read as 0, which matches no case; stored tags are boxed Integers, unboxed
        // by the cast.
        int tag = 0;
        if (v.getTag() != null) {
            tag = (int) v.getTag();
        }

        switch (v.getId()) {

            case R.id.button_submit:
                switch (tag) {
                    case TAG_ISCRIVITI:
                        iscrizioneCorso();
                        break;
                    case TAG_ISCRIVITI_SESSIONE_OPZIONALE:
                        showSessionFragment(false);
                        break;
                    case TAG_SESSIONE_OBBLIGATORIA:
                        showSessionFragment(true);
                        break;
                    case TAG_APRI:
                        openCorso(false);
                        break;
                    case TAG_RIVEDI:
                        openCorso(true);
                        break;
                    default: break;
                }

                break;

            case R.id.button_certificate:
                switch (tag) {
                    case TAG_BUTTON_BOTTOM:
                        openCertificate();
                        break;
                }
                break;

            case R.id.button_test:
                openTest();
                break;
        }
    }

    /**
     * After confirmation with "Si" it enrols without a session (meeting id 0), broadcasts the
     * reload and leaves the screen with a back press.
     */
    private void iscrizioneCorso() {
        showAlert("Sei sicuro di voler iscriverti a questo corso?", "Annulla", null, "Si", new Function<DialogInterface, Void>() {
            @Override
            public Void apply(DialogInterface input) {
                iscrizioneCorso(0, new Runnable() {
                    @Override
                    public void run() {
                        sendMessageReload();
                        getBaseActivity().onBackPressed();
                    }
                });

                return null;
            }
        });
    }

    private void openCorso(boolean isRevisione) {
        // isRevisione is true for TAG_RIVEDI and false for TAG_APRI; meetingSetting may still be
        // null here.
        NavigationManager.get().navigate(Navigation.toFormazioneCorsoActivity(getActivity(), formazione, meetingSetting, isRevisione));
    }

    protected void openCertificate() {
        if (idWfStarterAttestatoEnc != null) {
            NavigationManager.get().navigate(Navigation.toDocumentoActivityWithStarter(getContext(), idWfStarterAttestatoEnc, "Attestato"));
        }
    }

    private void openTest() {
        // Needs a positive evaluation survey id; the outcome returns under REQUEST_CODE_TEST.
        if (formazione != null && formazione.IdSurveyAgenteValutazione > 0) {
            startActivityForResult(SurveyActivity.newIntent(getContext(), formazione.IdSurveyAgenteValutazione), REQUEST_CODE_TEST);
        }
    }

    private void sendMessageReload() {
        Log.d("Sender", "Broadcasting Message");
        // This action differs from the refresh action this fragment listens for, so its own
        // receiver is not triggered.
        Intent intent = new Intent("reload_formazione");
        intent.putExtra("reload", true);
        intent.putExtra("overwritemodel", overwriteModel);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Only records the request; the fetch waits for onResume.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "it.daldelin.worker.ui.formazione.refresh".equals(intent.getAction())) {
                needsRefresh = true;
            }
        }
    };
}
