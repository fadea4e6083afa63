/*
 * Answer with the list of countries and a Versione number. Copying a base answer leaves Nazioni
 * null and Versione 0.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWNazioneModel;

import java.util.List;

public class TWRispostaNazioniModel extends TWRispostaBaseModel {
    public List<TWNazioneModel> Nazioni;
    public int Versione;

    public TWRispostaNazioniModel() {
    }

    public TWRispostaNazioniModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
