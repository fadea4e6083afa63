/*
 * Abstract base whose newInstance factory always returns a DashboardViewModel; callers ask for
 * counters with fetchCounters and get a TWRispostaContatoriModel through the ViewModelCallbacks
 * they pass.
 */
package it.daldelin.worker.viewmodels.dashboard;

import android.content.Context;

import it.daldelin.trenkpluslib.models.response.TWRispostaContatoriModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public abstract class BaseDashboardViewModel extends BaseViewModel {

    /* --- CONSTRUCTOR --- */

    public static BaseDashboardViewModel newInstance(Context context) {
        return new DashboardViewModel(context);
    }

    BaseDashboardViewModel(Context context) {
        super(context);
    }

    public abstract void fetchCounters(ViewModelCallbacks<TWRispostaContatoriModel> callbacks);

}
