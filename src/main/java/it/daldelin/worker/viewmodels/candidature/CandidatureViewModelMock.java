/*
 * Implements the candidature fetch as an empty method: no request is sent and the callback is
 * never invoked.
 */
package it.daldelin.worker.viewmodels.candidature;

import android.content.Context;

import it.daldelin.trenkpluslib.models.response.TWRispostaCandidatureDipendenteModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

@SuppressWarnings("unused")
public class CandidatureViewModelMock extends BaseCandidatureViewModel {


	public CandidatureViewModelMock(Context context) {
		super(context);
	}


	@Override
	public void fetchData(ViewModelCallbacks<TWRispostaCandidatureDipendenteModel> callbacks){
	}


}
