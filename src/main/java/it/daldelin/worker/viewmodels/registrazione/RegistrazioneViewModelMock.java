/*
 * Satisfies the registration contract with three methods that do nothing. No request is sent and
 * the callbacks passed in are never invoked. The base class factory does not return this class.
 */
package it.daldelin.worker.viewmodels.registrazione;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRegistraNuovoUtenteModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRegistraNuovoUtenteModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class RegistrazioneViewModelMock extends BaseRegistrazioneViewModel {

    public RegistrazioneViewModelMock(Context context) {
        super(context);
    }


    @Override
    public void sendRegistration(TWRichiestaRegistraNuovoUtenteModel richiestaRegistraNuovoUtenteModel, ViewModelCallbacks<TWRispostaRegistraNuovoUtenteModel> callback) {
    }

    @Override
    public void checkCodiceFiscale(String codiceFiscale, ViewModelCallbacks<TWRispostaBaseModel> callback) {
    }

    @Override
    public void recuperaPassword(String username, ViewModelCallbacks<TWRispostaBaseModel> callback) {
    }

}
