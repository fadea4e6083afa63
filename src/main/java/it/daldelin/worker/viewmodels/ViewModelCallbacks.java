/*
 * Single-method callback through which view models deliver a typed response.
 */
package it.daldelin.worker.viewmodels;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

public interface ViewModelCallbacks<T extends TWRispostaBaseModel> {
    void onResponse(final T response);
}
