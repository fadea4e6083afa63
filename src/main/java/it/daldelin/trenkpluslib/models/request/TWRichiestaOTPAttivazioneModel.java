/*
 * Request that activates OTP with an activation code, a Pin and a VersioneSP number.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaOTPAttivazioneModel implements Serializable {
    public String CodiceAttivazione;
    public String Pin;
    public int VersioneSP;
}
