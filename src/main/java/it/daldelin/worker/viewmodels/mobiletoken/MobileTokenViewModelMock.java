/*
 * Answers the mobile-token contract locally, without any server request, and can be used wherever
 * a BaseMobileTokenViewModel is expected. The methods that respond call their callback
 * synchronously and write no settings, so the stored mobile-token state never changes here.
 */
package it.daldelin.worker.viewmodels.mobiletoken;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPAttivazioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPCheckCodiceAttivazioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaOTPAttivazioneModel;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class MobileTokenViewModelMock extends BaseMobileTokenViewModel
{

    public MobileTokenViewModelMock(Context context)
    {
        super(context);
    }

    /**
     * Same local comparison as the network version: errore 0 when the password matches the stored
     * setting password, 1 otherwise.
     */
    @Override
    public void controllaPassword(String password, ViewModelCallbacks<TWRispostaBaseModel> callbacks) {
        TWRispostaBaseModel response = new TWRispostaBaseModel();
        if (password.equals(DataManager.get(contextBaseViewModel).getSettingPassword())) {
            response.errore = 0;
            response.descrizione = "Password Corretta";
            callbacks.onResponse(response);
        } else {
            response.errore = 1;
            response.descrizione = "Password Errata";
            callbacks.onResponse(response);
        }
    }

    @Override
    public void richiediCodiceDiAttivazione(ViewModelCallbacks<TWRispostaBaseModel> callback)
    {
        // TODO  implementare!!
    }

    /**
     * Only descrizione tells the outcomes apart, and the code is not remembered or saved.
     * CodiceAttivazione must be non-null, since equals is called on it.
     */
    @Override
    public void checkCodiceDiAttivazione(TWRichiestaOTPCheckCodiceAttivazioneModel inputModel, ViewModelCallbacks<TWRispostaBaseModel> callback)
    {
        final TWRispostaBaseModel response = new TWRispostaBaseModel();

        // risposta positiva se codice = 0000
        if(inputModel.CodiceAttivazione.equals("0000")){
            response.descrizione = "codice ok";
        }
        else
        {
            response.descrizione = "codice errato";
        }
        callback.onResponse(response);
    }
    /**
     * Always answers "codice ok" with a response built from a fresh TWRispostaBaseModel; the input
     * model is ignored and no user token, PIN or state is stored.
     */
    @Override
    public void attivaServizio(TWRichiestaOTPAttivazioneModel inputModel, ViewModelCallbacks<TWRispostaOTPAttivazioneModel> callback)
    {
        final TWRispostaOTPAttivazioneModel response = new TWRispostaOTPAttivazioneModel(new TWRispostaBaseModel());

        response.descrizione = "codice ok";
        callback.onResponse(response);
    }

}
