// Stand-in for com.afollestad.digitus.DigitusCallback (afollestad/digitus, not served): what the
// fingerprint reader reports to the app.
package com.afollestad.digitus;

public interface DigitusCallback {

    void onDigitusReady(Digitus digitus);

    void onDigitusListening(boolean newFingerprint);

    void onDigitusAuthenticated(Digitus digitus);

    void onDigitusError(Digitus digitus, DigitusErrorType type, Exception e);
}
