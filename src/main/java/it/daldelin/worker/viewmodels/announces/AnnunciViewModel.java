/*
 * Loads job announcements, a single announcement's detail and company sectors, and submits
 * applications, all through TrenkPlusClient requests. Each fetch stores its callback in a field
 * for that request kind and sends the request under its own tag. The response handlers then pick
 * the field by tag. Successes are delivered as the typed model, and failures are wrapped into a
 * new model of the same type, so a caller gets one callback either way.
 */
package it.daldelin.worker.viewmodels.announces;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnunciModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnuncioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaCandidaturaAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnunciModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioCandidaturaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSettoriAziendaModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

/**
 * Async access to online data source
 */

public class AnnunciViewModel extends BaseAnnunciViewModel implements TrenkPlusClient.Handler {

    /**
     * There is one field per request kind, and a repeated request of the same kind replaces the
     * earlier callback, so only the latest caller is notified.
     */
    private ViewModelCallbacks<TWRispostaAnnunciModel> callbacks;
    private ViewModelCallbacks<TWRispostaAnnuncioModel> callbacksDettaglio;
    private ViewModelCallbacks<TWRispostaSettoriAziendaModel> callbacksSettori;
    private ViewModelCallbacks<TWRispostaAnnuncioCandidaturaModel> callbacksCandidatura;

    public AnnunciViewModel(Context context) {
        super(context);
    }

    @Override
    public void fetchSectors(ViewModelCallbacks<TWRispostaSettoriAziendaModel> callbacks) {
        this.callbacksSettori = callbacks;
        final TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_SECTORS);
        client.request(TrenkPlusAPI.getAnnunciSettori());
    }

    @Override
    public void fetchData(TWRichiestaAnnunciModel inputModel, ViewModelCallbacks<TWRispostaAnnunciModel> callbacks) {
        this.callbacks = callbacks;
        // inputModel must be non-null, and any page size the caller set is overwritten with 50.
        inputModel.take = 50;
        final TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_GET);
        client.request(TrenkPlusAPI.getAnnunci(inputModel));
    }

    @Override
    public void fetchDataDettaglio(TWRichiestaAnnuncioModel inputModel, ViewModelCallbacks<TWRispostaAnnuncioModel> callbacks) {
        this.callbacksDettaglio = callbacks;
        // Always set to true for detail requests, whatever the caller passed.
        inputModel.UpdateInfoClick = true;
        final TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_DETAIL);
        client.request(TrenkPlusAPI.getAnnuncio(inputModel));
    }

    @Override
    public void addCandidatura(TWRichiestaCandidaturaAnnuncioModel inputModel, ViewModelCallbacks<TWRispostaAnnuncioCandidaturaModel> callbacks) {
        this.callbacksCandidatura = callbacks;
        final TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_SAVE);
        client.request(TrenkPlusAPI.candidaturaAnnuncio(inputModel));
    }

    /**
     * For the three fetch tags, a response of the wrong type, or one with no callback set, is
     * dropped without notice; the TAG_SAVE branch checks only the callback.
     */
    @Override
    public void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {

        if (response.tag == TAG_GET &&
                null != callbacks &&
                response.response instanceof TWRispostaAnnunciModel) {

            // Notify subscribers
            callbacks.onResponse((TWRispostaAnnunciModel) response.response);
        } else if (response.tag == TAG_GET_DETAIL &&
                null != callbacksDettaglio &&
                response.response instanceof TWRispostaAnnuncioModel) {
            callbacksDettaglio.onResponse((TWRispostaAnnuncioModel) response.response);
        } else if (response.tag == TAG_GET_SECTORS &&
                null != callbacksSettori &&
                response.response instanceof TWRispostaSettoriAziendaModel) {
            callbacksSettori.onResponse((TWRispostaSettoriAziendaModel) response.response);
        } else if (response.tag == TAG_SAVE && null != callbacksCandidatura) {

            callbacksCandidatura.onResponse((TWRispostaAnnuncioCandidaturaModel) response.response);
        }
    }

    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        // The base hook is empty, and the base class has already reported and alerted before this
        // runs.
        super.onTrenkPlusResponseError(response);

        if (response.tag == TAG_GET &&
                null != callbacks) {
            // The raw response is passed to the model's constructor so the caller receives the
            // expected type even on failure.
            callbacks.onResponse(new TWRispostaAnnunciModel(response.response));
        } else if (response.tag == TAG_GET_DETAIL &&
                null != callbacksDettaglio) {
            callbacksDettaglio.onResponse(new TWRispostaAnnuncioModel(response.response));
        } else if (response.tag == TAG_GET_SECTORS &&
                null != callbacksSettori) {
            callbacksSettori.onResponse(new TWRispostaSettoriAziendaModel(response.response));
        } else if (response.tag == TAG_SAVE && null != callbacksCandidatura) {

            callbacksCandidatura.onResponse(new TWRispostaAnnuncioCandidaturaModel(response.response));
        }
    }
}
