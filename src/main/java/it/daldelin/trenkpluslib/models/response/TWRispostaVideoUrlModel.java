/*
 * Answer carrying a URL string; URL stays null when the copy constructor wraps a base answer.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

public class TWRispostaVideoUrlModel extends TWRispostaBaseModel {
    public String URL;

    public TWRispostaVideoUrlModel() {
    }

    public TWRispostaVideoUrlModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
