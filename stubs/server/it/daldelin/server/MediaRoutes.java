package it.daldelin.server;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaUploadMediaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaVideoUrlModel;

import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * The profile's media (data/media.json): photos, presentation videos and voice clips uploaded by
 * the users, the CV photo, and the presentation's address with the file behind it.
 */
public class MediaRoutes {
    public static final int FOTO = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO_INTERNO = 3;
    public static final int AUDIO = 4;
    public static final int VIDEO_INTERVISTA = 6;
    private static final List<Integer> PRESENTAZIONE = Arrays.asList(VIDEO, AUDIO_INTERNO, AUDIO, VIDEO_INTERVISTA);
    /**
     * No presentation yet: the profile dims its video row and shows the description.
     */
    public static final int ERRORE_NESSUN_VIDEO = 170;
    public static final int ERRORE_FILE = 171;
    public static final int ERRORE_NON_TROVATO = 172;

    /**
     * An uploaded file; Contenuto is its bytes in base64.
     */
    public static class Media {
        public int IdMedia;
        public int IdAgente;
        public int IDTipoMultimedia;
        public String MimeType;
        public String Contenuto;
        public Date Data;
    }

    private final TrenkPlusServer server;
    private final Store store;

    MediaRoutes(TrenkPlusServer server) {
        this.server = server;
        store = server.store;
        server.route("/Media/SaveMediaUtente", this::saveMediaUtente);
        server.route("/Media/GetFotoCV", this::getFotoCV);
        server.route("/Media/GetVideoPredefinitoMediaRemoteUrlUtente", this::getVideoPredefinito);
        server.route("/Media/GetMedia", this::getMedia);
    }

    /**
     * A photo must be an image; videos and voice clips come as audio or video (a 3gpp or mp4
     * container is named video even when it holds only sound).
     */
    private Object saveMediaUtente(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        TWRichiestaUploadMediaModel richiesta = chiamata.corpo(TWRichiestaUploadMediaModel.class);
        byte[] file = chiamata.parte("file");
        String tipo = richiesta.mimeType == null ? "" : richiesta.mimeType;
        if (file == null || file.length == 0)
            return TrenkPlusServer.errore(ERRORE_FILE, "Nessun file ricevuto");
        if (richiesta.IDTipoMultimedia == FOTO) {
            if (!tipo.startsWith("image/"))
                return TrenkPlusServer.errore(ERRORE_FILE, "Il file non è una foto");
        } else if (!PRESENTAZIONE.contains(richiesta.IDTipoMultimedia)) {
            return TrenkPlusServer.errore(ERRORE_FILE, "Tipo di file non previsto");
        } else if (!tipo.startsWith("video/") && !tipo.startsWith("audio/")) {
            return TrenkPlusServer.errore(ERRORE_FILE, "Il file non è un video o un audio");
        }
        List<Media> lista = store.lista("media", Media.class);
        Media media = new Media();
        media.IdMedia = lista.isEmpty() ? 1 : lista.get(lista.size() - 1).IdMedia + 1;
        media.IdAgente = utente.IdAgente;
        media.IDTipoMultimedia = richiesta.IDTipoMultimedia;
        media.MimeType = tipo;
        media.Contenuto = Base64.getEncoder().encodeToString(file);
        media.Data = new Date();
        lista.add(media);
        return new TWRispostaBaseModel();
    }

    /**
     * The latest photo of the agent named by idAgenteEnc, as an image.
     */
    private Object getFotoCV(TrenkPlusServer.Chiamata chiamata) {
        chiamata.utente();
        String idAgenteEnc = chiamata.parametro("idAgenteEnc");
        for (Utente utente : store.lista("utenti", Utente.class)) {
            if (utente.IdAgenteString.equals(idAgenteEnc)) {
                Media foto = ultimo(utente.IdAgente, true);
                return foto == null ? TrenkPlusServer.errore(ERRORE_NON_TROVATO, "Nessuna foto caricata")
                        : Base64.getDecoder().decode(foto.Contenuto);
            }
        }
        return TrenkPlusServer.errore(ERRORE_NON_TROVATO, "Utente non trovato");
    }

    /**
     * The user's presentation: the latest video or voice clip, at an address of this server.
     */
    private Object getVideoPredefinito(TrenkPlusServer.Chiamata chiamata) {
        Media media = ultimo(chiamata.utente().IdAgente, false);
        if (media == null)
            return TrenkPlusServer.errore(ERRORE_NESSUN_VIDEO, "Non hai ancora caricato il video di presentazione");
        TWRispostaVideoUrlModel risposta = new TWRispostaVideoUrlModel();
        risposta.URL = "http://127.0.0.1:" + server.getPort() + TrenkPlusServer.BASE
                + "/Media/GetMedia?file=daldelin/" + media.IdMedia + "-" + media.IdAgente;
        return risposta;
    }

    /**
     * The file of a presentation address, "daldelin/<IdMedia>-<IdAgente>"; players fetch it with
     * no session.
     */
    private Object getMedia(TrenkPlusServer.Chiamata chiamata) {
        String file = chiamata.parametro("file");
        for (Media media : store.lista("media", Media.class))
            if (("daldelin/" + media.IdMedia + "-" + media.IdAgente).equals(file))
                return Base64.getDecoder().decode(media.Contenuto);
        return TrenkPlusServer.errore(ERRORE_NON_TROVATO, "File non trovato");
    }

    private Media ultimo(int idAgente, boolean foto) {
        Media ultimo = null;
        for (Media media : store.lista("media", Media.class))
            if (media.IdAgente == idAgente && (media.IDTipoMultimedia == FOTO) == foto)
                ultimo = media;
        return ultimo;
    }
}
