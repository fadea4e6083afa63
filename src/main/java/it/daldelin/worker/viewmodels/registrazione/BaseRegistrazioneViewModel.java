/*
 * Defines the registration view model contract with three asynchronous operations: sending a
 * new-user registration, checking a fiscal code and recovering a password. Each operation reports
 * back through the ViewModelCallbacks instance it is given. The factory method always returns the
 * network-backed RegistrazioneViewModel.
 */
package it.daldelin.worker.viewmodels.registrazione;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRegistraNuovoUtenteModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRegistraNuovoUtenteModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

abstract public class BaseRegistrazioneViewModel extends BaseViewModel {

    /**
     * Request tag that the subclass attaches to registration calls and matches in its response
     * handler, so it must differ from the tags 0 and 1 used for the other two calls.
     */
    final int TAG_SAVE = 3;

    BaseRegistrazioneViewModel(Context context) {
        super(context);
    }

    public static BaseRegistrazioneViewModel newInstance(Context context) {
        return new RegistrazioneViewModel(context);
    }

    public abstract void sendRegistration(TWRichiestaRegistraNuovoUtenteModel richiestaRegistraNuovoUtenteModel, ViewModelCallbacks<TWRispostaRegistraNuovoUtenteModel> nuovoUtenteBaseModelViewModelCallbacks);

    public abstract void checkCodiceFiscale(String codiceFiscale, ViewModelCallbacks<TWRispostaBaseModel> callback);

    public abstract void recuperaPassword(String username, ViewModelCallbacks<TWRispostaBaseModel> callback);

}
