/*
 * Loads the comuni, province and nazioni lookup lists and submits new-user registrations through
 * TrenkPlusClient. Each public method stores its callback in a field and starts a request labelled
 * with a tag constant. Success and error responses both come back through notify, which routes
 * them by tag to a handler. The list handlers turn the payload into the typed model, cache a
 * non-empty successful list and its version in the data manager, and fall back to the cached list
 * when the response carries none. They then call the stored callback.
 */
package it.daldelin.worker.viewmodels.form;

import android.content.Context;
import android.support.annotation.NonNull;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.ComuneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaComuniModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRegistraNuovoUtenteModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaComuniModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNazioniModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaProvinceModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRegistraNuovoUtenteModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.registrazione.FormModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FormViewModel extends BaseViewModel {

    /**
     * notify tells responses apart by these values alone, so each request kind needs its own
     * number.
     */
    private static final int TAG_GET_COMUNI   = 107;
    private static final int TAG_GET_NAZIONI  = 108;
    private static final int TAG_GET_PROVINCE = 109;
    private static final int TAG_REGISTRAZIONE= 110;

    /**
     * getComuni stores the DataSourceType ordinal in the client's context values under this key,
     * and handleResponseComuni reads it back.
     */
    private static final String KEY_SOURCE = "source";

    public FormViewModel(Context context) {
        super(context);
    }

    /**
     * There is one callback slot per request kind. A second request of the same kind made before
     * the first reply replaces the callback, so both replies reach the newer one.
     */
    private ViewModelCallbacks<TWRispostaComuniModel> callbackComuni;
    private ViewModelCallbacks<TWRispostaNazioniModel> callbackNazioni;
    private ViewModelCallbacks<TWRispostaProvinceModel> callbackProvince;
    private ViewModelCallbacks<TWRispostaRegistraNuovoUtenteModel> callbackRegistration;

    public void saveRegistration(TWRichiestaRegistraNuovoUtenteModel regNew, ViewModelCallbacks<TWRispostaRegistraNuovoUtenteModel> callback) {
        this.callbackRegistration = callback;
        // showAlerts stays false until notify handles the TAG_REGISTRAZIONE response and sets it
        // back to true.
        this.showAlerts = false;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_REGISTRAZIONE)
                .request(TrenkPlusAPI.registraNuovoUtente(regNew));
    }

    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        notify(response);
    }

    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        notify(response);
    }

    /**
     * Success and error responses are handled the same way; the typed model's own error state
     * tells them apart. A tag not listed here is ignored.
     */
    void notify(TrenkPlusClient.Response response) {
        switch (response.tag) {
            case TAG_GET_COMUNI:
                handleResponseComuni(response);
                break;
            case TAG_GET_NAZIONI:
                handleResponseNazioni(response);
                break;
            case TAG_GET_PROVINCE:
                handleResponseProvince(response);
                break;
            case TAG_REGISTRAZIONE:
                // A payload that is not already the registration model is wrapped by the
                // constructor that takes a base response, so the callback always receives the
                // typed model, error or not.
                TWRispostaRegistraNuovoUtenteModel result =
                        response.response instanceof TWRispostaRegistraNuovoUtenteModel
                                ? (TWRispostaRegistraNuovoUtenteModel) response.response : new TWRispostaRegistraNuovoUtenteModel(response.response);

                if (callbackRegistration != null)
                    callbackRegistration.onResponse(result);

                this.showAlerts = true;
                break;
        }
    }

    public void getComuni(FormModel.DataSourceType sourceType, ViewModelCallbacks<TWRispostaComuniModel> callback) {
        this.callbackComuni = callback;

        // Richiedi la lista dei comuni
        TWRichiestaComuniModel requestComuni = new TWRichiestaComuniModel();
        // The locally stored version is sent with the request.
        requestComuni.Versione = getDataManager().getSettingVersioneComuni();

        Hashtable<String, String> contextValues = new Hashtable<>();
        // The source type travels as its ordinal string. For example, ordinal 1 is sent as "1" and
        // read back as values()[1]. This relies on the enum order being unchanged between request
        // and response.
        contextValues.put(KEY_SOURCE, String.valueOf(sourceType.ordinal()));

        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_COMUNI, contextValues)
                .request(TrenkPlusAPI.getComuni(requestComuni));
    }

    void handleResponseComuni(@NonNull TrenkPlusClient.Response response) {
        String sourceTypeString = null;
        if (response.contextValues != null) {
            sourceTypeString = response.contextValues.get(KEY_SOURCE);
        }

        FormModel.DataSourceType sourceType;
        if (sourceTypeString != null) {
            // parseInt and the array index assume the value was written by getComuni; a
            // non-numeric or out-of-range string would throw here.
            int index = Integer.parseInt(sourceTypeString);
            FormModel.DataSourceType[] values = FormModel.DataSourceType.values();
            sourceType = values[index];
        } else {
            // With no context values or no key, the handler defaults to Comuni, which keeps only
            // entries with ISComune > 0.
            sourceType = FormModel.DataSourceType.Comuni;
        }

        // Crea il modello
        TWRispostaComuniModel responseComuni =
                response.response instanceof TWRispostaComuniModel ?
                        (TWRispostaComuniModel) response.response :
                        new TWRispostaComuniModel(response.response);

        // Salva la lista
        if (responseComuni.isOk() && responseComuni.Comuni != null && !responseComuni.Comuni.isEmpty()) {
            // --> Salva versione
            getDataManager().saveSettingVersioneComuni(responseComuni.Versione);

            // --> Salva
            getDataManager().saveComuni(responseComuni.Comuni);
        }

        // Recupera gli elementi delle istanze
        if (responseComuni.Comuni == null) {
            // Only a null list falls back to the cache. An empty non-null list from the server is
            // neither saved nor replaced, so the caller receives it empty. errore is cleared only
            // when the cache produced a list, so a cached fallback is reported as success.
            responseComuni.Comuni = getDataManager().getComuni();

            if (responseComuni.Comuni != null) {
                responseComuni.errore = 0;
            }
        }

        // Applica il filtro
        responseComuni.Comuni = filter(responseComuni.Comuni, sourceType);

        // Chiama la callback
        if (callbackComuni != null)
            callbackComuni.onResponse(responseComuni);
    }

    /**
     * A null list is returned as null. Other source types pass through unchanged. For example,
     * entries with ISComune 1, 0 and 2 filtered as Comuni keep the first and third.
     */
    List<ComuneModel> filter(List<ComuneModel> comuni, FormModel.DataSourceType sourceType) {
        if (comuni != null) {
            switch (sourceType) {
                case Comuni:
                case ComuniNoCap:
                case ComuniNoCapDistinct:
                    // Filtra i comuni
                    comuni = filterComuni(comuni);
                    break;

                case ComuniNascita:
                    // Filtra i comuni
                    comuni = filterComuniNascita(comuni);
                    break;

                default:
                    break;
            }
        }

        return comuni;
    }

    /**
     * The caller's list is not modified; matching entries are copied into a new list in their
     * original order.
     */
    List<ComuneModel> filterComuni(@NonNull List<ComuneModel> comuni) {
        List<ComuneModel> comuniFilter = new ArrayList<>();
        for (ComuneModel c : comuni)
            if (c.ISComune > 0)
                comuniFilter.add(c);

        return comuniFilter;
    }

    /**
     * Keeps only entries with ISComuneNascita > 0, ignoring ISComune, so a place can appear here
     * without appearing in the Comuni lists.
     */
    List<ComuneModel> filterComuniNascita(@NonNull List<ComuneModel> comuni) {
        List<ComuneModel> comuniFilter = new ArrayList<>();
        for (ComuneModel c : comuni)
            if (c.ISComuneNascita > 0)
                comuniFilter.add(c);

        return comuniFilter;
    }

    public void getProvince(ViewModelCallbacks<TWRispostaProvinceModel> callback) {
        this.callbackProvince = callback;

        // Richiedi la lista delle province
        TWRichiestaComuniModel requestProvince = new TWRichiestaComuniModel();
        // Province requests reuse TWRichiestaComuniModel, carrying only the stored province
        // version.
        requestProvince.Versione = getDataManager().getSettingVersioneProvince();

        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_PROVINCE)
                .request(TrenkPlusAPI.getProvince(requestProvince));
    }

    void handleResponseProvince(@NonNull TrenkPlusClient.Response response) {
        // Crea il modello
        TWRispostaProvinceModel responseProvince =
                response.response instanceof TWRispostaProvinceModel ?
                        (TWRispostaProvinceModel) response.response :
                        new TWRispostaProvinceModel(response.response);

        // Salva la lista
        if (responseProvince.isOk() && responseProvince.Province != null && !responseProvince.Province.isEmpty()) {
            // --> Salva versione
            getDataManager().saveSettingVersioneProvince(responseProvince.Versione);

            // --> Salva
            getDataManager().saveProvince(responseProvince.Province);
        }

        // Recupera gli elementi delle istanze
        if (responseProvince.Province == null) {
            // Same fallback rule as for comuni: a null list is replaced from the cache and errore
            // is cleared only when the cache had one. No filter is applied to province.
            responseProvince.Province = getDataManager().getProvince();

            if (responseProvince.Province != null) {
                responseProvince.errore = 0;
            }
        }

        // Chiama la callback
        if (callbackProvince != null)
            callbackProvince.onResponse(responseProvince);
    }

    public void getNazioni(ViewModelCallbacks<TWRispostaNazioniModel> callback) {
        this.callbackNazioni = callback;

        // Richiedi la lista delle nazioni
        TWRichiestaComuniModel requestNazioni = new TWRichiestaComuniModel();
        // The nazioni request carries the stored nazioni version in the comuni request model.
        requestNazioni.Versione = getDataManager().getSettingVersioneNazioni();

        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_NAZIONI)
                .request(TrenkPlusAPI.getNazioni(requestNazioni));
    }

    void handleResponseNazioni(@NonNull TrenkPlusClient.Response response) {
        // Crea il modello
        TWRispostaNazioniModel responseNazioni =
                response.response instanceof TWRispostaNazioniModel ?
                        (TWRispostaNazioniModel) response.response :
                        new TWRispostaNazioniModel(response.response);

        // Salva la lista
        if (responseNazioni.isOk() && responseNazioni.Nazioni != null && !responseNazioni.Nazioni.isEmpty()) {
            // --> Salva versione
            getDataManager().saveSettingVersioneNazioni(responseNazioni.Versione);

            // --> Salva
            getDataManager().saveNazioni(responseNazioni.Nazioni);
        }

        // Recupera gli elementi delle istanze
        if (responseNazioni.Nazioni == null) {
            // A null list is refilled from the cache, and the response is reported as successful
            // only when the cache returns one. Nazioni are never filtered.
            responseNazioni.Nazioni = getDataManager().getNazioni();

            if (responseNazioni.Nazioni != null) {
                responseNazioni.errore = 0;
            }
        }

        // Chiama la callback
        if (callbackNazioni != null)
            callbackNazioni.onResponse(responseNazioni);
    }
}
