/*
 * Runs a serialized TrenkPlusConnection passed in an intent, logging in first if needed, and shows
 * the outcome in ActionResultActivity. readParams loads the extras into fields and cancels the
 * notification that sent the intent. If a user is logged in, the request runs at once. Otherwise a
 * fast login with stored credentials runs, and onLoginResult starts the request on success. With
 * no stored credentials, the fallback activity is opened instead. TrenkPlusClient calls back
 * onTrenkPlusResponse, which opens the result screen with the success message or the server's
 * description.
 */
package it.daldelin.worker.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.TrenkPlusConnection;
import it.daldelin.trenkpluslib.models.response.TWRispostaLoginModel;
import it.daldelin.worker.ui.ActionResultActivity;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.LoginManager;

import java.io.IOException;

public class TrenkPlusClientService extends IntentService implements TrenkPlusClient.Handler, LoginManager.Callbacks {

    public static final String ARG_TRKP_CONNECTION = "trenkplus_connection";
    public static final String ARG_OK_MESSAGE = "ok_message";
    public static final String ARG_INTENT_ACTIVITY_FALLBACK = "intent_activity_fallback";
    public static final String ARG_NOTIFICATION_ID = "notification_id";
    private static final String TAG = TrenkPlusClientService.class.getSimpleName();

    /**
     * readParams replaces this only with a non-empty extra. A later intent handled by the same
     * instance without ARG_OK_MESSAGE keeps the earlier message.
     */
    private String okMessage = "Dati salvati";
    private Intent intentFallback = null;

    private TrenkPlusConnection mConnection;
    private final DataManager mDataManager = DataManager.get(this);


    public TrenkPlusClientService() {
        super("TrenkPlusClientService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent, or one without a connection extra, does nothing at all.
        if (intent != null)
        {
            readParams(intent);

            if (mConnection != null)
            {
                if (LoginManager.isLogged())
                    executeConnection();
                else
                {
                    String deviceUsername = mDataManager.getSettingUsername();
                    String devicePassword = mDataManager.getSettingPassword();

                    // Both stored credentials must be non-empty to try a login; one missing value
                    // sends control to the fallback.
                    if (!TextUtils.isEmpty(deviceUsername) && !TextUtils.isEmpty(devicePassword)) {
                        LoginManager.fastLogin(this, deviceUsername, devicePassword, this, mDataManager);
                    }
                    else if (intentFallback != null)
                    {
                        // A service can start an activity only with FLAG_ACTIVITY_NEW_TASK; the
                        // fallback built in TrkGcmListenerService already carries it.
                        startActivity(intentFallback);
                    }
                    else
                    {
                        Log.d(TAG, "Nessuna azione può essere eseguita");
                    }
                }
            }
        }
    }

    private void readParams(Intent intent)
    {
        mConnection = (TrenkPlusConnection) intent.getSerializableExtra(ARG_TRKP_CONNECTION);

        String argOkMessage = intent.getStringExtra(ARG_OK_MESSAGE);
        if (!TextUtils.isEmpty(argOkMessage)) okMessage = argOkMessage;

        intentFallback = intent.getParcelableExtra(ARG_INTENT_ACTIVITY_FALLBACK);

        // -1 is the default when the extra is absent. Only positive IDs cancel a notification;
        // zero and negative values leave it in place.
        int notificationID = intent.getIntExtra(ARG_NOTIFICATION_ID, -1);

        if (notificationID > 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationID);
        }
    }

    private void executeConnection()
    {
        // A new client is built for each request, with this service as both its context and its
        // response handler.
        new TrenkPlusClient(this, this).request(mConnection);
    }

    @Override
    public void onLoginResult(boolean success, LoginManager.LoginMode loginMode, TWRispostaLoginModel rispostaLogin, boolean hasPlayServices) {
        // A failed login shows nothing, and the connection is not run.
        if (success)
            executeConnection();
    }

    @Override
    public void onLogoutResult(boolean success) { }

    @Override
    public void onLogoutLogResult(boolean success) { }

    @Override
    public void onTrenkPlusResponse(TrenkPlusClient.Response response) throws IOException {

        // A missing response or payload opens no result screen.
        if (response == null || response.response == null)
            return;

        boolean success = response.isOk();

        // Shows okMessage on success; otherwise it shows the description returned by the server.
        Intent intent = ActionResultActivity.newIntent(this, success ? okMessage : response.response.descrizione, success);
        // Needed because the activity is started from a Service context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
