/*
 * Answer listing the availability requests in RichiesteDisponibilita; the copy constructor carries
 * over only errore and descrizione, leaving the list null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWRichiestaDisponibilitaModel;

import java.util.List;

public class TWRispostaRichiesteDisponibilitaModel extends TWRispostaBaseModel {
    public List<TWRichiestaDisponibilitaModel> RichiesteDisponibilita;

    public TWRispostaRichiesteDisponibilitaModel() {
    }

    public TWRispostaRichiesteDisponibilitaModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
