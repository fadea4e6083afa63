/*
 * Sends a timbratura request to the TrenkPlus backend and hands the reply to the callback stored
 * by saveData. Success and error replies both reach that callback unchanged, so callers tell them
 * apart by the reply's contents.
 */
package it.daldelin.worker.viewmodels.timbratore;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaTimbraCartellinoModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class TimbratoreViewModel extends BaseTimbratoreViewModel {
    private ViewModelCallbacks<TWRispostaBaseModel> callbacks;

    public TimbratoreViewModel(Context context){
        super(context);
    }

    @Override
    public void saveData(TWRichiestaTimbraCartellinoModel richiesta, ViewModelCallbacks<TWRispostaBaseModel> callbacks) {
        // One field holds the callback, so a second saveData call before the first reply replaces
        // it.
        this.callbacks = callbacks;

        // Tag 5 is not checked by the handlers below, since this class sends only one kind of
        // request.
        TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, 5);
        client.request(TrenkPlusAPI.dipendenteTimbraCartellino(richiesta));
    }

    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseSuccess(response);

        if(callbacks!=null)
            callbacks.onResponse(response.response);
    }

    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseError(response);

        if(callbacks!=null)
            callbacks.onResponse(response.response);
    }
}
