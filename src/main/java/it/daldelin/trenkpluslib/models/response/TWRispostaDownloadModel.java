/*
 * Answer holding downloaded bytes in content, which stays null when the answer is built from a
 * base answer.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

public class TWRispostaDownloadModel extends TWRispostaBaseModel {
    public byte[] content;

    public TWRispostaDownloadModel() {
    }

    public TWRispostaDownloadModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
