/*
 * Fetches employment relationships, contract types and a single contract's detail through
 * TrenkPlusClient. Each fetch stores its callback in its own field and tags its request. Both
 * response hooks forward to triggerCallback, which picks the callback by tag. It delivers either
 * the typed reply or, for any other payload such as an error, a model built from the raw payload.
 * For each kind of fetch, only the callback of the latest call receives replies.
 */
package it.daldelin.worker.viewmodels.contratti;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRapportiLavoroModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRapportoLavoroDettaglioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportiLavoroModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportoLavoroDettaglioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaTipologieContrattualiItemModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class RapportiLavoroViewModel extends BaseRapportiLavoroViewModel {


	/**
	 * Tag for the contract-types request. triggerCallback can route it correctly only if it
	 * differs from the inherited TAG_GET and TAG_GET_DETAIL.
	 */
	private static final int TAG_GET_FILTER = 71;
	private ViewModelCallbacks<TWRispostaRapportiLavoroModel> callbacks;
	private ViewModelCallbacks<TWRispostaTipologieContrattualiItemModel> callbackTipologieContratti;
	private ViewModelCallbacks<TWRispostaRapportoLavoroDettaglioModel> callbackDetail;

	public RapportiLavoroViewModel(Context context) {
		super(context);
	}



	@Override
	public void fetchData(TWRichiestaRapportiLavoroModel inputModel, ViewModelCallbacks<TWRispostaRapportiLavoroModel> callbacks) {
		this.callbacks = callbacks;
		TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_GET);
		client.request(TrenkPlusAPI.getRapportiLavoro(inputModel));
	}

	@Override
	public void fetchTipologieContratti(ViewModelCallbacks<TWRispostaTipologieContrattualiItemModel> callbacks) {
		callbackTipologieContratti = callbacks;
		TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_FILTER);
		client.request(TrenkPlusAPI.getTipologieContrattuali());
	}

	@Override
	public void fetchDetail(int idContratto, ViewModelCallbacks<TWRispostaRapportoLavoroDettaglioModel> callbacks) {
		callbackDetail = callbacks;
		// Builds the request here so callers pass just the id. For example, fetchDetail(42, cb)
		// sends a request whose IdContrattoDipendente is 42.
		TWRichiestaRapportoLavoroDettaglioModel input = new TWRichiestaRapportoLavoroDettaglioModel();
		input.IdContrattoDipendente = idContratto;
		TrenkPlusClient client = new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_DETAIL);
		client.request(TrenkPlusAPI.getRapportoLavoroDettaglio(input));
	}


	@Override
	protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
		super.onTrenkPlusResponseSuccess(response);
		triggerCallback(response);
	}

	@Override
	protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
		super.onTrenkPlusResponseError(response);
		// Errors go through the same routing as successes. Their payload is not the expected model
		// type, so triggerCallback wraps it in a new model.
		triggerCallback(response);
	}

	private void triggerCallback(TrenkPlusClient.Response response){
		// Checks run in order and the first matching tag wins. A matching tag whose callback is
		// null, or an unknown tag, calls nothing.
		if (response.tag == TAG_GET && callbacks != null) {
			TWRispostaRapportiLavoroModel model;
			// A reply already of the model type is passed on as is. Any other payload, whether an
			// error or an unexpected success type, falls to the else branch and is wrapped by the
			// model's constructor.
			if (response.response instanceof TWRispostaRapportiLavoroModel) {
				model = (TWRispostaRapportiLavoroModel) response.response;
			} else {
				model = new TWRispostaRapportiLavoroModel(response.response);
			}
			callbacks.onResponse(model);
		} else if (response.tag == TAG_GET_FILTER && callbackTipologieContratti != null) {
			TWRispostaTipologieContrattualiItemModel model;
			if (response.response instanceof TWRispostaTipologieContrattualiItemModel) {
				model = (TWRispostaTipologieContrattualiItemModel) response.response;
			} else {
				model = new TWRispostaTipologieContrattualiItemModel(response.response);
			}
			callbackTipologieContratti.onResponse(model);
		} else if (response.tag == TAG_GET_DETAIL && callbackDetail != null) {
			TWRispostaRapportoLavoroDettaglioModel model;
			if (response.response instanceof TWRispostaRapportoLavoroDettaglioModel) {
				model = (TWRispostaRapportoLavoroDettaglioModel) response.response;
			} else {
				model = new TWRispostaRapportoLavoroDettaglioModel(response.response);
			}
			callbackDetail.onResponse(model);
		}
	}
}
