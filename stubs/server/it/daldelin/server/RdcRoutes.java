package it.daldelin.server;

import it.daldelin.trenkpluslib.models.entity.TWRichiestaDisponibilitaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRdc;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRichiesteDisponibilitaSaveModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRichiesteDisponibilitaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSalvaRichiestaDisponibilitaModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The availability requests (richieste di disponibilità) sent to the users, data/rdc.json, and
 * their answers: Stato 0 waiting, 1 accepted, 2 declined, 3 no longer available.
 */
public class RdcRoutes {
    public static final int ERRORE_RICHIESTA_NON_TROVATA = 170;
    public static final int ERRORE_STATO_NON_VALIDO = 171;
    /**
     * The request can't be answered any more: the app shows the description in its banner.
     */
    public static final int ERRORE_RICHIESTA_CHIUSA = -2;

    /**
     * A request to one user; accepting it may start a contract to sign (a workflow of the
     * documents).
     */
    public static class Richiesta extends TWRichiestaDisponibilitaModel {
        public int IdAgente;
        public String IdFirmaDigitaleWorkflowEnc;
        public String IdWorkflowStarterEnc;
    }

    private final Store store;

    RdcRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Rdc/GetRichiesteDisponibilita", this::getRichiesteDisponibilita);
        server.route("/Rdc/SaveRichiesteDisponibilitaRisposta", this::saveRichiesteDisponibilitaRisposta);
    }

    /**
     * The user's requests, or only the one asked for by id.
     */
    private Object getRichiesteDisponibilita(TrenkPlusServer.Chiamata chiamata) {
        int idAgente = chiamata.utente().IdAgente;
        int id = chiamata.corpo(TWRichiestaRdc.class).IdAziendaCollaboratoriRichiestaDisponibilita;
        TWRispostaRichiesteDisponibilitaModel risposta = new TWRispostaRichiesteDisponibilitaModel();
        risposta.RichiesteDisponibilita = new ArrayList<>();
        for (Richiesta richiesta : store.lista("rdc", Richiesta.class))
            if (richiesta.IdAgente == idAgente && (id == 0 || richiesta.IdAziendaCollaboratoriRichiestaDisponibilita == id))
                risposta.RichiesteDisponibilita.add(richiesta);
        if (id != 0 && risposta.RichiesteDisponibilita.isEmpty())
            risposta.descrizione = "Richiesta di disponibilità non trovata";
        return risposta;
    }

    /**
     * Stores the answer (0 takes it back) while the request is open; an accepted request hands
     * back its contract's workflow.
     */
    private Object saveRichiesteDisponibilitaRisposta(TrenkPlusServer.Chiamata chiamata) {
        int idAgente = chiamata.utente().IdAgente;
        TWRichiestaRichiesteDisponibilitaSaveModel risposta = chiamata.corpo(TWRichiestaRichiesteDisponibilitaSaveModel.class);
        for (Richiesta richiesta : store.lista("rdc", Richiesta.class)) {
            if (richiesta.IdAgente != idAgente || richiesta.IdAziendaCollaboratoriRichiestaDisponibilita != risposta.IdAziendaCollaboratoriRichiestaDisponibilita)
                continue;
            if (risposta.Stato < 0 || risposta.Stato > 2)
                return TrenkPlusServer.errore(ERRORE_STATO_NON_VALIDO, "Risposta non valida");
            if (richiesta.Stato == 3)
                return TrenkPlusServer.errore(ERRORE_RICHIESTA_CHIUSA, "La richiesta non è più disponibile");
            if (richiesta.ScadenzaRichiesta != null && richiesta.ScadenzaRichiesta.before(new Date()))
                return TrenkPlusServer.errore(ERRORE_RICHIESTA_CHIUSA, "La richiesta è scaduta il "
                        + new SimpleDateFormat("dd/MM/yyyy").format(richiesta.ScadenzaRichiesta));
            richiesta.Stato = risposta.Stato;
            TWRispostaSalvaRichiestaDisponibilitaModel salvata = new TWRispostaSalvaRichiestaDisponibilitaModel();
            if (richiesta.Stato == 1) {
                salvata.IdFirmaDigitaleWorkflowEnc = richiesta.IdFirmaDigitaleWorkflowEnc;
                salvata.IdWorkflowStarterEnc = richiesta.IdWorkflowStarterEnc;
            }
            return salvata;
        }
        return TrenkPlusServer.errore(ERRORE_RICHIESTA_NON_TROVATA, "Richiesta di disponibilità non trovata");
    }

    /**
     * The requests the user can still answer.
     */
    static int daRispondere(Store store, Utente utente) {
        int conta = 0;
        Date adesso = new Date();
        for (Richiesta richiesta : store.lista("rdc", Richiesta.class))
            if (richiesta.IdAgente == utente.IdAgente && richiesta.Stato == 0 && (richiesta.ScadenzaRichiesta == null || !richiesta.ScadenzaRichiesta.before(adesso)))
                conta++;
        return conta;
    }
}
