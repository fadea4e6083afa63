/*
 * Answer with a list of agenda events in Dati. Built from a base answer, it copies errore and
 * descrizione and leaves Dati null, so check isOk before reading it.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWAgendaEventiModel;

import java.util.List;

public class TWRispostaAgendaEventiModel extends TWRispostaBaseModel {
    public List<TWAgendaEventiModel> Dati;

    public TWRispostaAgendaEventiModel() {
    }

    public TWRispostaAgendaEventiModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
