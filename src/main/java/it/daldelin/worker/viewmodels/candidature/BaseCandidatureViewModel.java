/*
 * Declares the single candidature fetch and a factory that always returns the network-backed
 * CandidatureViewModel. The constructor is package-private, so implementations live in this
 * package.
 */
package it.daldelin.worker.viewmodels.candidature;

import android.content.Context;

import it.daldelin.trenkpluslib.models.response.TWRispostaCandidatureDipendenteModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public abstract class BaseCandidatureViewModel extends BaseViewModel {


	BaseCandidatureViewModel(Context context) {
		super(context);
	}

	public static BaseCandidatureViewModel newInstance(Context context) {
		return new CandidatureViewModel(context);
	}

	public abstract void fetchData(ViewModelCallbacks<TWRispostaCandidatureDipendenteModel> callbacks);

}
