/*
 * Shows one availability request and lets the user accept or reject it. onCreateView reads the
 * model from the "detail" argument, and setupLayout fills the texts and shows either a banner for
 * a decided state or the accept/reject buttons. Each button opens a confirm dialog. On confirm,
 * rdcSetStato updates the banner at once, notifies the host through CallbackRDC.reloadList, and
 * sends the new state via the view model. The response callback may show a server message, record
 * the accepted state, and open DocumentoActivity for a returned workflow id. onAttach requires the
 * host to implement CallbackRDC.
 */
package it.daldelin.worker.ui.rdc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWRichiestaDisponibilitaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRichiesteDisponibilitaSaveModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSalvaRichiestaDisponibilitaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.BaseFragment;
import it.daldelin.worker.ui.documento.DocumentoActivity;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.rdc.BaseRdcViewModel;

import java.io.Serializable;

public class RichiestaDisponibilitaFragment extends BaseFragment {

    private BaseRdcViewModel mViewModel;
    /**
     * These codes are sent to the server and switched on in setupBannerLayout, which also maps 3
     * to the not-available banner.
     */
    private static final int RDC_STATO_ATTESA     = 0;        // Attesa
    private static final int RDC_STATO_ACCETTATO  = 1;        // Accettato
    private static final int RDC_STATO_RIFIUTATO  = 2;        // Rifiutato

    private TWRichiestaDisponibilitaModel mRDC;
    private RelativeLayout bannerLayout;
    private LinearLayout buttonsLayout;
    private boolean reload = false;
    /**
     * Remembers the state sent, so the response callback can copy it into mRDC.Stato once the
     * server confirms it.
     */
    private int statoInviato;

