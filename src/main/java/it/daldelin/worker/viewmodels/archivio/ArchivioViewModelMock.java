/*
 * Serves document archive categories and documents from JSON held in string resources rather than
 * from the network, parsing it with Gson. Each fetch reads its resource, deserializes it into the
 * response model and calls the callback before returning. The request model is ignored.
 */
package it.daldelin.worker.viewmodels.archivio;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.daldelin.trenkpluslib.models.request.TWRichiestaArchivioDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiCategorieModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiModel;
import it.daldelin.trenkpluslib.utils.JsonDateDeserializer;
import it.daldelin.worker.R;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

import java.util.Date;

@SuppressWarnings("unused")
public class ArchivioViewModelMock extends BaseArchivioViewModel {

	private final Gson gson;

	public ArchivioViewModelMock(Context context) {
		super(context);
		// Dates in the JSON are parsed by JsonDateDeserializer rather than by Gson's default Date
		// handling.
		gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new JsonDateDeserializer())
			.create();

	}


	@Override
	public void fetchDataCategories(TWRichiestaArchivioDocumentiModel inputModel, ViewModelCallbacks<TWRispostaArchivioDocumentiCategorieModel> callbacks) {
		String json = contextBaseViewModel.getResources().getString(R.string.json_archivio_categorie);
		// A malformed resource makes fromJson throw, and then the callback is never called.
		TWRispostaArchivioDocumentiCategorieModel response = gson.fromJson(json, TWRispostaArchivioDocumentiCategorieModel.class);
		callbacks.onResponse(response);
	}

	@Override
	public void fetchData(TWRichiestaArchivioDocumentiModel inputModel, ViewModelCallbacks<TWRispostaArchivioDocumentiModel> callbacks){
		String json = contextBaseViewModel.getResources().getString(R.string.json_archivio);
		TWRispostaArchivioDocumentiModel response = gson.fromJson(json, TWRispostaArchivioDocumentiModel.class);
		callbacks.onResponse(response);
	}


}
