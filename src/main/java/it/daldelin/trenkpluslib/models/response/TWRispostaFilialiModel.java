/*
 * Answer listing branches as TWFilialeModel. Copying a base answer brings only errore and
 * descrizione and leaves Filiali null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWFilialeModel;

import java.util.List;

public class TWRispostaFilialiModel extends TWRispostaBaseModel {
    public List<TWFilialeModel> Filiali;

    public TWRispostaFilialiModel() {
    }

    public TWRispostaFilialiModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
