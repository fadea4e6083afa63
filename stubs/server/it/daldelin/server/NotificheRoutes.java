package it.daldelin.server;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWFilialeModel;
import it.daldelin.trenkpluslib.models.entity.TWNotificaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaColloquioRispostaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNotificheModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFilialiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNotificheModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * The users' notifications (data/notifiche.json): the list by sending date or one by its id, the
 * read mark, and the answers to the requests they carry (an interview, the availability for a
 * selection).
 */
public class NotificheRoutes {
    public static final int ERRORE_NON_TROVATA = 404;
    public static final int ERRORE_RISPOSTA = 409;

    /**
     * A notification of one user. GiorniFa is how many days before the server's start it was sent
     * (so the data stays within the app's window of the last months); the answer given is kept in
     * Risposta (1 yes, 2 no) and, for an accepted interview, IdFiliale.
     */
    public static class Notifica extends TWNotificaModel {
        public int IdAgente;
        public int GiorniFa;
        public int Risposta;
        public int IdFiliale;
    }

    private final Store store;
    /**
     * In whole seconds, as dates travel: a notification sent at the start is within a period
     * ending "now".
     */
    private final long avvio = System.currentTimeMillis() / 1000 * 1000;

    NotificheRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Notifiche/GetNotifiche", this::getNotifiche);
        server.route("/Notifiche/NotificaIsRead", this::notificaIsRead);
        server.route("/Notifiche/RispostaRichiestaColloquio", this::rispostaRichiestaColloquio);
        server.route("/Notifiche/SaveDisponibilitaSelezioneAnnuncio", this::saveDisponibilitaSelezioneAnnuncio);
        server.route("/Meeting/GetFilialiVideoColloquio", this::getFilialiVideoColloquio);
    }

    /**
     * The user's notifications, newest first.
     */
    List<Notifica> notifiche(Utente utente) {
        List<Notifica> notifiche = new ArrayList<>();
        for (Notifica notifica : store.lista("notifiche", Notifica.class)) {
            if (notifica.DataInserimento == null)
                notifica.DataInserimento = new Date(avvio - notifica.GiorniFa * 24L * 3600 * 1000);
            if (notifica.IdAgente == utente.IdAgente)
                notifiche.add(notifica);
        }
        notifiche.sort(Comparator.comparing((Notifica n) -> n.DataInserimento).reversed());
        return notifiche;
    }

    /**
     * The dashboard's counter.
     */
    static int daLeggere(Store store, Utente utente) {
        int conta = 0;
        for (Notifica notifica : store.lista("notifiche", Notifica.class))
            if (notifica.IdAgente == utente.IdAgente && notifica.DaLeggere)
                conta++;
        return conta;
    }

    /**
     * IdMessaggiCritici asks for one notification (the detail opened by its id); otherwise those
     * sent between DataInvioDal and DataInvioAl.
     */
    private Object getNotifiche(TrenkPlusServer.Chiamata chiamata) {
        TWRichiestaNotificheModel richiesta = chiamata.corpo(TWRichiestaNotificheModel.class);
        TWRispostaNotificheModel risposta = new TWRispostaNotificheModel();
        risposta.Notifiche = new ArrayList<>();
        for (Notifica notifica : notifiche(chiamata.utente())) {
            if (richiesta.IdMessaggiCritici > 0 ? notifica.IdMessaggio == richiesta.IdMessaggiCritici
                    : (richiesta.DataInvioDal == null || !notifica.DataInserimento.before(richiesta.DataInvioDal))
                    && (richiesta.DataInvioAl == null || !notifica.DataInserimento.after(richiesta.DataInvioAl)))
                risposta.Notifiche.add(notifica);
        }
        return risposta;
    }

    private Object notificaIsRead(TrenkPlusServer.Chiamata chiamata) {
        String id = chiamata.parametro("IdNotifica");
        for (Notifica notifica : notifiche(chiamata.utente())) {
            if (String.valueOf(notifica.IdMessaggio).equals(id)) {
                notifica.DaLeggere = false;
                return new TWRispostaBaseModel();
            }
        }
        return TrenkPlusServer.errore(ERRORE_NON_TROVATA, "Notifica non trovata");
    }

    /**
     * An accepted interview needs the branch, one of those the interviews are held in.
     */
    private Object rispostaRichiestaColloquio(TrenkPlusServer.Chiamata chiamata) {
        TWRichiestaColloquioRispostaModel richiesta = chiamata.corpo(TWRichiestaColloquioRispostaModel.class);
        Notifica notifica = richiesta(chiamata, n -> n.IdColloquio, richiesta.IdColloquio);
        TWRispostaBaseModel errore = controlla(notifica, richiesta.Risposta, "Richiesta di colloquio non trovata");
        if (errore != null)
            return errore;
        if (richiesta.Risposta == 1 && !filialeVideoColloquio(richiesta.IdFiliale))
            return TrenkPlusServer.errore(ERRORE_RISPOSTA, "Scegli la filiale per il colloquio");
        notifica.IdFiliale = richiesta.Risposta == 1 ? richiesta.IdFiliale : 0;
        return rispondi(notifica, richiesta.Risposta);
    }

    private Object saveDisponibilitaSelezioneAnnuncio(TrenkPlusServer.Chiamata chiamata) {
        TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel richiesta = chiamata.corpo(TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel.class);
        Notifica notifica = richiesta(chiamata, n -> n.IdCmsAnnunciProfiliCandidati, richiesta.IdCmsAnnunciProfiliCandidati);
        TWRispostaBaseModel errore = controlla(notifica, richiesta.StatoCandidato, "Selezione non trovata");
        return errore != null ? errore : rispondi(notifica, richiesta.StatoCandidato);
    }

    /**
     * The user's notification carrying the request with that id.
     */
    private Notifica richiesta(TrenkPlusServer.Chiamata chiamata, ToIntFunction<Notifica> campo, int id) {
        for (Notifica n : notifiche(chiamata.utente()))
            if (id > 0 && campo.applyAsInt(n) == id)
                return n;
        return null;
    }

    private boolean filialeVideoColloquio(int idFiliale) {
        for (TWFilialeModel filiale : store.lista("filialicolloquio", TWFilialeModel.class))
            if (filiale.IdFiliale == idFiliale)
                return true;
        return false;
    }

    /**
     * The branches that hold video interviews, to choose from when accepting one.
     */
    private Object getFilialiVideoColloquio(TrenkPlusServer.Chiamata chiamata) {
        chiamata.utente();
        TWRispostaFilialiModel risposta = new TWRispostaFilialiModel();
        risposta.Filiali = store.lista("filialicolloquio", TWFilialeModel.class);
        return risposta;
    }

    private TWRispostaBaseModel controlla(Notifica notifica, int risposta, String nonTrovata) {
        if (notifica == null)
            return TrenkPlusServer.errore(ERRORE_NON_TROVATA, nonTrovata);
        if (!notifica.DaRispondere)
            return TrenkPlusServer.errore(ERRORE_RISPOSTA, "Hai già risposto a questa richiesta");
        if (risposta != 1 && risposta != 2)
            return TrenkPlusServer.errore(ERRORE_RISPOSTA, "Risposta non valida");
        return null;
    }

    private Object rispondi(Notifica notifica, int risposta) {
        notifica.Risposta = risposta;
        notifica.DaRispondere = false;
        return new TWRispostaBaseModel();
    }
}
