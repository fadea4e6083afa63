/*
 * Request carrying only the OTP activation code to check.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaOTPCheckCodiceAttivazioneModel implements Serializable {
    public String CodiceAttivazione;
}
