/*
 * Serves announcement data from JSON held in string resources instead of the network, parsing it
 * with the shared gson. Each callback runs synchronously before the fetch method returns, and no
 * tag routing or base-class error handling is involved.
 */
package it.daldelin.worker.viewmodels.announces;

import android.content.Context;

import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnunciModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnuncioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaCandidaturaAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnunciModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioCandidaturaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSettoriAziendaModel;
import it.daldelin.worker.R;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

/**
 * Access to mocked data source
 */

public class AnnunciViewModelMock extends BaseAnnunciViewModel {

    public AnnunciViewModelMock(Context context) {
        super(context);
    }

    @Override
    public void fetchSectors(ViewModelCallbacks<TWRispostaSettoriAziendaModel> callbacks) {
        // callbacks must be non-null, as in the other fetch methods here.
        final String json = contextBaseViewModel.getString(R.string.json_annunci_settori);
        final TWRispostaSettoriAziendaModel response = gson.fromJson(json, TWRispostaSettoriAziendaModel.class);
        callbacks.onResponse(response);
    }

    @Override
    public void fetchData(final TWRichiestaAnnunciModel inputModel, final ViewModelCallbacks<TWRispostaAnnunciModel> callbacks) {
        final int jsonId;
        // Chooses the filtered sample only when mansione equals "cuoco" exactly: "cuoco" loads
        // json_annunci_filter, while "Cuoco", a null mansione or a null inputModel load
        // json_annunci, and other filter fields are ignored.
        if (inputModel != null && inputModel.mansione != null && inputModel.mansione.equals("cuoco")) {
            jsonId = R.string.json_annunci_filter;
        } else {
            jsonId = R.string.json_annunci;
        }

        final String json = contextBaseViewModel.getResources().getString(jsonId);
        final TWRispostaAnnunciModel response = gson.fromJson(json, TWRispostaAnnunciModel.class);
        callbacks.onResponse(response);
    }

    @Override
    public void fetchDataDettaglio(TWRichiestaAnnuncioModel inputModel, ViewModelCallbacks<TWRispostaAnnuncioModel> callbacks) {

        // The request's contents are ignored, so every detail request gets the same announcement.
        final String json = contextBaseViewModel.getResources().getString(R.string.json_annuncio);
        final TWRispostaAnnuncioModel response = gson.fromJson(json, TWRispostaAnnuncioModel.class);
        callbacks.onResponse(response);
    }

    /**
     * Sends nothing and does not invoke callbacks, so a caller waiting for this response gets
     * none.
     */
    @Override
    public void addCandidatura(TWRichiestaCandidaturaAnnuncioModel inputModel, ViewModelCallbacks<TWRispostaAnnuncioCandidaturaModel> callbacks) {
        //per il mock non chiamo il web service
    }
}
