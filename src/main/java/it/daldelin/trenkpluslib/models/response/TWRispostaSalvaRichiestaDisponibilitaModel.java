/*
 * Answer to saving an availability request, with the strings IdFirmaDigitaleWorkflowEnc and
 * IdWorkflowStarterEnc; both stay null when the copy constructor wraps a base answer.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

public class TWRispostaSalvaRichiestaDisponibilitaModel extends TWRispostaBaseModel {
    public String IdFirmaDigitaleWorkflowEnc;
    public String IdWorkflowStarterEnc;

    public TWRispostaSalvaRichiestaDisponibilitaModel() {
    }

    public TWRispostaSalvaRichiestaDisponibilitaModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
