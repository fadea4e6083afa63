/*
 * Calls the TrenkPlus availability-request endpoints and returns each reply to the callback of the
 * request that produced it. Every request method stores its callback in its own field and sends
 * the request with a distinct tag. Success and error replies both pass through the base handling
 * and then into notify. notify picks the callback by tag, so a repeated call with the same tag
 * before the reply arrives replaces the callback.
 */
package it.daldelin.worker.viewmodels.rdc;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRdc;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRichiesteDisponibilitaSaveModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRichiesteDisponibilitaModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class RdcViewModel extends BaseRdcViewModel {
    /**
     * One callback per tag, so list, detail and save replies never reach each other's listener.
     */
    private ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel> callbackRispostaRichiesteDisponibilita;
    private ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel> callbackDettaglioRichiestaDisponibilita;
    private ViewModelCallbacks<TWRispostaBaseModel> callbackRispostaSaveStatoRichiesta;

    public RdcViewModel(Context context) {
        super(context);
    }

    @Override
    public void fetchData(ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel> callbacks) {
        callbackRispostaRichiesteDisponibilita = callbacks;
        // An empty request model is sent, leaving any filters unset.
        TWRichiestaRdc input = new TWRichiestaRdc();
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET).request(TrenkPlusAPI.getRichiesteDisponibilita(input));
    }

    @Override
    public void fetchDataDettaglio(TWRichiestaRdc inputModel, ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel> callbacks) {
        callbackDettaglioRichiestaDisponibilita = callbacks;
        // Same endpoint as fetchData, but with a different tag, so the detail reply goes to the
        // detail callback and not the list one.
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_DETAIL).request(TrenkPlusAPI.getRichiesteDisponibilita(inputModel));
    }

    @Override
    public void setStatoRichiesta(TWRichiestaRichiesteDisponibilitaSaveModel inputModel, ViewModelCallbacks<TWRispostaBaseModel> callbacks) {
        callbackRispostaSaveStatoRichiesta = callbacks;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_SAVE_STATO).request(TrenkPlusAPI.saveRichiesteDisponibilitaRisposta(inputModel));
    }

    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseSuccess(response);
        // Success and error take the same route after the base handling, so callers get one
        // onResponse call either way.
        notify(response);
    }

    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseError(response);
        notify(response);
    }

    /**
     * Dispatches by tag; an unknown tag reaches no callback.
     */
    void notify(TrenkPlusClient.Response response) {
        switch (response.tag) {
            case TAG_GET:
                if (callbackRispostaRichiesteDisponibilita != null) {
                    // A reply of the right type is passed through; any other payload is wrapped so
                    // the callback always receives a TWRispostaRichiesteDisponibilitaModel.
                    callbackRispostaRichiesteDisponibilita.onResponse(response.response instanceof TWRispostaRichiesteDisponibilitaModel ?
                            (TWRispostaRichiesteDisponibilitaModel) response.response :
                            new TWRispostaRichiesteDisponibilitaModel(response.response));
                }
                break;
            case TAG_GET_DETAIL:
                if (callbackDettaglioRichiestaDisponibilita != null) {
                    callbackDettaglioRichiestaDisponibilita.onResponse(response.response instanceof TWRispostaRichiesteDisponibilitaModel ?
                            (TWRispostaRichiesteDisponibilitaModel) response.response :
                            new TWRispostaRichiesteDisponibilitaModel(response.response));
                }
                break;
            // TAG_SAVE_STATO is a final instance field with a constant initializer, which makes it
            // a constant expression that is allowed as a case label.
            case TAG_SAVE_STATO:
                if (callbackRispostaSaveStatoRichiesta != null) {
                    callbackRispostaSaveStatoRichiesta.onResponse(response.response);
                }
                break;
        }
    }
}
