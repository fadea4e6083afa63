/*
 * Shows a single notification and lets the user answer it when it is a pending request. The
 * notification comes from the ARG_MODEL argument, or is fetched by an id taken from a deep link or
 * from ARG_DETAIL_ID. popolate then fills the views, shows the answer buttons and marks the
 * notification read. An answer to an interview goes through MeetingFilialeListActivity and
 * onActivityResult before it is sent, while any other answer is sent at once. After a successful
 * read or answer, the list is told to reload through a local broadcast.
 */
package it.daldelin.worker.ui.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWNotificaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaColloquioRispostaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNotificheModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.meeting.MeetingFilialeListActivity;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.notifiche.NotificheViewModel;

/**
 * Shows one notification, from the "detail" argument or fetched by the id of a deep link, and
 * marks it read. A request still waiting for an answer shows Accetta / Rifiuta: an interview
 * (IdColloquio) is answered after MeetingFilialeListActivity, which asks the branch on an
 * acceptance; an availability for a selection (IdCmsAnnunciProfiliCandidati) is saved at once.
 */
public class NotificheDettaglioFragment extends BaseFragment {

    /**
     * Matched in onActivityResult to recognise the answer coming back from the branch screen.
     */
    private static final int REQUEST_FILIALE = 31;
    /**
     * Both answer codes go to the branch screen as an extra and to the server as the answer value.
     */
    private static final int RISPOSTA_ACCETTA = 1;
    private static final int RISPOSTA_RIFIUTA = 2;

    private NotificheViewModel mViewModel;
    private TWNotificaModel mNotifica;
    /**
     * Stays 0 when a model is given or when ARG_DETAIL_ID is missing; only a positive id is
     * fetched.
     */
    private int idNotifica;
    /**
     * Remembers the chosen answer while the branch screen is open, because onActivityResult needs
     * it to build the request.
     */
    private int mRisposta;

    private TextView textTitolo;
    private TextView textData;
    private TextView textMessaggio;
    private LinearLayout buttonsLayout;
    private RelativeLayout bannerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new NotificheViewModel(getActivity());

