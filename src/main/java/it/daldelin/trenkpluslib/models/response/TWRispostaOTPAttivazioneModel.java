/*
 * Answer carrying UserToken; when the copy constructor makes it from a base answer, UserToken
 * stays null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

public class TWRispostaOTPAttivazioneModel extends TWRispostaBaseModel {
    public String UserToken;

    public TWRispostaOTPAttivazioneModel() {
    }

    public TWRispostaOTPAttivazioneModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
