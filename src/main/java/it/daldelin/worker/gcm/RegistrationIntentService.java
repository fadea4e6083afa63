/*
 * Runs on the IntentService worker thread. It builds the device's token request from DataManager
 * settings, fetches an instance ID token for SENDER_ID and posts it to the server. Whatever the
 * outcome, it then stores in the default shared preferences whether sending succeeded, and
 * broadcasts REGISTRATION_COMPLETE locally.
 */
package it.daldelin.worker.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAggiornaTokenModel;
import it.daldelin.worker.ui.util.DataManager;

/**
 * Gets the push token of this device and sends it to the server with aggiornaToken.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String SENDER_ID = "staffing-worker";

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * The device's data for aggiornaToken, without a token: sent as it is, it removes the device.
     */
    public static TWRichiestaAggiornaTokenModel getPushTokenModel(Context context) {
        DataManager dataManager = DataManager.get(context);
        TWRichiestaAggiornaTokenModel model = new TWRichiestaAggiornaTokenModel();
        model.VersioneOS = dataManager.getOSVersion();
        model.VersioneApp = dataManager.getAppVersion();
        model.IdAgente = dataManager.getSettingIdAgente();
        model.IdAgenteSmartApp = dataManager.getSettingIdAgenteSmartApp();
        model.DeviceId = dataManager.getDeviceID();
        return model;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean sent = false;
        try {
            TWRichiestaAggiornaTokenModel model = getPushTokenModel(this);
            // getToken blocks on the network, which is allowed here because onHandleIntent runs
            // off the main thread; if it throws, the request is never sent.
            model.Token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            new TrenkPlusClient(this, null).request(TrenkPlusAPI.aggiornaToken(model));
            // Reached only when neither getToken nor request threw, so notifications are switched
            // on only after request has returned.
            DataManager.get(this).saveSettingNotifiche(true);
            sent = true;
        } catch (Exception e) {
            // Any exception, including a runtime one, is logged at debug level and leaves sent
            // false instead of ending the service with a crash.
            Log.d(TAG, "Registrazione del token fallita", e);
        }
        // Written in both outcomes, so a failed attempt overwrites an earlier true.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, sent).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
