/*
 * Provides the shared response handling for view models that issue TrenkPlusClient requests. Each
 * request carries an integer tag. When the client calls back, onTrenkPlusResponse checks the
 * result and reports and alerts on failures. It then hands the response to one of two empty hooks,
 * which subclasses override to route by tag. A DataManager is also created lazily from the same
 * context.
 */
package it.daldelin.worker.viewmodels;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.request.TWRichiestaErrorReportModel;
import it.daldelin.worker.ui.util.DataManager;

public class BaseViewModel implements TrenkPlusClient.Handler {

    /**
     * Request tags travel with each TrenkPlusClient call and come back in response.tag, so
     * subclass tags must not reuse these values.
     */
    protected static final int TAG_GET = 0;
    protected static final int TAG_GET_DETAIL = 1;


    protected static final int TAG_SAVE = 5;
    protected static final int TAG_SAVEMEDIAANNUNCI = 6;

    /**
     * Subclasses can clear this to suppress the error dialog; error reporting to TrenkPlusClient
     * still happens.
     */
    protected boolean showAlerts = true;

    private DataManager dataManager = null;

    private final static String TAG = "BASE_VIEW_MODEL";

    protected final Context contextBaseViewModel;

    protected BaseViewModel(Context context) {
        contextBaseViewModel = context;
    }

    /**
     * Created on the first call and then reused, so every later call returns the same instance.
     */
    protected DataManager getDataManager() {
        if (null == dataManager) {
            dataManager = DataManager.get(contextBaseViewModel);
        }
        return dataManager;
    }

    @Override
    public void onTrenkPlusResponse(TrenkPlusClient.Response response) {
        Log.d(TAG, "onTrenkPlusResponse");
        if (handleResponseSuccess(response)) {
            onTrenkPlusResponseSuccess(response);
        } else {
            onTrenkPlusResponseError(response);
        }
    }

    protected void onTrenkPlusResponseSuccess(TrenkPlusClient.Response response) {
    }

    protected void onTrenkPlusResponseError(TrenkPlusClient.Response response) {
    }

    /**
     * Returns true only for a non-null response whose isOk() holds; a null response also counts as
     * a failure and goes to the error hook.
     */
    private boolean handleResponseSuccess(TrenkPlusClient.Response response) {

        Log.d(TAG, "handleResponseSuccess");

        boolean result = false;

        if (response != null) {
            if (!response.isOk()) {
                try {
                    // Only codes below -1000 are passed to TrenkPlusClient.reportError: for
                    // example, -1001 is reported while -1000 is not, and the alert below is shown
                    // either way.
                    if (response.response.errore < -1000) {
                        TWRichiestaErrorReportModel report = new TWRichiestaErrorReportModel(response.response.descrizione);

                        TrenkPlusClient.reportError(contextBaseViewModel, report);
                    }
                    if (null != contextBaseViewModel)
                        if (showAlerts) {
                            showAlert(response.response.descrizione);
                        }
                    return result;
                } catch (Exception e) {
                    // A failure while handling the error still sends the response to
                    // onTrenkPlusResponseError
                    e.printStackTrace();
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    private void showAlert(String descrizione) {
        new AlertDialog.Builder(contextBaseViewModel)
                .setTitle("Trenkwalder")
                .setMessage(descrizione)
                .setPositiveButton("Ok", null)
                .create()
                .show();
    }
}
