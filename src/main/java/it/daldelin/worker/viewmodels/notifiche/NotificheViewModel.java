/*
 * Sends notification requests to the TrenkPlus service and routes the replies back to whoever
 * asked. Each request method first stores its callback in a field. It then starts a
 * TrenkPlusClient with this object as handler and a numeric tag. Success and error replies both
 * arrive in handler methods that switch on the tag and call the stored callback. There is one
 * field per tag, so a second call with the same tag before the first reply replaces the callback,
 * and both replies reach the newer one. The list fetch and the detail fetch share tag 0 and the
 * same field.
 */
package it.daldelin.worker.viewmodels.notifiche;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaColloquioRispostaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNotificheModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNotificheModel;
import it.daldelin.trenkpluslib.utils.DateUtils;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

import java.util.Date;

public class NotificheViewModel extends BaseNotificheViewModel implements TrenkPlusClient.Handler {

	/**
	 * Shared by fetchData and fetchDetail, both sent with tag 0; whichever of the two ran last
	 * receives every tag-0 reply.
	 */
	private ViewModelCallbacks<TWRispostaNotificheModel> callbacks;
	private ViewModelCallbacks<TWRispostaBaseModel> callbackNotificaIsRead;

	public NotificheViewModel(Context context) {
		super(context);
	}

	@Override
	public void fetchData(final ViewModelCallbacks<TWRispostaNotificheModel> callbacks) {
		this.callbacks = callbacks;

		TWRichiestaNotificheModel input = new TWRichiestaNotificheModel();

		// The range ends now and starts at the date DateUtils.addMonths gives for minus one month,
		// so only recently sent notifications are requested.
		input.DataInvioDal = DateUtils.addMonths(new Date(), -1);
		input.DataInvioAl = new Date();
		input.TipoNotificheToLoad = true;

		// Tag 0 routes the reply to the first case of both handler switches.
		new TrenkPlusClient(contextBaseViewModel, this, 0).request(TrenkPlusAPI.getNotifiche(input));
	}

	private ViewModelCallbacks<TWRispostaBaseModel> callbackRispostaRichiestaColloquio;

	@Override
	public void fetchDetail(int category, final ViewModelCallbacks<TWRispostaNotificheModel> callbacks) {
		this.callbacks = callbacks;

		TWRichiestaNotificheModel input = new TWRichiestaNotificheModel();
		// Only the category is set, as IdMessaggiCritici; unlike fetchData, no date range is sent.
		input.IdMessaggiCritici = category;

		new TrenkPlusClient(contextBaseViewModel, this, 0).request(TrenkPlusAPI.getNotifiche(input));
	}

	@Override
	public void notificaIsRead(int idNotifica, ViewModelCallbacks<TWRispostaBaseModel> callbacks) {
		this.callbackNotificaIsRead = callbacks;
		new TrenkPlusClient(contextBaseViewModel, this, TAG_READ).request(TrenkPlusAPI.notificaIsRead(idNotifica));
	}

	private ViewModelCallbacks<TWRispostaBaseModel> callbacksaveDisponibilitaSelezioneAnnuncio;

	/**
	 * Not declared in the base class, so callers must hold a NotificheViewModel to reach it;
	 * valore is sent unchanged as StatoCandidato.
	 */
	public void saveDisponibilitaSelezioneAnnuncio(int IdCmsAnnunciProfiliCandidati, int valore, ViewModelCallbacks<TWRispostaBaseModel> callback){

		callbacksaveDisponibilitaSelezioneAnnuncio = callback;

		TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel input = new TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel();
		input.IdCmsAnnunciProfiliCandidati = IdCmsAnnunciProfiliCandidati;
		input.StatoCandidato = valore;

		new TrenkPlusClient(contextBaseViewModel, this, TAG_SAVE_DISPONIBILITA_SELEZIONE).request(TrenkPlusAPI.saveDisponibilitaSelezioneAnnuncio(input));
	}

	@Override
	public void rispostaRichiestaColloquio(TWRichiestaColloquioRispostaModel inputModel, ViewModelCallbacks<TWRispostaBaseModel> callbacks) {
		callbackRispostaRichiestaColloquio = callbacks;
		// The literal tag 1 matches case 1 in both handlers.
		new TrenkPlusClient(contextBaseViewModel, this, 1).request(TrenkPlusAPI.rispostaRichiestaColloquio(inputModel));
	}

	@Override
	public void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
		// A tag not listed here is ignored, so a reply with an unknown tag reaches no callback.
		switch (response.tag) {
			case 0:
				// A successful reply whose payload is not a TWRispostaNotificheModel is dropped
				// without calling back, unlike the error path, which converts it.
				if (callbacks != null && response.response instanceof TWRispostaNotificheModel) {
					callbacks.onResponse((TWRispostaNotificheModel) response.response);
				}
				break;
			case 1:
				if (callbackRispostaRichiestaColloquio != null) {
					callbackRispostaRichiestaColloquio.onResponse(response.response);
				}
				break;
			case TAG_READ:
				if(callbackNotificaIsRead != null){
					callbackNotificaIsRead.onResponse(response.response);
				}
				break;

			case TAG_SAVE_DISPONIBILITA_SELEZIONE:
				if(callbacksaveDisponibilitaSelezioneAnnuncio != null){
					callbacksaveDisponibilitaSelezioneAnnuncio.onResponse(response.response);
				}
				break;
		}
	}

	@Override
	protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
		// The base error handling runs before any callback is notified.
		super.onTrenkPlusResponseError(response);

		switch (response.tag) {
			case 0:
				if (callbacks != null) {
					// The error payload is wrapped in a TWRispostaNotificheModel so the tag-0
					// callback always gets its declared type.
					callbacks.onResponse(new TWRispostaNotificheModel(response.response));
				}
				break;
			case 1:
				// The remaining cases pass the raw payload, since their callbacks accept the base
				// response type.
				if (callbackRispostaRichiestaColloquio != null) {
					callbackRispostaRichiestaColloquio.onResponse(response.response);
				}
				break;
			case TAG_READ:
				if(callbackNotificaIsRead != null){
					callbackNotificaIsRead.onResponse(response.response);
				}
				break;
			case TAG_SAVE_DISPONIBILITA_SELEZIONE:
				if(callbacksaveDisponibilitaSelezioneAnnuncio != null){
					callbacksaveDisponibilitaSelezioneAnnuncio.onResponse(response.response);
				}
				break;
		}
	}
}
