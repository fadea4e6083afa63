/*
 * Fetches document archive categories and documents over the network through TrenkPlusClient and
 * hands each result to the caller's callback. Each fetch stores its callback in a field, then
 * starts a request tagged 0 for categories or 1 for documents. The overridden response hooks route
 * each reply by that tag to the stored callback. Errors come back through the same callback,
 * wrapped in the expected response model.
 */
package it.daldelin.worker.viewmodels.archivio;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.request.TWRichiestaArchivioDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiCategorieModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class ArchivioViewModel extends BaseArchivioViewModel {


	/**
	 * Holds the callback from the latest fetchData call. A second call before the first reply
	 * arrives replaces it, so both replies reach the newer caller.
	 */
	private ViewModelCallbacks<TWRispostaArchivioDocumentiModel> callbacks;
	private ViewModelCallbacks<TWRispostaArchivioDocumentiCategorieModel> callbacksCategories;

	public ArchivioViewModel(Context context) {
		super(context);
	}


	@Override
	public void fetchDataCategories(TWRichiestaArchivioDocumentiModel inputModel, ViewModelCallbacks<TWRispostaArchivioDocumentiCategorieModel> callbacks) {
		this.callbacksCategories = callbacks;
		// Tag 0 marks this request so the success and error hooks can tell a categories reply from
		// a documents reply, which uses tag 1.
		TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, 0);
		client.request(TrenkPlusAPI.getArchivioDocumentiCategorie(inputModel));
	}

	@Override
	public void fetchData(TWRichiestaArchivioDocumentiModel inputModel, ViewModelCallbacks<TWRispostaArchivioDocumentiModel> callbacks) {
		this.callbacks = callbacks;
		TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, 1);
		client.request(TrenkPlusAPI.getArchivioDocumenti(inputModel));
	}



	@Override
	protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
		super.onTrenkPlusResponseSuccess(response);

		if (response.tag == 0) {
			// A successful reply of any other type on tag 0 is dropped, and the callback is not
			// called.
			if (response.response instanceof TWRispostaArchivioDocumentiCategorieModel) {
				callbacksCategories.onResponse((TWRispostaArchivioDocumentiCategorieModel) response.response);
			}
		} else if (response.tag == 1){
			if (response.response instanceof TWRispostaArchivioDocumentiModel) {
				callbacks.onResponse((TWRispostaArchivioDocumentiModel) response.response);
			}
		}
	}

	@Override
	protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
		super.onTrenkPlusResponseError(response);

		// An error reaches the caller too, wrapped in the model type it waits for.
		if (response.tag == 0) {
			callbacksCategories.onResponse(new TWRispostaArchivioDocumentiCategorieModel(response.response));
		} else if (response.tag == 1) {
			callbacks.onResponse(new TWRispostaArchivioDocumentiModel(response.response));
		}
	}
}
