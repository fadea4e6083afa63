package it.daldelin.server;

import it.daldelin.trenkpluslib.models.entity.TWAgendaEventiModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAgendaEventiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAgendaEventiModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The users' appointments (data/agenda.json), by the day they start.
 */
public class AgendaRoutes {
    public static final int ERRORE_PERIODO = 422;

    public static class Evento extends TWAgendaEventiModel {
        public int IdAgente;
    }

    private final Store store;

    AgendaRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Agenda/GetAgendaEventi", this::getAgendaEventi);
    }

    /**
     * The events starting on a day from Dal to Al, both included, in date order.
     */
    private Object getAgendaEventi(TrenkPlusServer.Chiamata chiamata) {
        int idAgente = chiamata.utente().IdAgente;
        TWRichiestaAgendaEventiModel richiesta = chiamata.corpo(TWRichiestaAgendaEventiModel.class);
        if (richiesta.Dal == null || richiesta.Al == null || richiesta.Dal.after(richiesta.Al))
            return TrenkPlusServer.errore(ERRORE_PERIODO, "Periodo non valido");
        SimpleDateFormat giorno = new SimpleDateFormat("yyyy-MM-dd");
        String dal = giorno.format(richiesta.Dal);
        String al = giorno.format(richiesta.Al);
        TWRispostaAgendaEventiModel risposta = new TWRispostaAgendaEventiModel();
        risposta.Dati = new ArrayList<>();
        for (Evento evento : store.lista("agenda", Evento.class)) {
            String inizio = evento.DataInizio.substring(0, 10);
            if (evento.IdAgente == idAgente && inizio.compareTo(dal) >= 0 && inizio.compareTo(al) <= 0)
                risposta.Dati.add(evento);
        }
        risposta.Dati.sort((a, b) -> a.DataInizio.compareTo(b.DataInizio));
        return risposta;
    }
}
