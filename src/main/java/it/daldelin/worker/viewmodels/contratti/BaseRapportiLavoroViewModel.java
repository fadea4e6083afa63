/*
 * Declares three employment-relationship fetches: the filtered list, the contract types and one
 * contract's detail. It also provides a factory that always builds the network-backed
 * RapportiLavoroViewModel. Each result reaches the caller only through the callback passed in.
 */
package it.daldelin.worker.viewmodels.contratti;

import android.content.Context;

import it.daldelin.trenkpluslib.models.request.TWRichiestaRapportiLavoroModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportiLavoroModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportoLavoroDettaglioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaTipologieContrattualiItemModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public abstract class BaseRapportiLavoroViewModel extends BaseViewModel {



	public abstract void fetchData(TWRichiestaRapportiLavoroModel inputModel, ViewModelCallbacks<TWRispostaRapportiLavoroModel> callbacks);

	public abstract void fetchTipologieContratti(ViewModelCallbacks<TWRispostaTipologieContrattualiItemModel> callbacks);

	/**
	 * In RapportiLavoroViewModel, idContratto becomes the IdContrattoDipendente of the detail
	 * request.
	 */
	public abstract void fetchDetail(int idContratto, ViewModelCallbacks<TWRispostaRapportoLavoroDettaglioModel> callbacks);

	BaseRapportiLavoroViewModel(Context context) {
		super(context);
	}

	public static BaseRapportiLavoroViewModel newInstance(Context context) {
		return new RapportiLavoroViewModel(context);
	}

}
