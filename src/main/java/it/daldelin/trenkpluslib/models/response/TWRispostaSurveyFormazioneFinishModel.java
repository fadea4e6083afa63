/*
 * Answer to finishing a course, with IdWFStarterAttestato and IdWFStarterAttestatoEnc under Dati.
 * Dati exists from construction, so an error answer made by the copy constructor has it too,
 * holding 0 and null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

import java.io.Serializable;

public class TWRispostaSurveyFormazioneFinishModel extends TWRispostaBaseModel {
    /**
     * Never null: an error answer keeps the empty Dati set here.
     */
    public Dati Dati = new Dati();

    public static class Dati implements Serializable {
        public int IdWFStarterAttestato;
        public String IdWFStarterAttestatoEnc;
    }

    public TWRispostaSurveyFormazioneFinishModel() {
    }

    public TWRispostaSurveyFormazioneFinishModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
