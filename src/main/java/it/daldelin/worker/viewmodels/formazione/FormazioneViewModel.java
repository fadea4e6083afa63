/*
 * Runs the training-survey requests. Each public method stores its callback in a field, then fires
 * a TrenkPlusClient request labelled with a numeric tag, with this view model as listener. Success
 * and error replies both come back through the base-class hooks, and triggerCallback routes them
 * by that tag. A reply that is not already of the expected response type is wrapped by passing it
 * to that type's constructor, so callers get the same type either way.
 */
package it.daldelin.worker.viewmodels.formazione;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSlideCheckModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyFormazioneCorsoModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyFormazioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneCorsoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneFinishModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneModel;
import it.daldelin.worker.ui.util.CancellableModelCallback;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

/**
 * ViewModell for the request of the survey of formazione
 */
public class FormazioneViewModel extends BaseViewModel {

    /**
     * Request tags that triggerCallback matches on. Each must differ from the others and from 0,
     * which fetchList uses.
     */
    private static final int TAG_GET_CORSO = 18;
    private static final int TAG_SLIDE_CHECK_IN = 19;
    private static final int TAG_FINISH = 20;

    /**
     * Each field keeps only the latest callback given for its request kind. A later call replaces
     * it, and a reply goes to whatever callback is stored when it arrives.
     */
    private ViewModelCallbacks<TWRispostaSurveyFormazioneCorsoModel> callbackCorsoFormazione;
    private ViewModelCallbacks<TWRispostaSurveyFormazioneFinishModel> callbackFinish;
    private ViewModelCallbacks<TWRispostaSurveyFormazioneModel> callbackList;

    /**
     * @see BaseViewModel#BaseViewModel(Context)
     */
    public FormazioneViewModel(Context context) {
        super(context);
    }

    public void fetchSlideCorsoFormazione(TWRichiestaSurveyFormazioneCorsoModel request, ViewModelCallbacks<TWRispostaSurveyFormazioneCorsoModel> callback) {

        callbackCorsoFormazione = callback;

        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_CORSO)
                .request(TrenkPlusAPI.getSurveyFormazioneCorso(request));
    }

    /**
     * No callback is taken, and triggerCallback has no branch for TAG_SLIDE_CHECK_IN, so this
     * reply only reaches the base-class handlers.
     */
    public void surveyFormazioneSlideCheckIn(TWRichiestaSlideCheckModel request) {
        new TrenkPlusClient(contextBaseViewModel, this, TAG_SLIDE_CHECK_IN)
                .request(TrenkPlusAPI.surveyFormazioneSlideCheckIn(request));
    }

    public void finishCorso(TWRichiestaSlideCheckModel request, ViewModelCallbacks<TWRispostaSurveyFormazioneFinishModel> callback) {
        callbackFinish = callback;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_FINISH)
                .request(TrenkPlusAPI.surveyFormazioneFinish(request));
    }


    /**
     * The request body is a freshly built model with nothing set here. The callback is stored in a
     * ViewModelCallbacks field, which compiles only because CancellableModelCallback is a subtype
     * of it.
     */
    public void fetchList(CancellableModelCallback<TWRispostaSurveyFormazioneModel> callback) {


        callbackList = callback;
        TWRichiestaSurveyFormazioneModel modelRequest = new TWRichiestaSurveyFormazioneModel();
        new TrenkPlusClient(contextBaseViewModel, this, 0)
                .request(TrenkPlusAPI.getListSurveyFormazione(modelRequest));
    }

    /**
     * The base handler runs before any callback fires.
     */
    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseSuccess(response);

        triggerCallback(response);

    }

    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseError(response);
        triggerCallback(response);

    }

    /**
     * Routes a reply by tag. For tag 18, a payload already of the course type is cast. Any other
     * payload, such as an error body, is wrapped with new
     * TWRispostaSurveyFormazioneCorsoModel(response.response). If the matching callback is null,
     * or the tag is 19 or unknown, nothing is called.
     */
    private void triggerCallback(TrenkPlusClient.Response response) {
        if (response.tag == TAG_GET_CORSO && callbackCorsoFormazione != null) {
            TWRispostaSurveyFormazioneCorsoModel model = (response.response instanceof TWRispostaSurveyFormazioneCorsoModel)
                    ? (TWRispostaSurveyFormazioneCorsoModel) response.response : new TWRispostaSurveyFormazioneCorsoModel(response.response);
            callbackCorsoFormazione.onResponse(model);

        } else if (response.tag == 0 && callbackList != null) {

            TWRispostaSurveyFormazioneModel model = (response.response instanceof TWRispostaSurveyFormazioneModel)
                    ? (TWRispostaSurveyFormazioneModel) response.response : new TWRispostaSurveyFormazioneModel(response.response);
            callbackList.onResponse(model);


        } else if (response.tag == TAG_FINISH && callbackFinish != null) {

            TWRispostaSurveyFormazioneFinishModel model = (response.response instanceof TWRispostaSurveyFormazioneFinishModel)
                    ? (TWRispostaSurveyFormazioneFinishModel) response.response : new TWRispostaSurveyFormazioneFinishModel(response.response);
            callbackFinish.onResponse(model);
        }
    }
}
