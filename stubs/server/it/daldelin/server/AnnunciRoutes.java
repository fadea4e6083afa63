package it.daldelin.server;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWAnnunciModel;
import it.daldelin.trenkpluslib.models.entity.TWCandidaturaModel;
import it.daldelin.trenkpluslib.models.entity.TWSettoreAziendaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnunciModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnuncioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaCandidaturaAnnuncioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaUploadMediaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnunciModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioCandidaturaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaCandidatureDipendenteModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSettoriAziendaModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Job offers (data/annunci.json, sectors in data/settori.json), the users' applications to them
 * (data/candidature.json) and the presentation videos their referente uploads.
 */
public class AnnunciRoutes {
    public static final int ERRORE_RICHIESTA = 300;
    public static final int ERRORE_ANNUNCIO_NON_TROVATO = 310;
    public static final int ERRORE_ANNUNCIO_CHIUSO = 311;
    public static final int ERRORE_GIA_CANDIDATO = 312;
    public static final int ERRORE_NON_REFERENTE = 320;
    public static final int ERRORE_VIDEO = 321;
    /**
     * An application made from the offer (the app's "posting"; 1 and 4 are the agency's matches).
     */
    public static final int CANDIDATURA_ANNUNCIO = 3;

    /**
     * An offer, with the region and province names the search filters by and the survey its
     * candidates fill in (0: none).
     */
    public static class Offerta extends TWAnnunciModel {
        public String Regione;
        public String Provincia;
        public int IdSurvey;
    }

    /**
     * A user's application to an offer: StatoProfilo 0 waiting, 1 accepted, 2 refused; it is
     * closed by IsChiusura or when the offer closes.
     */
    public static class Candidatura {
        public int IdAgente;
        public int IdAnnuncio;
        public int IdCmsAnnunciProfiliCandidati;
        public int TipoCandidatura;
        public int StatoProfilo;
        public boolean IsChiusura;
        public int IDSurveyAgente;
        public Date Data;
    }

    /**
     * A presentation video uploaded for an offer.
     */
    public static class Video {
        public int IdAnnuncio;
        public int IdAgente;
        public int IDTipoMultimedia;
        public String MimeType;
        public int Dimensione;
        public Date Data;
    }

    /**
     * An opening of an offer's page (UpdateInfoClick); IdAgente 0 for a logged-out user.
     */
    public static class Visualizzazione {
        public int IdAnnuncio;
        public int IdAgente;
        public Date Data;
    }

    private final Store store;

    AnnunciRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Annunci/GetAnnunci", this::getAnnunci);
        server.route("/Annunci/GetAnnunciSettori", this::getAnnunciSettori);
        server.route("/Annunci/GetAnnuncio", this::getAnnuncio);
        server.route("/Annunci/CandidaturaAnnuncio", this::candidaturaAnnuncio);
        server.route("/Media/SaveAnnunciVideo", this::saveAnnunciVideo);
        server.route("/Candidature/GetCandidatureDipendente", this::getCandidatureDipendente);
    }

    /**
     * The open offers that match every filter given, newest first; a page of `take` after the
     * offer idAnnuncio (0: from the first). TotalCount counts every match.
     */
    private Object getAnnunci(TrenkPlusServer.Chiamata chiamata) {
        TWRichiestaAnnunciModel richiesta = chiamata.corpo(TWRichiestaAnnunciModel.class);
        if (richiesta.take <= 0)
            return TrenkPlusServer.errore(ERRORE_RICHIESTA, "Numero di annunci per pagina non valido");
        List<Offerta> trovate = new ArrayList<>();
        for (Offerta offerta : store.lista("annunci", Offerta.class)) {
            if (aperta(offerta) && contiene(offerta.Posizione, richiesta.mansione) && uguale(offerta.Regione, richiesta.regione)
                    && uguale(offerta.Provincia, richiesta.provincia) && (richiesta.idMansione <= 0 || offerta.IdMansione == richiesta.idMansione))
                trovate.add(offerta);
        }
        trovate.sort(Comparator.comparingInt((Offerta o) -> o.IDAnnunci).reversed());
        TWRispostaAnnunciModel risposta = new TWRispostaAnnunciModel();
        risposta.TotalCount = trovate.size();
        risposta.Annunci = new ArrayList<>();
        for (Offerta offerta : trovate) {
            if (risposta.Annunci.size() < richiesta.take && (richiesta.idAnnuncio <= 0 || offerta.IDAnnunci < richiesta.idAnnuncio))
                risposta.Annunci.add(offerta);
        }
        return risposta;
    }

    private Object getAnnunciSettori(TrenkPlusServer.Chiamata chiamata) {
        TWRispostaSettoriAziendaModel risposta = new TWRispostaSettoriAziendaModel();
        risposta.Dati = new ArrayList<>(store.lista("settori", TWSettoreAziendaModel.class));
        return risposta;
    }

    /**
     * Any offer, closed ones too (a closed application opens it); its referente may change its
     * settings.
     */
    private Object getAnnuncio(TrenkPlusServer.Chiamata chiamata) {
        TWRichiestaAnnuncioModel richiesta = chiamata.corpo(TWRichiestaAnnuncioModel.class);
        Offerta offerta = offerta(richiesta.IdAnnuncio);
        if (offerta == null)
            return TrenkPlusServer.errore(ERRORE_ANNUNCIO_NON_TROVATO, "Annuncio non trovato");
        Utente utente = chiamata.utenteOppureNessuno();
        int idAgente = utente == null ? 0 : utente.IdAgente;
        if (richiesta.UpdateInfoClick) {
            Visualizzazione visualizzazione = new Visualizzazione();
            visualizzazione.IdAnnuncio = offerta.IDAnnunci;
            visualizzazione.IdAgente = idAgente;
            visualizzazione.Data = new Date();
            store.lista("visualizzazioni", Visualizzazione.class).add(visualizzazione);
        }
        TWRispostaAnnuncioModel risposta = new TWRispostaAnnuncioModel();
        risposta.Annuncio = TrenkPlusClient.gson.fromJson(TrenkPlusClient.gson.toJsonTree(offerta), TWAnnunciModel.class);
        risposta.Annuncio.EnableImpostazioni = idAgente != 0 && idAgente == offerta.IDAgenteRiferimento;
        risposta.IsUtenteCandidato = candidatura(idAgente, offerta.IDAnnunci) != null;
        return risposta;
    }

    private Object candidaturaAnnuncio(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        TWRichiestaCandidaturaAnnuncioModel richiesta = chiamata.corpo(TWRichiestaCandidaturaAnnuncioModel.class);
        Offerta offerta = offerta(richiesta.IdAnnuncio);
        if (offerta == null)
            return TrenkPlusServer.errore(ERRORE_ANNUNCIO_NON_TROVATO, "Annuncio non trovato");
        if (!aperta(offerta))
            return TrenkPlusServer.errore(ERRORE_ANNUNCIO_CHIUSO, "L'annuncio non accetta più candidature");
        if (candidatura(utente.IdAgente, offerta.IDAnnunci) != null)
            return TrenkPlusServer.errore(ERRORE_GIA_CANDIDATO, "Ti sei già candidato a questo annuncio");
        List<Candidatura> candidature = store.lista("candidature", Candidatura.class);
        Candidatura candidatura = new Candidatura();
        candidatura.IdAgente = utente.IdAgente;
        candidatura.IdAnnuncio = offerta.IDAnnunci;
        candidatura.IdCmsAnnunciProfiliCandidati = richiesta.IdCmsAnnunciProfiliCandidati;
        candidatura.TipoCandidatura = CANDIDATURA_ANNUNCIO;
        candidatura.Data = new Date();
        // The survey the candidate is asked to fill in, as a number of its own.
        if (offerta.IdSurvey > 0)
            candidatura.IDSurveyAgente = candidature.size() + 1;
        candidature.add(candidatura);

        TWRispostaAnnuncioCandidaturaModel risposta = new TWRispostaAnnuncioCandidaturaModel();
        risposta.IDSurveyAgente = candidatura.IDSurveyAgente;
        return risposta;
    }

    /**
     * Only the offer's referente, with a file sent as a video.
     */
    private Object saveAnnunciVideo(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        TWRichiestaUploadMediaModel richiesta = chiamata.corpo(TWRichiestaUploadMediaModel.class);
        Offerta offerta = offerta(richiesta.IdCmsAnnunci);
        if (offerta == null)
            return TrenkPlusServer.errore(ERRORE_ANNUNCIO_NON_TROVATO, "Annuncio non trovato");
        if (offerta.IDAgenteRiferimento != utente.IdAgente)
            return TrenkPlusServer.errore(ERRORE_NON_REFERENTE, "Solo il referente dell'annuncio può caricarne il video");
        byte[] file = chiamata.parte("file");
        if (file == null || file.length == 0)
            return TrenkPlusServer.errore(ERRORE_VIDEO, "Nessun video ricevuto");
        if (richiesta.mimeType == null || !richiesta.mimeType.startsWith("video/"))
            return TrenkPlusServer.errore(ERRORE_VIDEO, "Il file non è un video");
        Video video = new Video();
        video.IdAnnuncio = offerta.IDAnnunci;
        video.IdAgente = utente.IdAgente;
        video.IDTipoMultimedia = richiesta.IDTipoMultimedia;
        video.MimeType = richiesta.mimeType;
        video.Dimensione = file.length;
        video.Data = new Date();
        store.lista("annuncivideo", Video.class).add(video);
        return new TWRispostaBaseModel();
    }

    /**
     * The user's applications, newest first.
     */
    private Object getCandidatureDipendente(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        List<Candidatura> candidature = new ArrayList<>(store.lista("candidature", Candidatura.class));
        candidature.sort(Comparator.comparing((Candidatura c) -> c.Data).reversed());
        TWRispostaCandidatureDipendenteModel risposta = new TWRispostaCandidatureDipendenteModel();
        risposta.Candidature = new ArrayList<>();
        for (Candidatura candidatura : candidature) {
            if (candidatura.IdAgente == utente.IdAgente) {
                Offerta offerta = offerta(candidatura.IdAnnuncio);
                TWCandidaturaModel riga = new TWCandidaturaModel();
                riga.IdCmsAnnunci = offerta.IDAnnunci;
                riga.Posizione = offerta.Posizione;
                riga.Annuncio = offerta.Annuncio;
                riga.TipoCandidatura = candidatura.TipoCandidatura;
                riga.StatoProfilo = candidatura.StatoProfilo;
                riga.IsChiusura = candidatura.IsChiusura || !aperta(offerta);
                risposta.Candidature.add(riga);
            }
        }
        return risposta;
    }

    private Offerta offerta(int idAnnuncio) {
        for (Offerta offerta : store.lista("annunci", Offerta.class))
            if (offerta.IDAnnunci == idAnnuncio)
                return offerta;
        return null;
    }

    private Candidatura candidatura(int idAgente, int idAnnuncio) {
        for (Candidatura candidatura : store.lista("candidature", Candidatura.class))
            if (candidatura.IdAgente == idAgente && candidatura.IdAnnuncio == idAnnuncio)
                return candidatura;
        return null;
    }

    private static boolean aperta(Offerta offerta) {
        return offerta.Visible && (offerta.DataAl == null || offerta.DataAl.after(new Date()));
    }

    /**
     * An empty filter matches everything.
     */
    private static boolean contiene(String valore, String filtro) {
        return filtro == null || filtro.trim().isEmpty() || (valore != null && valore.toLowerCase().contains(filtro.trim().toLowerCase()));
    }

    private static boolean uguale(String valore, String filtro) {
        return filtro == null || filtro.isEmpty() || filtro.equalsIgnoreCase(valore);
    }
}
