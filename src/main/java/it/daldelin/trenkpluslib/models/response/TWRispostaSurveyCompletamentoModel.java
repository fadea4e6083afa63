/*
 * Answer holding a list of TWSurveyAgenteAnswerModel in Dati; the copy constructor copies only
 * errore and descrizione from a base answer, so Dati is null there.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteAnswerModel;

import java.util.List;

public class TWRispostaSurveyCompletamentoModel extends TWRispostaBaseModel {
    public List<TWSurveyAgenteAnswerModel> Dati;

    public TWRispostaSurveyCompletamentoModel() {
    }

    public TWRispostaSurveyCompletamentoModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
