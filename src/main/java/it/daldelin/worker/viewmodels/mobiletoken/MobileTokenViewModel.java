/*
 * Runs the mobile-token activation flow against the TrenkPlus server and records its progress in
 * DataManager settings. Each public step stores its callback in a field, then starts a
 * TrenkPlusClient request marked with that step's tag. The overridden response hooks match the
 * tag, persist state on success, and pass the result to the stored callback. The activation step
 * saves the code remembered by the check step, so check is expected to run first on the same
 * instance; otherwise the empty string is saved.
 */
package it.daldelin.worker.viewmodels.mobiletoken;

import android.content.Context;
import android.text.TextUtils;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPAttivazioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPCheckCodiceAttivazioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaOTPAttivazioneModel;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

import java.util.Dictionary;
import java.util.Hashtable;

public class MobileTokenViewModel extends BaseMobileTokenViewModel
{
    /**
     * Together with the inherited TAG_ATTIVA_SERVIZIO (3), these identify which pending request a
     * response answers.
     */
    private static final int TAG_RICHIEDI_CODICE_ATTIVAZIONE = 0;
    private static final int TAG_CHECK_CODICE_ATTIVAZIONE = 1;

    /**
     * Each is held until its response arrives; a second call for the same step before then
     * overwrites it, so only the latest caller is notified.
     */
    private ViewModelCallbacks<TWRispostaBaseModel>             callbackRichiediCodiceDiAttivazione;
    private ViewModelCallbacks<TWRispostaBaseModel>             callbackCheckCodiceDiAttivazione;
    private ViewModelCallbacks<TWRispostaOTPAttivazioneModel>   callbackAttivaServizio;


    private final DataManager dataManager;
    /**
     * Code from the last check request that carried a non-empty code; written to settings on check
     * success and again after activation.
     */
    private String codiceAttivazione = "";

    public MobileTokenViewModel(Context context)
    {
        super(context);
        this.dataManager = DataManager.get(contextBaseViewModel);
    }

    /**
     * Compares locally with the stored setting password, without any request, and calls back
     * synchronously: errore 0 on a match, 1 otherwise. The password must be non-null, since equals
     * is called on it.
     */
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

    public void richiediCodiceDiAttivazione(ViewModelCallbacks<TWRispostaBaseModel> callback)
    {
        this.callbackRichiediCodiceDiAttivazione = callback;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_RICHIEDI_CODICE_ATTIVAZIONE).request(TrenkPlusAPI.dipendenteOTPRichiediServizio());
    }
    public void checkCodiceDiAttivazione(TWRichiestaOTPCheckCodiceAttivazioneModel inputModel, ViewModelCallbacks<TWRispostaBaseModel> callback)
    {
        this.callbackCheckCodiceDiAttivazione = callback;
        // A null or empty code keeps the previously remembered one; for example, a retry with ""
        // after "1234" still saves "1234" on success.
        if(!TextUtils.isEmpty(inputModel.CodiceAttivazione)) {this.codiceAttivazione = inputModel.CodiceAttivazione;}
        new TrenkPlusClient(contextBaseViewModel, this, TAG_CHECK_CODICE_ATTIVAZIONE).request(TrenkPlusAPI.dipendenteOTPCheckCodiceAttivazione(inputModel));
    }
    public void attivaServizio(TWRichiestaOTPAttivazioneModel inputModel, ViewModelCallbacks<TWRispostaOTPAttivazioneModel> callback)
    {
        this.callbackAttivaServizio = callback;

        // Il PIN utente viaggia nei contextValues con questa chiave e viene salvato alla risposta
        Dictionary<String, String> contextValues = new Hashtable<>();
        contextValues.put("PINEnc", inputModel.Pin);

        // The contextValues travel with the client and come back as response.contextValues, so the
        // success handler can save the PIN without keeping it in a field. Hashtable rejects null
        // values, so inputModel.Pin must be non-null.
        new TrenkPlusClient(contextBaseViewModel, this, TAG_ATTIVA_SERVIZIO, contextValues).request(TrenkPlusAPI.dipendenteOTPAttivaServizio(inputModel));
    }

    // Override of base callbacks

    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {

        // The base handling runs for every response before any routing by tag.
        super.onTrenkPlusResponseSuccess(response);

        // Only ok responses are routed; otherwise no stored callback is called from this hook.
        if (response.isOk())
        {
            if(response.tag == TAG_RICHIEDI_CODICE_ATTIVAZIONE)
            {
                // Each successful step raises the stored mobile-token state: 2 after the code
                // request, 3 after a check, 4 after activation.
                dataManager.saveSettingStatoMobileToken(2);
                callbackRichiediCodiceDiAttivazione.onResponse(response.response);
            }
            else if(response.tag == TAG_CHECK_CODICE_ATTIVAZIONE)
            {
                // The state moves to 3 only when a code was remembered, so a check that never
                // supplied one is passed to the callback but leaves the stored state as it was.
                if(!TextUtils.isEmpty(this.codiceAttivazione)){
                    dataManager.saveSettingMobileTokenCodiceAttivazione(this.codiceAttivazione);
                    dataManager.saveSettingStatoMobileToken(3);
                }
                callbackCheckCodiceDiAttivazione.onResponse(response.response);
            }
            else if(response.tag == TAG_ATTIVA_SERVIZIO)
            {
                // The cast depends on the activation request returning a
                // TWRispostaOTPAttivazioneModel body.
                TWRispostaOTPAttivazioneModel rispostaAttivazione = (TWRispostaOTPAttivazioneModel) response.response;
                dataManager.saveSettingUserToken(rispostaAttivazione.UserToken);
                dataManager.saveSettingMobileTokenCodiceAttivazione(this.codiceAttivazione);
                dataManager.saveSettingStatoMobileToken(4);

                // Salvo il PIN utente passato nei contextValues della richiesta
                dataManager.saveSettingPINEnc(response.contextValues.get("PINEnc"));

                callbackAttivaServizio.onResponse(rispostaAttivazione);
            }
        }
    }

    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {

        // Each error is rebuilt from response.response into the model type the step's callback
        // expects, so callers get the same type as on success.
        if(response.tag == TAG_RICHIEDI_CODICE_ATTIVAZIONE) {
            callbackRichiediCodiceDiAttivazione.onResponse(new TWRispostaBaseModel(response.response));
        }
        else if(response.tag == TAG_CHECK_CODICE_ATTIVAZIONE)
        {
            callbackCheckCodiceDiAttivazione.onResponse(new TWRispostaBaseModel(response.response));
        }
        else if(response.tag == TAG_ATTIVA_SERVIZIO)
        {
            callbackAttivaServizio.onResponse(new TWRispostaOTPAttivazioneModel(response.response));
        }
    }
}