    CallbackRDC callbackRDC;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rdc_dettaglio, container, false);

        // When the argument is missing or of another type, setupLayout is skipped and the inflated
        // layout is returned unfilled.
        if (getArguments() != null) {
            Serializable object = getArguments().getSerializable("detail");

            if (object instanceof TWRichiestaDisponibilitaModel) {
                mRDC = (TWRichiestaDisponibilitaModel) object;
                setupLayout(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement CallbackRDC fails here, with a message naming the
            // context.
            callbackRDC = (CallbackRDC)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnItemClickedListener");
        }
    }

    /**
     * Click sul bottone Accetta RDC
     */
    private final View.OnClickListener onButtonAccettaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showConfirmDialog(RDC_STATO_ACCETTATO);
        }
    };

    /**
     * Click sul bottone Rifiuta RDC
     */
    private final View.OnClickListener onButtonRifiutaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showConfirmDialog(RDC_STATO_RIFIUTATO);
        }
    };

    /**
     * Click sullo snackbar Annulla
     */
    private View.OnClickListener onSnackbarAnnullaClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sending the waiting state maps to no banner in setupBannerLayout, so the buttons
            // reappear.
            rdcSetStato(RDC_STATO_ATTESA);
        }
    };

    /**
     * Callback rdcSetStato
     */
    private final ViewModelCallbacks<TWRispostaBaseModel> callback = new ViewModelCallbacks<TWRispostaBaseModel>() {
        @Override
        public void onResponse(TWRispostaBaseModel response) {
            // Se il fragment corrente non e' piu' visibile oppure la vista non e' presente, non fare niente
            if (!isVisible() || getView() == null) {
                return;
            }

            // Error -2 replaces the optimistic banner text with the server's description. Other
            // responses that are not save responses change nothing, so the banner set in
            // rdcSetStato stays.
            if ( response.errore == -2 ) {
                TextView bannerText = bannerLayout.findViewById(R.id.banner_text);
                bannerText.setText(response.descrizione);
                showBanner(true);
            } else if ( response instanceof TWRispostaSalvaRichiestaDisponibilitaModel ) {
                TWRispostaSalvaRichiestaDisponibilitaModel r = (TWRispostaSalvaRichiestaDisponibilitaModel) response;
                // A state the server took is kept in the "detail" argument too, so a recreated
                // fragment shows it rather than the buttons.
                if (r.isOk())
                    mRDC.Stato = statoInviato;
                // The signature workflow id wins when both are present; startDocumentoActivity
                // passes each under a different extra key.
                if ( r.IdFirmaDigitaleWorkflowEnc != null && !r.IdFirmaDigitaleWorkflowEnc.isEmpty() ) {
                    startDocumentoActivity(r.IdFirmaDigitaleWorkflowEnc, true);
                } else if ( r.IdWorkflowStarterEnc != null && !r.IdWorkflowStarterEnc.isEmpty() ) {
                    startDocumentoActivity(r.IdWorkflowStarterEnc, false);
                }
                // The banner is shown even when no workflow id came back, so the buttons stay
                // hidden after any save response.
                showBanner(true);
            }
        }
    };

    /**
     * Imposta parametri di layout RDC
     */
    private void setupLayout(View rootView) {

        Button buttonAccetta = rootView.findViewById(R.id.button_rdc_accetta);
        Button buttonRifiuta = rootView.findViewById(R.id.button_rdc_rifiuta);
        TextView textTitolo = rootView.findViewById(R.id.text_rdc_detail_titolo);
        TextView textMessaggio = rootView.findViewById(R.id.text_rdc_detail_messaggio);
        TextView textAzienda = rootView.findViewById(R.id.text_rdc_detail_azienda);
        TextView textLavoratori = rootView.findViewById(R.id.text_rdc_detail_lavoratori);
        TextView textLuogo = rootView.findViewById(R.id.text_rdc_detail_luogo);
        buttonsLayout = rootView.findViewById(R.id.layout_rdc_buttons);
        bannerLayout = rootView.findViewById(R.id.banner_layout);

        // This must run after bannerLayout and buttonsLayout are assigned, because showBanner
        // toggles both.
        setupBannerLayout(mRDC.Stato);

        buttonAccetta.setOnClickListener(onButtonAccettaClick);
        buttonRifiuta.setOnClickListener(onButtonRifiutaClick);
        textTitolo.setText(mRDC.TitoloCampagna);
        textMessaggio.setText(mRDC.TestoNotifica);
        textAzienda.setText(mRDC.RagioneSociale);
        // A number passed straight to setText would be read as a string resource id, so it is
        // turned into text first.
        textLavoratori.setText(String.valueOf(mRDC.NumeroLavoratori));
        textLuogo.setText(mRDC.Luogo);
     }

    /**
     * Imposta stato Rdc
     * @param stato
     */
    private void rdcSetStato(int stato) {
        TWRichiestaRichiesteDisponibilitaSaveModel model = new TWRichiestaRichiesteDisponibilitaSaveModel();
        model.IdAziendaCollaboratoriRichiestaDisponibilita = mRDC.IdAziendaCollaboratoriRichiestaDisponibilita;
        model.Stato = stato;
        // Stored before the request goes out, because the callback reads it to commit the state.
        statoInviato = stato;
        // The banner changes before the server answers. For example, accepting shows the accepted
        // text right away.
        setupBannerLayout(stato);
        // The host's reload flag is raised whether or not the save later succeeds.
        callbackRDC.reloadList();
        mViewModel = BaseRdcViewModel.newInstance(getActivity());
        mViewModel.setStatoRichiesta(model, callback);
    }

    private void showConfirmDialog(final int stato) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_incarichi_title);
        builder.setMessage(R.string.dialog_incarichi_message);
        builder.setPositiveButton(R.string.dialog_button_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Chiama la funzione per impostare stato disponibilita
                rdcSetStato(stato);
                reload = true;
            }
        });

        builder.setNegativeButton(R.string.dialog_button_negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Maps a state to a banner. For example, 2 shows the rejected text and hides the buttons. 0 or
     * any unlisted value leaves textId at 0, so the buttons are shown; this works because Android
     * resource ids are positive.
     */
    private void setupBannerLayout(int scelta ) {
        TextView bannerText = bannerLayout.findViewById(R.id.banner_text);
        int textId = 0;

        switch ( scelta ) {
            case RDC_STATO_ACCETTATO:
                textId = R.string.rdc_accettato;
                break;

            case RDC_STATO_RIFIUTATO:
                textId = R.string.rdc_rifiutato;
                break;

            case 3:
                textId = R.string.rdc_non_disponibile;
                break;
        }

        if ( textId > 0 ) {
            String bannerString = getString(textId);

            bannerText.setText(bannerString);
            showBanner(true);
        } else
            showBanner(false);
     }

    /**
     * Banner and buttons are kept mutually exclusive: exactly one of them is visible.
     */
    private void showBanner(boolean show) {
        if (show) {
            bannerLayout.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void startDocumentoActivity(String idWorkflow, boolean isWorkflowEnc) {
        Intent i = new Intent(getActivity(), DocumentoActivity.class);
        // true sends the id as ARG_ID_WF_ENC, false as ARG_ID_WF_STARTER_ENC.
        i.putExtra(isWorkflowEnc?DocumentoActivity.ARG_ID_WF_ENC:DocumentoActivity.ARG_ID_WF_STARTER_ENC, idWorkflow);
        startActivity(i);
    }

    /**
     * Implemented by RichiestaDisponibilitaActivity; onAttach casts the host context to it.
     */
    interface CallbackRDC {
        void reloadList();
    }
}
