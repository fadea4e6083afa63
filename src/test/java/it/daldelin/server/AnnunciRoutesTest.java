/*
 * Runs the offer routes against a TrenkPlusServer that is started in process for each test.
 * Requests go through the client library, and the test checks the error codes and the records in
 * the server's store. ferma stops the server, drops cookies and clears the URL properties, so no
 * session or stored data reaches the next test.
 */
package it.daldelin.server;

import static it.daldelin.trenkpluslib.Invio.invia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnunciModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnuncioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaCandidaturaAnnuncioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaUploadMediaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * The answers the app's screens never ask for: wrong requests, closed offers, other users.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnnunciRoutesTest {
    private TrenkPlusServer server;

    @Before
    public void avvia() throws Exception {
        // The properties that startInProcess sets override the URLs given to
        // registerForApplication, so requests reach this server.
        server = TrenkPlusServer.startInProcess();
        TrenkPlusClient.registerForApplication("https://app.staffing-portal.example/api/v1",
                "https://www.staffing-portal.example", 26, "3.1.10", TrenkPlusClient.LogLevel.None);
    }

    @After
    public void ferma() {
        server.stop();
        // Dropping cookies ends the login session of the test that just ran.
        TrenkPlusClient.removeCookies();
        System.clearProperty(TrenkPlusClient.PROPERTY_SERVER_URL);
        System.clearProperty(TrenkPlusClient.PROPERTY_MEETING_URL);
    }

    /**
     * Shortcut to the error code in the server's reply.
     */
    private static int errore(TrenkPlusClient.Response risposta) {
        return risposta.response.errore;
    }

    @Test
    public void richiesteSbagliateEAnnunciChiusiORifiutano() throws Exception {
        assertEquals(AnnunciRoutes.ERRORE_RICHIESTA, errore(invia(TrenkPlusAPI.getAnnunci(new TWRichiestaAnnunciModel()))));
        TWRichiestaAnnuncioModel annuncio = new TWRichiestaAnnuncioModel();
        annuncio.IdAnnuncio = 999;
        assertEquals(AnnunciRoutes.ERRORE_ANNUNCIO_NON_TROVATO, errore(invia(TrenkPlusAPI.getAnnuncio(annuncio))));

        TWRichiestaCandidaturaAnnuncioModel candidatura = new TWRichiestaCandidaturaAnnuncioModel();
        candidatura.IdAnnuncio = 509;
        assertEquals(TrenkPlusServer.ERRORE_NON_AUTENTICATO, errore(invia(TrenkPlusAPI.candidaturaAnnuncio(candidatura))));
        assertTrue(invia(TrenkPlusAPI.login("giulia.bianchi", "Turno#7", "device-1", "0")).isOk());
        assertEquals(AnnunciRoutes.ERRORE_ANNUNCIO_CHIUSO, errore(invia(TrenkPlusAPI.candidaturaAnnuncio(candidatura))));
        // After the two refused applications the store holds 3 applications.
        assertEquals(3, server.store.lista("candidature", AnnunciRoutes.Candidatura.class).size());
    }

    @Test
    public void soloIlReferenteCaricaUnVideoEVedeLeImpostazioni() throws Exception {
        assertTrue(invia(TrenkPlusAPI.login("mario.rossi", "Lavoro2024!", "device-1", "0")).isOk());
        TWRichiestaAnnuncioModel annuncio = new TWRichiestaAnnuncioModel();
        annuncio.IdAnnuncio = 501;
        // With UpdateInfoClick set the visit is recorded; the first stored view belongs to agent
        // 1001.
        annuncio.UpdateInfoClick = true;
        assertFalse(((TWRispostaAnnuncioModel) invia(TrenkPlusAPI.getAnnuncio(annuncio)).response).Annuncio.EnableImpostazioni);
        assertEquals(1001, server.store.lista("visualizzazioni", AnnunciRoutes.Visualizzazione.class).get(0).IdAgente);

        TWRichiestaUploadMediaModel video = new TWRichiestaUploadMediaModel();
        video.IdCmsAnnunci = 501;
        // The file exists and has content here; with it set to null below, the same upload gets
        // ERRORE_VIDEO instead.
        video.file = File.createTempFile("video", ".mp4");
        Files.write(video.file.toPath(), new byte[]{1, 2, 3});
        video.mimeType = "video/mp4";
        assertEquals(AnnunciRoutes.ERRORE_NON_REFERENTE, errore(invia(TrenkPlusAPI.saveAnnunciVideo(video))));

        // A second login on the same client switches the session to a user who does see the
        // settings.
        assertTrue(invia(TrenkPlusAPI.login("luca.verdi", "Referente1", "device-2", "0")).isOk());
        assertTrue(((TWRispostaAnnuncioModel) invia(TrenkPlusAPI.getAnnuncio(annuncio)).response).Annuncio.EnableImpostazioni);
        video.file = null;
        assertEquals(AnnunciRoutes.ERRORE_VIDEO, errore(invia(TrenkPlusAPI.saveAnnunciVideo(video))));
        // Neither upload stored a video.
        assertTrue(server.store.lista("annuncivideo", AnnunciRoutes.Video.class).isEmpty());
    }
}
