/*
 * Answer with the list of municipalities and a Versione number. A copied failure leaves Comuni
 * null and Versione 0.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.ComuneModel;

import java.util.List;

public class TWRispostaComuniModel extends TWRispostaBaseModel {
    public List<ComuneModel> Comuni;
    public int Versione;

    public TWRispostaComuniModel() {
    }

    public TWRispostaComuniModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
