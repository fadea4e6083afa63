/*
 * When the Instance ID token is refreshed, starts RegistrationIntentService so that device
 * registration runs again.
 */
package it.daldelin.worker.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class TrkInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "TrkInstanceIDLS";

    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // The service is started without extras; it gets no data about the refresh.
        startService(intent);
    }
}
