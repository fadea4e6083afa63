/*
 * Answer to enrolling in a course: Dati.Formazione holds the TWSurveyFormazioneModel. Dati is made
 * with the object, so callers can read Dati.Formazione without a null check on Dati, even on an
 * error answer; Formazione itself may be null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneModel;

import java.io.Serializable;

public class TWRispostaSurveyFormazioneIscrizioneCorsoModel extends TWRispostaBaseModel {
    /**
     * Never null: an error answer keeps the empty Dati set here.
     */
    public Dati Dati = new Dati();

    public static class Dati implements Serializable {
        public TWSurveyFormazioneModel Formazione;
    }

    public TWRispostaSurveyFormazioneIscrizioneCorsoModel() {
    }

    public TWRispostaSurveyFormazioneIscrizioneCorsoModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
