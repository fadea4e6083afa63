/*
 * Answer listing regions in Dati; the copy constructor keeps only errore and descrizione, so Dati
 * is null on an error answer.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWRegioneModel;

import java.util.List;

public class TWRispostaRegioniModel extends TWRispostaBaseModel {
    public List<TWRegioneModel> Dati;

    public TWRispostaRegioniModel() {
    }

    public TWRispostaRegioniModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
