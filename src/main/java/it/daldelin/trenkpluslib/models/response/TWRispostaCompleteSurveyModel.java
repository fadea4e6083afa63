/*
 * Answer to completing a survey. A nested Dati holds whether it was passed, a new survey id and
 * the id of the certificate workflow starter in numeric and encoded form.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

import java.io.Serializable;

public class TWRispostaCompleteSurveyModel extends TWRispostaBaseModel {
    /**
     * Never null: an error answer keeps the empty Dati set here.
     */
    public Dati Dati = new Dati();

    /**
     * A static nested Serializable class, so the whole answer can be serialized. On an error copy
     * its int fields stay 0 and isSurveySuperata stays false.
     */
    public static class Dati implements Serializable {
        public boolean isSurveySuperata;
        public int NewIdSurveyAgente;
        public int IdWFStarterAttestato;
        public String IdWFStarterAttestatoEnc;
    }

    public TWRispostaCompleteSurveyModel() {
    }

    public TWRispostaCompleteSurveyModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
