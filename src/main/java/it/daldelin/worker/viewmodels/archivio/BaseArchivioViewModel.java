/*
 * Declares the two archive fetches that each archive view model implements, and provides the
 * factory that picks the implementation. Callers receive results only through the
 * ViewModelCallbacks they pass in.
 */
package it.daldelin.worker.viewmodels.archivio;

import android.content.Context;

import it.daldelin.trenkpluslib.models.request.TWRichiestaArchivioDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiCategorieModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public abstract class BaseArchivioViewModel extends BaseViewModel {


	/**
	 * Package-private, so only classes in this package can extend it.
	 */
	BaseArchivioViewModel(Context context) {
		super(context);
	}

	public static BaseArchivioViewModel newInstance(Context context) {
		// Always returns the network-backed ArchivioViewModel.
		return new ArchivioViewModel(context);
	}

	public abstract void fetchDataCategories(TWRichiestaArchivioDocumentiModel inputModel, ViewModelCallbacks<TWRispostaArchivioDocumentiCategorieModel> callbacks);

	public abstract void fetchData(TWRichiestaArchivioDocumentiModel inputModel, ViewModelCallbacks<TWRispostaArchivioDocumentiModel> callbacks);

}
