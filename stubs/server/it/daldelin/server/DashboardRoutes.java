package it.daldelin.server;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWContatoriModel;
import it.daldelin.trenkpluslib.models.entity.TWNewsFeedModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNewsFeedModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaContatoriModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsFeedModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * The dashboard's counters and the news feed (data/newsfeed.json, pictures in data/media). Each
 * area adds its count to contatori().
 */
public class DashboardRoutes {

    /**
     * A feed item: for everybody (IdAgente 0) or for one user; InEvidenza ones also go to the
     * dashboard (TipoNews 1).
     */
    public static class Notizia extends TWNewsFeedModel {
        public int IdAgente;
        public boolean InEvidenza;
    }

    /**
     * Who opened which feed item, and when.
     */
    public static class Lettura {
        public int IdAgente;
        public int IdCmsNews;
        public Date Data;
    }

    public static final int ERRORE_NON_TROVATA = 404;

    private final Store store;
    private final File media = new File(System.getProperty(TrenkPlusServer.PROPERTY_DATA, "stubs/server/data"), "media");

    DashboardRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Dashboard/GetCounters", this::getCounters);
        server.route("/News/GetNewsFeed", this::getNewsFeed);
        server.route("/News/SetNewsFeedLog", this::setNewsFeedLog);
        server.route("/Media/GetImmagineNews", chiamata -> immagine(chiamata, false));
        server.route("/Media/GetAnteprimaVideo", chiamata -> immagine(chiamata, false));
        server.route("/Media/GetImmagineNewsFeed", chiamata -> immagine(chiamata, true));
    }

    private Object getCounters(TrenkPlusServer.Chiamata chiamata) {
        TWRispostaContatoriModel risposta = new TWRispostaContatoriModel();
        risposta.Dati = contatori(chiamata.utente());
        return risposta;
    }

    TWContatoriModel contatori(Utente utente) {
        TWContatoriModel contatori = new TWContatoriModel();
        contatori.CountNotifiche = NotificheRoutes.daLeggere(store, utente);
        contatori.CountDocumentiDaFirmare = DocumentiRoutes.daFirmare(store, utente).size();
        contatori.CountRDC = RdcRoutes.daRispondere(store, utente);
        contatori.CountMeeting = MeetingRoutes.inProgramma(store, utente).size();
        contatori.CountFormazione = FormazioneRoutes.daCompletare(store, utente);
        return contatori;
    }

    /**
     * TipoNews 1 is the dashboard's selection, 0 the whole feed; newest first.
     */
    private Object getNewsFeed(TrenkPlusServer.Chiamata chiamata) {
        TWRichiestaNewsFeedModel richiesta = chiamata.corpo(TWRichiestaNewsFeedModel.class);
        Utente utente = chiamata.utenteOppureNessuno();
        int idAgente = utente == null ? 0 : utente.IdAgente;
        TWRispostaNewsFeedModel risposta = new TWRispostaNewsFeedModel();
        risposta.NewsFeed = new ArrayList<>();
        for (Notizia notizia : store.lista("newsfeed", Notizia.class)) {
            if (visibile(notizia, idAgente) && (richiesta.TipoNews != 1 || notizia.InEvidenza))
                risposta.NewsFeed.add(notizia);
        }
        risposta.NewsFeed.sort(Comparator.comparing((TWNewsFeedModel n) -> n.DatePublic).reversed());
        return risposta;
    }

    private static boolean visibile(Notizia notizia, int idAgente) {
        return notizia.IdAgente == 0 || notizia.IdAgente == idAgente;
    }

    /**
     * The pictures of the feed items the caller sees, in data/media: an article's or a video's
     * own (IDMASTERENC.png), or, by type, the one of its kind (tipoN.png).
     */
    private Object immagine(TrenkPlusServer.Chiamata chiamata, boolean perTipo) throws IOException {
        Utente utente = chiamata.utenteOppureNessuno();
        String idMasterEnc = chiamata.parametro("idMasterEnc");
        for (Notizia notizia : store.lista("newsfeed", Notizia.class)) {
            if (visibile(notizia, utente == null ? 0 : utente.IdAgente) && idMasterEnc != null && idMasterEnc.equals(notizia.IdMasterEnc)
                    && (!perTipo || String.valueOf(notizia.TipoMaster).equals(chiamata.parametro("tipoMaster")))) {
                File file = new File(media, perTipo ? "tipo" + notizia.TipoMaster + ".png" : idMasterEnc + ".png");
                if (file.exists())
                    return Files.readAllBytes(file.toPath());
            }
        }
        return TrenkPlusServer.errore(ERRORE_NON_TROVATA, "Immagine non trovata");
    }

    /**
     * Only a feed item the user sees is logged.
     */
    private Object setNewsFeedLog(TrenkPlusServer.Chiamata chiamata) {
        Lettura lettura = new Lettura();
        lettura.IdAgente = chiamata.utente().IdAgente;
        lettura.IdCmsNews = chiamata.corpo(TWRichiestaNewsFeedModel.class).IdCmsNews;
        lettura.Data = new Date();
        for (Notizia notizia : store.lista("newsfeed", Notizia.class)) {
            if (visibile(notizia, lettura.IdAgente) && notizia.IdCmsNews == lettura.IdCmsNews) {
                store.lista("newsfeedlog", Lettura.class).add(lettura);
                return new TWRispostaBaseModel();
            }
        }
        return TrenkPlusServer.errore(ERRORE_NON_TROVATA, "Notizia non trovata");
    }
}
