/*
 * Answer listing TWSurveyFormazioneModel items in Dati; a base answer wrapped by the copy
 * constructor leaves Dati null, so check isOk before use.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneModel;

import java.util.List;

public class TWRispostaSurveyFormazioneModel extends TWRispostaBaseModel {
    public List<TWSurveyFormazioneModel> Dati;

    public TWRispostaSurveyFormazioneModel() {
    }

    public TWRispostaSurveyFormazioneModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
