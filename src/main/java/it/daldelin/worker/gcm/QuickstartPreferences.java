/*
 * Package-private string keys for registration-complete and token-sent state.
 */
package it.daldelin.worker.gcm;

class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
