/*
 * Answer with no fields beyond errore and descrizione; the copy constructor rewraps a base answer
 * as this type.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

public class TWRispostaNewsModel extends TWRispostaBaseModel {

    public TWRispostaNewsModel() {
    }

    public TWRispostaNewsModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
