/*
 * Sends a scanned QR code string to the TrenkPlus service and hands the reply to one stored
 * callback. A successful reply and an error go to that same callback, after the base class
 * handling.
 */
package it.daldelin.worker.viewmodels.qr;

import android.content.Context;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaQRCodeActionModel;
import it.daldelin.worker.viewmodels.BaseViewModel;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;

public class QRViewModel extends BaseViewModel {

    private ViewModelCallbacks<TWRispostaBaseModel> callback;

    public QRViewModel(Context context) {
        super(context);
    }

    /**
     * Wraps the raw code into the request model before delegating to the private overload.
     */
    public void sendCode(String qrCode, ViewModelCallbacks<TWRispostaBaseModel> callback) {
        TWRichiestaQRCodeActionModel model = new TWRichiestaQRCodeActionModel();
        model.QrCode = qrCode;
        sendCode(model, callback);
    }

    private void sendCode(TWRichiestaQRCodeActionModel model, ViewModelCallbacks<TWRispostaBaseModel> callback) {
        this.callback = callback;
        // The tag 5 is not read by the handlers below; every reply goes to the single callback, so
        // an earlier send whose reply arrives late is delivered to the newest callback.
        new TrenkPlusClient(contextBaseViewModel, this, 5).request(TrenkPlusAPI.qrCodeAction(model));
    }

    @Override
    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseSuccess(response);
        if (callback != null) {
            // Success and error both call onResponse, so the caller tells them apart from the
            // response content.
            callback.onResponse(response.response);
        }
    }

    @Override
    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
        super.onTrenkPlusResponseError(response);
        if (callback != null) {
            callback.onResponse(response.response);
        }
    }
}
