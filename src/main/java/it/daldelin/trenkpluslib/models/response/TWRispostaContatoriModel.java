/*
 * Answer holding one TWContatoriModel in Dati, which is null when the answer was copied from a
 * base one.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWContatoriModel;

public class TWRispostaContatoriModel extends TWRispostaBaseModel {
    public TWContatoriModel Dati;

    public TWRispostaContatoriModel() {
    }

    public TWRispostaContatoriModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
