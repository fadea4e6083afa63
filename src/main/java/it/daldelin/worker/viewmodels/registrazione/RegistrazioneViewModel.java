/*
 * Sends the three registration requests through TrenkPlusClient and routes each asynchronous reply
 * back to the callback stored when the request was made. The integer tag given to the client tells
 * the response handlers which operation answered: TAG_SAVE (3) for registration, 1 for the fiscal
 * code check and 0 for password recovery. Callbacks are kept in fields, so a callback must be
 * stored before the request is sent.
 */
package it.daldelin.worker.viewmodels.registrazione;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRegistraNuovoUtenteModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRegistraNuovoUtenteModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class RegistrazioneViewModel extends BaseRegistrazioneViewModel {

    private ViewModelCallbacks<TWRispostaRegistraNuovoUtenteModel> callbacksRegistrazione;
    /**
     * Shared by checkCodiceFiscale and recuperaPassword. Whichever of them ran last decides where
     * both tag 0 and tag 1 replies are delivered.
     */
    private ViewModelCallbacks<TWRispostaBaseModel> callbackBaseModel;

    public RegistrazioneViewModel(Context context) {
        super(context);
    }


    @Override
    public void sendRegistration(TWRichiestaRegistraNuovoUtenteModel richiestaRegistraNuovoUtenteModel, ViewModelCallbacks<TWRispostaRegistraNuovoUtenteModel> callback) {
        callbacksRegistrazione = callback;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_SAVE).request(TrenkPlusAPI.registraNuovoUtente(richiestaRegistraNuovoUtenteModel));
    }

    @Override
    public void checkCodiceFiscale(String codiceFiscale, ViewModelCallbacks<TWRispostaBaseModel> callback) {
        callbackBaseModel = callback;

        new TrenkPlusClient(contextBaseViewModel, this, 1).request(TrenkPlusAPI.checkCodiceFiscale(codiceFiscale));
    }

    @Override
    public void recuperaPassword(String username, ViewModelCallbacks<TWRispostaBaseModel> callback) {
        callbackBaseModel = callback;
        new TrenkPlusClient(contextBaseViewModel, this, 0).request(TrenkPlusAPI.recuperaPassword(username));
    }

    /**
     * A registration reply is delivered only if a callback is stored and the reply has the
     * expected response type; otherwise it is dropped. Replies with tag 0 or 1 are passed on
     * unchanged as the base response model.
     */
    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseSuccess(response);

        if (response.tag == TAG_SAVE) {
            if (callbacksRegistrazione != null && response.response instanceof TWRispostaRegistraNuovoUtenteModel) {
                callbacksRegistrazione.onResponse((TWRispostaRegistraNuovoUtenteModel) response.response);
            }
        } else if (response.tag == 0) {
            callbackBaseModel.onResponse(response.response);
        } else if (response.tag == 1) {
            callbackBaseModel.onResponse(response.response);
        }
    }

    /**
     * Only the fiscal code check (tag 1) forwards its error reply to the caller. Registration and
     * password recovery errors get only the superclass handling.
     */
    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseError(response);

        if (response.tag == 1) {
            callbackBaseModel.onResponse(response.response);
        }
    }

}
