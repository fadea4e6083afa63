/*
 * Requests the employee's candidatures through TrenkPlusClient and reports the reply to the
 * callback stored by fetchData. Requests use the inherited TAG_GET tag. Both the success hook and
 * the error hook check that tag and a non-null callback before calling back. On error, the raw
 * payload is wrapped in the response model.
 */
package it.daldelin.worker.viewmodels.candidature;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.response.TWRispostaCandidatureDipendenteModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class CandidatureViewModel extends BaseCandidatureViewModel {



	private ViewModelCallbacks<TWRispostaCandidatureDipendenteModel> callbackListaCandidature;

	public CandidatureViewModel(Context context) {
		super(context);
	}




	@Override
	public void fetchData(ViewModelCallbacks<TWRispostaCandidatureDipendenteModel> callback) {
		// Overwrites any earlier callback, so only the latest caller hears the reply.
		this.callbackListaCandidature = callback;
		TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_GET);
		client.request(TrenkPlusAPI.getCandidatureDipendente());
	}

	@Override
	protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
		super.onTrenkPlusResponseSuccess(response);

		// A success payload of another type is ignored, and the caller gets no response.
		if (response.tag == TAG_GET && callbackListaCandidature!=null && response.response instanceof TWRispostaCandidatureDipendenteModel) {
			callbackListaCandidature.onResponse((TWRispostaCandidatureDipendenteModel) response.response);
		}
	}

	@Override
	protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
		super.onTrenkPlusResponseError(response);
		if (response.tag == TAG_GET && callbackListaCandidature!=null) {
			// Se non riceviamo un messaggio di errore standard dall'api,
			// simuliamo un messaggio di risposta che verrà lanciato alla
			// pagina
			callbackListaCandidature.onResponse(new TWRispostaCandidatureDipendenteModel(response.response));
		}
	}

}
