/*
 * Implements the availability-request operations with empty bodies, sending no request. None of
 * the three methods calls the callback it receives, so a caller waiting on the callback never gets
 * a response.
 */
package it.daldelin.worker.viewmodels.rdc;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRdc;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRichiesteDisponibilitaSaveModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRichiesteDisponibilitaModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class RdcViewModelMock extends BaseRdcViewModel {
    public RdcViewModelMock(Context context) {
        super(context);
    }

    /**
     * Returns at once; callbacks is never invoked.
     */
    @Override
    public void fetchData(ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel> callbacks) {

    }

    @Override
    public void fetchDataDettaglio(TWRichiestaRdc inputModel, ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel> callbacks) {

    }

    @Override
    public void setStatoRichiesta(TWRichiestaRichiesteDisponibilitaSaveModel inputModel, ViewModelCallbacks<TWRispostaBaseModel> callbacks) {

    }
}
