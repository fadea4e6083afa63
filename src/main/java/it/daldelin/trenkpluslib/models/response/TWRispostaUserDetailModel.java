/*
 * Answer listing TWUserDetailModel items in Dati; the copy constructor keeps only errore and
 * descrizione, so Dati is null on a wrapped error.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWUserDetailModel;

import java.util.List;

public class TWRispostaUserDetailModel extends TWRispostaBaseModel {
    public List<TWUserDetailModel> Dati;

    public TWRispostaUserDetailModel() {
    }

    public TWRispostaUserDetailModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
