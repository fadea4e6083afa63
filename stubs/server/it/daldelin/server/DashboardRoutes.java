package it.daldelin.server;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWContatoriModel;
import it.daldelin.trenkpluslib.models.entity.TWNewsFeedModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNewsFeedModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaContatoriModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsFeedModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * The dashboard's counters and the news feed (data/newsfeed.json). Each area adds its count to
 * contatori().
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

    private final Store store;

    DashboardRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Dashboard/GetCounters", this::getCounters);
        server.route("/News/GetNewsFeed", this::getNewsFeed);
        server.route("/News/SetNewsFeedLog", this::setNewsFeedLog);
    }

    private Object getCounters(TrenkPlusServer.Chiamata chiamata) {
        TWRispostaContatoriModel risposta = new TWRispostaContatoriModel();
        risposta.Dati = contatori(chiamata.utente());
        return risposta;
    }

    TWContatoriModel contatori(Utente utente) {
        TWContatoriModel contatori = new TWContatoriModel();
        contatori.CountDocumentiDaFirmare = DocumentiRoutes.daFirmare(store, utente).size();
        contatori.CountRDC = RdcRoutes.daRispondere(store, utente);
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
            if ((notizia.IdAgente == 0 || notizia.IdAgente == idAgente) && (richiesta.TipoNews != 1 || notizia.InEvidenza))
                risposta.NewsFeed.add(notizia);
        }
        risposta.NewsFeed.sort(Comparator.comparing((TWNewsFeedModel n) -> n.DatePublic).reversed());
        return risposta;
    }

    private Object setNewsFeedLog(TrenkPlusServer.Chiamata chiamata) {
        Lettura lettura = new Lettura();
        lettura.IdAgente = chiamata.utente().IdAgente;
        lettura.IdCmsNews = chiamata.corpo(TWRichiestaNewsFeedModel.class).IdCmsNews;
        lettura.Data = new Date();
        store.lista("newsfeedlog", Lettura.class).add(lettura);
        return new TWRispostaBaseModel();
    }
}
