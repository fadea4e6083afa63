/*
 * Answer with one ad and whether the user is already a candidate. A copied failure leaves Annuncio
 * null and IsUtenteCandidato false.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWAnnunciModel;

public class TWRispostaAnnuncioModel extends TWRispostaBaseModel {
    public TWAnnunciModel Annuncio;
    public boolean IsUtenteCandidato;

    public TWRispostaAnnuncioModel() {
    }

    public TWRispostaAnnuncioModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
