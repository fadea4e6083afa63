/*
 * Answer with a list in Province and a Versione number; the copy constructor keeps only errore and
 * descrizione, leaving Province null and Versione 0.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWProvinciaModel;

import java.util.List;

public class TWRispostaProvinceModel extends TWRispostaBaseModel {
    public List<TWProvinciaModel> Province;
    public int Versione;

    public TWRispostaProvinceModel() {
    }

    public TWRispostaProvinceModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
