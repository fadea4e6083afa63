/*
 * Checks the media upload route's rejections and the download addresses for the CV photo and the
 * default video, against the in-process server that AppTest starts fresh for each test. Requests
 * go through TrenkPlusClient, whose Handler stores the answer, and attendi() runs the paused
 * network executor and the main looper so the answer is there when invia returns. Uploads need a
 * logged-in session first, and so does the photo address, while the video address is downloaded
 * with the cookies removed.
 */
package it.daldelin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.TrenkPlusConnection;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaUploadMediaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaVideoUrlModel;
import it.daldelin.worker.AppTest;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Base64;

/**
 * The uploads the profile never sends, and the addresses it hands to the image loader and players.
 */
public class MediaRoutesTest extends AppTest {

    /**
     * The one-element array lets the anonymous Handler write the answer; if no answer arrives
     * within attendi's rounds, null is returned.
     */
    private static TWRispostaBaseModel invia(TrenkPlusConnection connessione) {
        final TWRispostaBaseModel[] risposta = new TWRispostaBaseModel[1];
        new TrenkPlusClient(app(), new TrenkPlusClient.Handler() {
            @Override
            public void onTrenkPlusResponse(TrenkPlusClient.Response response) {
                risposta[0] = response.response;
            }
        }).request(connessione);
        // Without this the request would stay queued in the paused executor and risposta[0] would
        // still be null.
        attendi();
        return risposta[0];
    }

    /**
     * The bytes go to a fresh temp file, so an empty array gives a zero-length file, the case the
     * route answers with "Nessun file ricevuto".
     */
    private static TWRichiestaUploadMediaModel media(int tipo, String mimeType, byte[] contenuto) throws Exception {
        TWRichiestaUploadMediaModel media = new TWRichiestaUploadMediaModel();
        media.IDTipoMultimedia = tipo;
        media.mimeType = mimeType;
        media.file = File.createTempFile("media", ".bin");
        Files.write(media.file.toPath(), contenuto);
        return media;
    }

    /**
     * Only the description is returned, since the rejected cases below are told apart by their
     * text.
     */
    private static String errore(TWRichiestaUploadMediaModel media) throws Exception {
        return invia(TrenkPlusAPI.saveMediaUtente(media)).descrizione;
    }

    /**
     * As the image loader does: with the session's cookie.
     */
    private static byte[] scarica(String indirizzo) throws Exception {
        URLConnection connessione = new URL(indirizzo).openConnection();
        // After TrenkPlusClient.removeCookies() this header is empty, so the download carries no
        // session.
        connessione.setRequestProperty("Cookie", TrenkPlusClient.getCookiesHeader());
        try (InputStream in = connessione.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void caricamentiRifiutati() throws Exception {
        TWRichiestaUploadMediaModel video = media(MediaRoutes.VIDEO, "video/mp4", new byte[]{1, 2});
        // Before login the upload is refused as not authenticated.
        assertEquals(TrenkPlusServer.ERRORE_NON_AUTENTICATO, invia(TrenkPlusAPI.saveMediaUtente(video)).errore);
        assertTrue(invia(TrenkPlusAPI.login("mario.rossi", "Lavoro2024!", "device-1", "0")).isOk());

        // An empty file, type 5, and an image MIME type for an audio slot each get their own
        // message.
        assertEquals("Nessun file ricevuto", errore(media(MediaRoutes.VIDEO, "video/mp4", new byte[0])));
        assertEquals("Tipo di file non previsto", errore(media(5, "video/mp4", new byte[]{1})));
        assertEquals("Il file non è un video o un audio", errore(media(MediaRoutes.AUDIO, "image/png", new byte[]{1})));
        // The store still lists two media, so none of the rejected uploads was saved.
        assertEquals(2, server.store.lista("media", MediaRoutes.Media.class).size());
        // No video was stored for this user, so asking for the default video gives
        // ERRORE_NESSUN_VIDEO.
        assertEquals(MediaRoutes.ERRORE_NESSUN_VIDEO, invia(TrenkPlusAPI.getVideoPredefinitoMediaRemoteUrlUtente()).errore);
    }

    @Test
    public void laPresentazioneSiScaricaSenzaSessioneLaFotoNo() throws Exception {
        String foto = TrenkPlusAPI.getFotoCV("QmlhbmNoaTEwMDI");
        // Before login the photo address answers with a body containing "Sessione scaduta" instead
        // of the image.
        assertTrue(new String(scarica(foto)).contains("Sessione scaduta"));
        assertTrue(invia(TrenkPlusAPI.login("giulia.bianchi", "Turno#7", "device-1", "0")).isOk());
        // With a session, an unknown encoded id gives "Utente non trovato".
        assertTrue(new String(scarica(TrenkPlusAPI.getFotoCV("sconosciuto"))).contains("Utente non trovato"));

        String video = ((TWRispostaVideoUrlModel) invia(TrenkPlusAPI.getVideoPredefinitoMediaRemoteUrlUtente())).URL;
        // The cookies go before downloading, so the check below shows the video address works with
        // no session.
        TrenkPlusClient.removeCookies();
        assertArrayEquals(Base64.getDecoder().decode("AAAAGGZ0eXBtcDQyAAAAAG1wNDJpc29t"), scarica(video));
        // Changing that segment of the address names a different file, which the server answers
        // with "File non trovato".
        assertTrue(new String(scarica(video.replace("2-1002", "2-1001"))).contains("File non trovato"));
    }
}
