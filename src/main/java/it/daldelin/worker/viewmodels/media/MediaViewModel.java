/*
 * Sends media uploads and the default-video URL lookup, each under its own tag, and hands both
 * success and error replies to the callback stored for that tag. Tags 5 and 6 pass the raw payload
 * on, while tag 13 turns it into a video-URL model.
 */
package it.daldelin.worker.viewmodels.media;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaUploadMediaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaVideoUrlModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class MediaViewModel extends BaseViewModel {

    /**
     * Upload and video-ad save use the literal tags 5 and 6, so this value must stay distinct from
     * both.
     */
    private static final int TAG_GET_VIDEO_URL = 13;

    private ViewModelCallbacks<TWRispostaBaseModel> callbackSave;
    private ViewModelCallbacks<TWRispostaBaseModel> callbackUpload;
    private ViewModelCallbacks<TWRispostaVideoUrlModel> callbackVideoUrl;

    /**
     * @see BaseViewModel#BaseViewModel(Context)
     */
    public MediaViewModel(Context context) {
        super(context);
    }

    /**
     * Overwrites any earlier upload callback, so only the latest caller is told about an upload
     * reply.
     */
    public void upload(TWRichiestaUploadMediaModel request, ViewModelCallbacks<TWRispostaBaseModel> callback) {
        callbackUpload = callback;
        new TrenkPlusClient(contextBaseViewModel, this, 5)
                .request(TrenkPlusAPI.saveMediaUtente(request));
    }

    public void uploadVideoAnnunci(TWRichiestaUploadMediaModel request, ViewModelCallbacks<TWRispostaBaseModel> callback) {
        callbackSave = callback;
        new TrenkPlusClient(contextBaseViewModel, this, 6)
                .request(TrenkPlusAPI.saveAnnunciVideo(request));
    }

    /**
     * Errors take the same routing as successes, so callers see both outcomes through onResponse.
     */
    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseError(response);
        triggerCallback(response);

    }

    public void getVideoPredefinitoMediaRemoteUrlUtente(ViewModelCallbacks<TWRispostaVideoUrlModel> callback) {
        callbackVideoUrl = callback;
        new TrenkPlusClient(contextBaseViewModel, this, TAG_GET_VIDEO_URL)
                .request(TrenkPlusAPI.getVideoPredefinitoMediaRemoteUrlUtente());
    }

    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseSuccess(response);
        triggerCallback(response);
    }

    private void triggerCallback(TrenkPlusClient.Response response) {


        // Payloads for tags 5 and 6 are forwarded unchanged, whether the reply succeeded or
        // failed.
        if (response.tag == 5 && callbackUpload != null) {
            callbackUpload.onResponse(response.response);
        } else if (response.tag == 6 && callbackSave != null) {
            callbackSave.onResponse(response.response);
        } else if (response.tag == TAG_GET_VIDEO_URL && callbackVideoUrl != null) {
            // When isOk() is true the payload is cast straight to the URL model. Otherwise it is
            // wrapped by the model constructor, so an error still arrives as a
            // TWRispostaVideoUrlModel.
            TWRispostaVideoUrlModel model = (response.isOk()) ? ((TWRispostaVideoUrlModel) response.response)
                    : new TWRispostaVideoUrlModel(response.response);
            callbackVideoUrl.onResponse(model);
        }
    }

}
