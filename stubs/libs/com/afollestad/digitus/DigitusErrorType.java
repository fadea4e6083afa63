// Stand-in for com.afollestad.digitus.DigitusErrorType (afollestad/digitus, not served by any
// registry these machines reach): the error kinds this stand-in and the app use.
package com.afollestad.digitus;

public enum DigitusErrorType {
    FINGERPRINTS_UNSUPPORTED,
    REGISTRATION_NEEDED
}
