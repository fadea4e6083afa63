/*
 * Answer for one survey: its Header, the Questions and the UserAnswers. The copy constructor wraps
 * a base answer by setting only errore and descrizione, so all three fields are null in that case.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteAnswerModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteHeaderModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteQuestionModel;

import java.util.List;

public class TWRispostaSurveyModel extends TWRispostaBaseModel {
    public TWSurveyAgenteHeaderModel Header;
    public List<TWSurveyAgenteQuestionModel> Questions;
    public List<TWSurveyAgenteAnswerModel> UserAnswers;

    public TWRispostaSurveyModel() {
    }

    public TWRispostaSurveyModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