        // The sources are tried in order: a full model first, then a deep-link id, which arrives
        // as a string and is parsed, then a numeric detail id.
        if (getArguments().getSerializable(ARG_MODEL) instanceof TWNotificaModel) {
            mNotifica = (TWNotificaModel) getArguments().getSerializable(ARG_MODEL);
        } else if (getArguments().getString(ARG_DEEP_LINK_ID) != null) {
            idNotifica = Integer.valueOf(getArguments().getString(ARG_DEEP_LINK_ID));
        } else {
            idNotifica = getArguments().getInt(ARG_DETAIL_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifiche_dettaglio, container, false);
        textTitolo = (TextView) view.findViewById(R.id.text_notifica_titolo);
        textData = (TextView) view.findViewById(R.id.text_notifica_data);
        textMessaggio = (TextView) view.findViewById(R.id.text_notifica_messaggio);
        buttonsLayout = (LinearLayout) view.findViewById(R.id.layout_notifica_buttons);
        bannerLayout = (RelativeLayout) view.findViewById(R.id.banner_layout);

        view.findViewById(R.id.button_notifica_accetta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rispondi(RISPOSTA_ACCETTA);
            }
        });
        view.findViewById(R.id.button_notifica_rifiuta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rispondi(RISPOSTA_RIFIUTA);
            }
        });

        // This runs after the views are bound because popolate writes to them. With no model and
        // no positive id, only an alert is shown.
        if (mNotifica != null) {
            popolate();
        } else if (idNotifica > 0) {
            mViewModel.fetchDetail(idNotifica, detailCallback);
        } else {
            showAlert("Impossibile aprire la notifica");
        }
        return view;
    }

    private final ViewModelCallbacks<TWRispostaNotificheModel> detailCallback = new ViewModelCallbacks<TWRispostaNotificheModel>() {
        @Override
        public void onResponse(TWRispostaNotificheModel response) {
            // isAdded skips a response that arrives after the fragment has been removed. Only the
            // first notification in the returned list is shown.
            if (isAdded()) {
                if (!response.isOk()) {
                    showAlert(response.descrizione);
                } else if (response.Notifiche == null || response.Notifiche.isEmpty()) {
                    showAlert("Notifica non trovata");
                } else {
                    mNotifica = response.Notifiche.get(0);
                    popolate();
                }
            }
        }
    };

    private void popolate() {
        // The progress bar belongs to the hosting activity and may be absent, hence the null
        // check.
        View progressBar = getActivity().findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        textTitolo.setText(mNotifica.DescrizioneTipoNotifica);
        textData.setText(DateUtils.toSmartDateTimeString(mNotifica.DataInserimento));
        textMessaggio.setText(mNotifica.Messaggio);

        // The buttons appear only for a pending request linked to an interview or to a selection.
        // For example, DaRispondere true with both ids at 0 shows no buttons, since rispondi would
        // have nothing to answer.
        if (mNotifica.DaRispondere && (mNotifica.IdColloquio > 0 || mNotifica.IdCmsAnnunciProfiliCandidati > 0)) {
            buttonsLayout.setVisibility(View.VISIBLE);
        }

        // Only unread notifications are reported. readCallback then clears DaLeggere, so a later
        // popolate does not report the same notification again.
        if (mNotifica.DaLeggere) {
            mViewModel.notificaIsRead(mNotifica.IdMessaggio, readCallback);
        }
    }

    private void rispondi(int risposta) {
        mRisposta = risposta;
        // The interview id is checked first, so a notification that carries both ids is answered
        // as an interview.
        if (mNotifica.IdColloquio > 0) {
            Intent intent = new Intent(getActivity(), MeetingFilialeListActivity.class);
            intent.putExtra(MeetingFilialeListActivity.ARG_RESP_FILALE_MEETING, risposta);
            startActivityForResult(intent, REQUEST_FILIALE);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.none);
        } else {
            mViewModel.saveDisponibilitaSelezioneAnnuncio(mNotifica.IdCmsAnnunciProfiliCandidati, risposta, rispostaCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled branch screen or missing data sends nothing and leaves the buttons in place.
        if (requestCode == REQUEST_FILIALE && resultCode == Activity.RESULT_OK && data != null) {
            TWRichiestaColloquioRispostaModel richiesta = new TWRichiestaColloquioRispostaModel();
            richiesta.IdColloquio = mNotifica.IdColloquio;
            richiesta.Risposta = mRisposta;
            // The branch screen returns the branch id only for an acceptance.
            if (mRisposta == RISPOSTA_ACCETTA) {
                // Falls back to 0 when the branch screen returns no id.
                richiesta.IdFiliale = data.getIntExtra(MeetingFilialeListActivity.ARG_ID_FILALE_MEETING, 0);
            }
            mViewModel.rispostaRichiestaColloquio(richiesta, rispostaCallback);
        }
    }

    private final ViewModelCallbacks<TWRispostaBaseModel> readCallback = new ViewModelCallbacks<TWRispostaBaseModel>() {
        @Override
        public void onResponse(TWRispostaBaseModel response) {
            if (response.isOk()) {
                mNotifica.DaLeggere = false;
                sendReload();
            }
        }
    };

    private final ViewModelCallbacks<TWRispostaBaseModel> rispostaCallback = new ViewModelCallbacks<TWRispostaBaseModel>() {
        @Override
        public void onResponse(TWRispostaBaseModel response) {
            // On success the buttons are hidden, so the same request cannot be answered twice, and
            // a banner confirms that the answer was sent.
            if (isAdded()) {
                if (response.isOk()) {
                    mNotifica.DaRispondere = false;
                    buttonsLayout.setVisibility(View.GONE);
                    ((TextView) bannerLayout.findViewById(R.id.banner_text)).setText("La tua risposta è stata inviata");
                    bannerLayout.setVisibility(View.VISIBLE);
                    sendReload();
                } else {
                    showAlert(response.descrizione);
                }
            }
        }
    };

    private void sendReload() {
        // getContext is null once the fragment is detached, so the reload is skipped then. The
        // action string and the extra key are both BROADCAST_RELOAD.
        if (getContext() != null) {
            Intent intent = new Intent(NotificheListFragment.BROADCAST_RELOAD);
            intent.putExtra(NotificheListFragment.BROADCAST_RELOAD, true);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }
}
