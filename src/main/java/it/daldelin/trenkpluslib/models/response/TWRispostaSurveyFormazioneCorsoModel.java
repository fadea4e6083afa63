/*
 * Answer for a course: Dati holds the Slides and IdSlidePartenza. Dati is created with the object,
 * so even an error answer built by the copy constructor has it, with Slides null and
 * IdSlidePartenza 0.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneCorsoSlideModel;

import java.io.Serializable;
import java.util.List;

public class TWRispostaSurveyFormazioneCorsoModel extends TWRispostaBaseModel {
    /**
     * Never null: an error answer keeps the empty Dati set here.
     */
    public Dati Dati = new Dati();

    public static class Dati implements Serializable {
        public List<TWSurveyFormazioneCorsoSlideModel> Slides;
        public int IdSlidePartenza;
    }

    public TWRispostaSurveyFormazioneCorsoModel() {
    }

    public TWRispostaSurveyFormazioneCorsoModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
