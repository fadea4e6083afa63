/*
 * Declares the notification operations a screen can call: fetching the list, fetching one
 * category, marking a notification read and answering an interview request. Each operation reports
 * back through a ViewModelCallbacks. The static factory returns the network-backed
 * NotificheViewModel. The tag constants let a subclass tell apart the responses that share one
 * TrenkPlusClient handler.
 */
package it.daldelin.worker.viewmodels.notifiche;

import android.content.Context;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaColloquioRispostaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNotificheModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public abstract class BaseNotificheViewModel extends BaseViewModel {

	/**
	 * Request tags; the subclass also uses the literals 0 and 1, so these values must stay
	 * distinct from them and from each other, or switch cases would collide.
	 */
	static final int TAG_READ = 3;
	static final int TAG_SAVE_DISPONIBILITA_SELEZIONE = 6;

	/**
	 * Callers get the concrete network implementation through the base type, so they only see the
	 * abstract operations.
	 */
	public static BaseNotificheViewModel newInstance(Context context){
		return new NotificheViewModel(context);
	}

	BaseNotificheViewModel(Context context) {
		super(context);
	}

	public abstract void fetchData(ViewModelCallbacks<TWRispostaNotificheModel> callbacks);

	public abstract void fetchDetail(int category, final ViewModelCallbacks<TWRispostaNotificheModel> callbacks);

	public abstract void notificaIsRead(int idNotifica, ViewModelCallbacks<TWRispostaBaseModel> callbacks);

	public abstract void rispostaRichiestaColloquio(TWRichiestaColloquioRispostaModel inputModel, ViewModelCallbacks<TWRispostaBaseModel> callbacks);
}
