/*
 * Declares the availability-request operations: fetching the list, fetching a detail for a given
 * request and saving the state of a request. Each operation reports through a ViewModelCallbacks.
 * The factory returns the network-backed RdcViewModel, and the save tag lets that subclass route
 * its reply.
 */
package it.daldelin.worker.viewmodels.rdc;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRdc;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRichiesteDisponibilitaSaveModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRichiesteDisponibilitaModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public abstract class BaseRdcViewModel extends BaseViewModel {

	/**
	 * Callers use the base type, so a different implementation such as the mock can share the same
	 * interface.
	 */
	public static BaseRdcViewModel newInstance(Context context){
		return new RdcViewModel(context);
	}

	BaseRdcViewModel(Context context) {
		super(context);
	}

	public abstract void fetchData(ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel> callbacks);

	public abstract void fetchDataDettaglio(TWRichiestaRdc inputModel, ViewModelCallbacks<TWRispostaRichiesteDisponibilitaModel> callbacks);

	public abstract void setStatoRichiesta(TWRichiestaRichiesteDisponibilitaSaveModel inputModel, ViewModelCallbacks<TWRispostaBaseModel> callbacks);

	/**
	 * Tag for setStatoRichiesta.
	 */
	final int TAG_SAVE_STATO = 3;
}
