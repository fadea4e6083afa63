/*
 * Implements the meeting operations against TrenkPlusAPI. Each method stores its callback, then
 * sends a tagged request with this object as listener. Routing is split over two handlers. The
 * success path casts only payloads of the expected type, while the error path wraps every payload
 * through the response model's constructor, so callers get the declared type. The session save,
 * tag 6, gets the raw payload on both paths.
 */
package it.daldelin.worker.viewmodels.meeting;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRIchiestaFormazioneSessioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaFormazioneCorsoIscrizioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaMeetingSettingModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFilialiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaMeetingSettingListaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneIscrizioneCorsoModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

/**
 * ViewModell for the request of the meeting
 */
public class MeetingViewModel extends BaseMeetingViewModel {

    /**
     * Tags here are 0 for the list, 1 for the detail, 5 for enrollment, 6 for the session save and
     * 7 for the enabled branches.
     */
    private static final int TAG_SAVE_SESSION = 6;
    private static final int TAG_FILIALI = 7;
    /**
     * One callback per request kind, replaced on each call. List and detail share a response type
     * but keep separate fields, so their replies stay apart.
     */
    private ViewModelCallbacks<TWRispostaMeetingSettingListaModel> callbackListaMeeting;
    private ViewModelCallbacks<TWRispostaMeetingSettingListaModel> callbackMeeting;
    private ViewModelCallbacks<TWRispostaSurveyFormazioneIscrizioneCorsoModel> callbackCorso;
    private ViewModelCallbacks<TWRispostaBaseModel> callbackCorsoSession;
    private ViewModelCallbacks<TWRispostaFilialiModel> callbackFilialiMeeting;

    /**
     * @see it.daldelin.worker.viewmodels.BaseViewModel#BaseViewModel(Context)
     */
    public MeetingViewModel(Context context) {
        super(context);
    }


    @Override
    public void fetchData(TWRichiestaMeetingSettingModel request, final ViewModelCallbacks<TWRispostaMeetingSettingListaModel> callback) {

        // The callback is stored before the request is started, so the reply handlers can find it.
        callbackListaMeeting = callback;
        new TrenkPlusClient(contextBaseViewModel, this, 0)
                .request(TrenkPlusAPI.getListMeetingSetting(request));

    }

    @Override
    public void fetchDataDetail(int id, final ViewModelCallbacks<TWRispostaMeetingSettingListaModel> callback) {

        callbackMeeting = callback;
        // Builds a new request that sets only IdAgenteMeeting; other fields are left as the
        // model's constructor leaves them.
        TWRichiestaMeetingSettingModel model = new TWRichiestaMeetingSettingModel();
        model.IdAgenteMeeting = id;
        new TrenkPlusClient(contextBaseViewModel, this, 1)
                .request(TrenkPlusAPI.getMeetingSetting(model));

    }


    @Override
    public void iscrizioneCorso(TWRichiestaFormazioneCorsoIscrizioneModel requestModel,
                                ViewModelCallbacks<TWRispostaSurveyFormazioneIscrizioneCorsoModel> callbackCorso) {

        // The parameter shadows the field, hence the this prefix. Without it the field would stay
        // unset and the reply would reach no callback.
        this.callbackCorso = callbackCorso;
        new TrenkPlusClient(contextBaseViewModel, this, 5)
                .request(TrenkPlusAPI.surveyFormazioneCorsoIscrizione(requestModel));

    }

    @Override
    public void iscrizioneCorsoWithSession(TWRIchiestaFormazioneSessioneModel requestModel,
                                           ViewModelCallbacks<TWRispostaBaseModel> callbackCorsoSession) {

        // The same shadowing applies here, so this prefix is what stores the session callback.
        this.callbackCorsoSession = callbackCorsoSession;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_SAVE_SESSION)
                .request(TrenkPlusAPI.saveSessionCorso(requestModel));
    }

    @Override
    public void getFilialiAbilitate(ViewModelCallbacks<TWRispostaFilialiModel> callback) {


        callbackFilialiMeeting = callback;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_FILIALI)
                .request(TrenkPlusAPI.getFilialiVideoColloquio());

    }

    /**
     * Runs the base handler first, then delivers to at most one callback. The else-if chain stops
     * at the first branch whose callback, tag and type all match.
     */
    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseSuccess(response);

        // Each branch checks the payload type as well as the tag. For tags 0, 1, 5 and 7, a
        // successful reply of any other type reaches no callback.
        if (callbackListaMeeting != null && response.tag == 0 && response.response instanceof TWRispostaMeetingSettingListaModel) {

            callbackListaMeeting.onResponse((TWRispostaMeetingSettingListaModel) response.response);

        } else if (callbackMeeting != null && response.tag == 1 && response.response instanceof TWRispostaMeetingSettingListaModel) {

            callbackMeeting.onResponse((TWRispostaMeetingSettingListaModel) response.response);

        } else if (callbackFilialiMeeting != null && response.tag == TAG_FILIALI && response.response instanceof TWRispostaFilialiModel) {

            callbackFilialiMeeting.onResponse((TWRispostaFilialiModel) response.response);

        } else if (callbackCorso != null && response.tag == 5 && response.response instanceof TWRispostaSurveyFormazioneIscrizioneCorsoModel) {

            callbackCorso.onResponse((TWRispostaSurveyFormazioneIscrizioneCorsoModel) response.response);

        } else if (callbackCorsoSession != null && response.tag == TAG_SAVE_SESSION) {

            // Tag 6 has no type check, so any successful payload is passed on as a
            // TWRispostaBaseModel.
            callbackCorsoSession.onResponse(response.response);
        }


    }

    /**
     * Mirrors the success routing but without type checks. For example, a failed list request with
     * tag 0 reaches callbackListaMeeting as new
     * TWRispostaMeetingSettingListaModel(response.response).
     */
    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseError(response);

        if (callbackListaMeeting != null && response.tag == 0) {

            callbackListaMeeting.onResponse(new TWRispostaMeetingSettingListaModel(response.response));

        } else if (callbackMeeting != null && response.tag == 1) {

            callbackMeeting.onResponse(new TWRispostaMeetingSettingListaModel(response.response));

        } else if (callbackFilialiMeeting != null && response.tag == TAG_FILIALI) {

            callbackFilialiMeeting.onResponse(new TWRispostaFilialiModel(response.response));

        } else if (callbackCorso != null && response.tag == 5) {

            callbackCorso.onResponse(new TWRispostaSurveyFormazioneIscrizioneCorsoModel(response.response));
        } else if (callbackCorsoSession != null && response.tag == TAG_SAVE_SESSION) {

            // Session-save errors are forwarded unwrapped, as on success.
            callbackCorsoSession.onResponse(response.response);
        }
    }
}
