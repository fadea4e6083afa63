// Stand-in for com.afollestad.digitus.Digitus (afollestad/digitus, not served): the fingerprint
// reader of a phone without a fingerprint sensor. It is never ready and never listens: init and
// startListening report FINGERPRINTS_UNSUPPORTED to the callback.
package com.afollestad.digitus;

import android.app.Activity;

public class Digitus {

    private static Digitus instance;

    private final DigitusCallback callback;

    private Digitus(DigitusCallback callback) {
        this.callback = callback;
    }

    public static Digitus init(Activity context, String keyName, int requestCode, DigitusCallback callback) {
        deinit();
        instance = new Digitus(callback);
        instance.startListening();
        return instance;
    }

    public static Digitus get() {
        return instance;
    }

    public static void deinit() {
        instance = null;
    }

    public void startListening() {
        callback.onDigitusError(this, DigitusErrorType.FINGERPRINTS_UNSUPPORTED,
                new Exception("Sensore di impronte digitali non presente"));
    }

    /** No permission is ever asked for on a phone without a sensor: there is nothing to finish. */
    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
