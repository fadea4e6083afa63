/*
 * Answer listing TWSurveyAgenteListModel items in Dati; the copy constructor keeps errore and
 * descrizione, leaving Dati null on errors.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteListModel;

import java.util.List;

public class TWRispostaSurveyListModel extends TWRispostaBaseModel {
    public List<TWSurveyAgenteListModel> Dati;

    public TWRispostaSurveyListModel() {
    }

    public TWRispostaSurveyListModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
