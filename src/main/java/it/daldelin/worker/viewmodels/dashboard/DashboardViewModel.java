/*
 * Requests the counters from TrenkPlusAPI through a TrenkPlusClient and relays the outcome to the
 * caller's callback on both the success and the error path.
 */
package it.daldelin.worker.viewmodels.dashboard;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.response.TWRispostaContatoriModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class DashboardViewModel extends BaseDashboardViewModel {

    /**
     * Holds only the latest caller: a second fetchCounters before the first answer arrives
     * replaces it, so both responses go to the newer callback.
     */
    private ViewModelCallbacks<TWRispostaContatoriModel> callbacks;

    public DashboardViewModel(Context context) {
        super(context);
    }

    /* --- FETCH COUNTERS --- */

    @Override
    public void fetchCounters(ViewModelCallbacks<TWRispostaContatoriModel> callbacks) {
        this.callbacks = callbacks;
        new TrenkPlusClient(contextBaseViewModel, this).request(TrenkPlusAPI.getCounters());
    }

    /* --- RESPONSE --- */

    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseSuccess(response);
        if (callbacks == null) {
            return;
        }
        // A success whose payload is not a TWRispostaContatoriModel is dropped and no callback
        // runs.
        if (response.response instanceof TWRispostaContatoriModel) {
            callbacks.onResponse((TWRispostaContatoriModel)response.response);
        }
    }

    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseError(response);
        if (callbacks == null) {
            return;
        }
        // Errors still reach the caller, as a counters model built from the raw response.
        callbacks.onResponse(new TWRispostaContatoriModel(response.response));
    }

}
