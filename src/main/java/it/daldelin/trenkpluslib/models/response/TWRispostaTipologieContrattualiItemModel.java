/*
 * Answer listing TWTipologiaContrattualeItemModel items in Dati; the copy constructor turns a base
 * answer into this type with Dati left null, as on a failure.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWTipologiaContrattualeItemModel;

import java.util.List;

public class TWRispostaTipologieContrattualiItemModel extends TWRispostaBaseModel {
    public List<TWTipologiaContrattualeItemModel> Dati;

    public TWRispostaTipologieContrattualiItemModel() {
    }

    public TWRispostaTipologieContrattualiItemModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
