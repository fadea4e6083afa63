/*
 * Answer to a signature request that returns the encoded IdFirmaDigitaleWorkflowStarterFirmeEnc
 * inside a nested Dati.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

import java.io.Serializable;

public class TWRispostaFirmaDocumentoModel extends TWRispostaBaseModel {
    /**
     * Never null: an error answer keeps the empty Dati set here.
     */
    public Dati Dati = new Dati();

    /**
     * A static nested Serializable class, so the answer stays serializable. On a copied error its
     * one field is null.
     */
    public static class Dati implements Serializable {
        public String IdFirmaDigitaleWorkflowStarterFirmeEnc;
    }

    public TWRispostaFirmaDocumentoModel() {
    }

    public TWRispostaFirmaDocumentoModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
