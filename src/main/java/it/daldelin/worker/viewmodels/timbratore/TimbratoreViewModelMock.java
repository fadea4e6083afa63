/*
 * Answers saveData at once with an empty base reply and sends no request, so the timbratura flow
 * can run without a backend.
 */
package it.daldelin.worker.viewmodels.timbratore;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaTimbraCartellinoModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class TimbratoreViewModelMock extends BaseTimbratoreViewModel {

    public TimbratoreViewModelMock(Context context) {
        super(context);
    }

    @Override
    public void saveData(TWRichiestaTimbraCartellinoModel richiesta, ViewModelCallbacks<TWRispostaBaseModel> callbacks) {
        // The callback runs synchronously inside saveData, so callbacks must be non-null.
        callbacks.onResponse(new TWRispostaBaseModel());
    }
}
