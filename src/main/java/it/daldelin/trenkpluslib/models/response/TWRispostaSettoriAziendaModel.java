/*
 * Answer listing TWSettoreAziendaModel items in Dati; when the copy constructor wraps a failed
 * base answer, only errore and descrizione are set and Dati is null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWSettoreAziendaModel;

import java.util.List;

public class TWRispostaSettoriAziendaModel extends TWRispostaBaseModel {
    public List<TWSettoreAziendaModel> Dati;

    public TWRispostaSettoriAziendaModel() {
    }

    public TWRispostaSettoriAziendaModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
