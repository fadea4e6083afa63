/*
 * Calls the notifications, news feed and agenda routes through the library with Invio.invia, which
 * idles the main looper until the Handler gets the answer. One in-process server serves the whole
 * class: it starts in avvia before any test and stops in ferma, so what one test saves stays in
 * the store for the tests after it. Each test logs in again through accedi, and notifica() reads
 * the store directly to check what a route changed.
 */
package it.daldelin.server;

import static it.daldelin.trenkpluslib.Invio.invia;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.TWAgendaEventiModel;
import it.daldelin.trenkpluslib.models.entity.TWNewsFeedModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAgendaEventiModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaColloquioRispostaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNewsFeedModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNotificheModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAgendaEventiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNotificheModel;
import it.daldelin.trenkpluslib.utils.DateUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rules of the notifications, news feed and agenda routes, called through the library as
 * mario.rossi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificheNewsAgendaRoutesTest {
    /**
     * Shared by every test of the class and never restarted between them.
     */
    private static TrenkPlusServer server;

    @BeforeClass
    public static void avvia() throws Exception {
        server = TrenkPlusServer.startInProcess();
        // The library is pointed at fixed base addresses with logging off; the in-process server
        // answers requests sent there.
        TrenkPlusClient.registerForApplication("https://app.staffing-portal.example/api/v1",
                "https://www.staffing-portal.example", 26, "3.1.10", TrenkPlusClient.LogLevel.None);
        // The first test starts with no session cookie.
        TrenkPlusClient.removeCookies();
    }

    @AfterClass
    public static void ferma() {
        server.stop();
        // The two client URL properties are cleared so the settings of this class do not stay
        // behind after it.
        System.clearProperty(TrenkPlusClient.PROPERTY_SERVER_URL);
        System.clearProperty(TrenkPlusClient.PROPERTY_MEETING_URL);
    }

    /**
     * Dropping the cookies first means the login always starts from no session, whatever the
     * previous test left.
     */
    private static void accedi() throws Exception {
        TrenkPlusClient.removeCookies();
        assertTrue(invia(TrenkPlusAPI.login("mario.rossi", "Lavoro2024!", "device-1", "0")).isOk());
    }

    /**
     * A linear scan of the stored notifications by IdMessaggio; it gives null when none matches.
     */
    private static NotificheRoutes.Notifica notifica(int id) {
        for (NotificheRoutes.Notifica n : server.store.lista("notifiche", NotificheRoutes.Notifica.class))
            if (n.IdMessaggio == id)
                return n;
        return null;
    }

    /**
     * The server's rules: the user's own notifications only, by date or by id; a request is
     * answered once, with a valid answer and, for an accepted interview, a branch of the list.
     */
    @Test
    public void notifiche() throws Exception {
        TWRichiestaNotificheModel richiesta = new TWRichiestaNotificheModel();
        TrenkPlusClient.removeCookies();
        // With no cookie the route refuses before reading the request.
        assertEquals(TrenkPlusServer.ERRORE_NON_AUTENTICATO, invia(TrenkPlusAPI.getNotifiche(richiesta)).response.errore);
        accedi();

        // From two months back, the user's list holds five notifications.
        richiesta.DataInvioDal = DateUtils.addMonths(new Date(), -2);
        assertEquals(5, ((TWRispostaNotificheModel) invia(TrenkPlusAPI.getNotifiche(richiesta)).response).Notifiche.size());
        // Asking by id, 304 comes back alone, with its type description.
        richiesta.IdMessaggiCritici = 304;
        assertEquals("Cedolino", ((TWRispostaNotificheModel) invia(TrenkPlusAPI.getNotifiche(richiesta)).response).Notifiche.get(0).DescrizioneTipoNotifica);
        richiesta.IdMessaggiCritici = 311;
        assertTrue(((TWRispostaNotificheModel) invia(TrenkPlusAPI.getNotifiche(richiesta)).response).Notifiche.isEmpty());
        assertEquals(NotificheRoutes.ERRORE_NON_TROVATA, invia(TrenkPlusAPI.notificaIsRead(311)).response.errore);
        assertTrue(notifica(311).DaLeggere);

        TWRichiestaColloquioRispostaModel colloquio = new TWRichiestaColloquioRispostaModel();
        colloquio.IdColloquio = 41;
        colloquio.Risposta = 3;
        // Answer 3 is not a valid answer, so nothing is recorded and the same interview can still
        // be answered below.
        assertEquals("Risposta non valida", invia(TrenkPlusAPI.rispostaRichiestaColloquio(colloquio)).response.descrizione);
        colloquio.Risposta = 1;
        // An accepting answer needs a branch from the interview's list: 99 is refused and 12 is
        // accepted.
        colloquio.IdFiliale = 99;
        assertEquals("Scegli la filiale per il colloquio", invia(TrenkPlusAPI.rispostaRichiestaColloquio(colloquio)).response.descrizione);
        colloquio.IdFiliale = 12;
        assertTrue(invia(TrenkPlusAPI.rispostaRichiestaColloquio(colloquio)).isOk());
        // The same interview answered a second time is refused.
        assertEquals("Hai già risposto a questa richiesta", invia(TrenkPlusAPI.rispostaRichiestaColloquio(colloquio)).response.descrizione);
        colloquio.IdColloquio = 42;
        // Interview 42 is reported as not found.
        assertEquals(NotificheRoutes.ERRORE_NON_TROVATA, invia(TrenkPlusAPI.rispostaRichiestaColloquio(colloquio)).response.errore);

        TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel selezione = new TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel();
        selezione.IdCmsAnnunciProfiliCandidati = 7701;
        // With StatoCandidato left at its default the answer is refused with ERRORE_RISPOSTA.
        assertEquals(NotificheRoutes.ERRORE_RISPOSTA, invia(TrenkPlusAPI.saveDisponibilitaSelezioneAnnuncio(selezione)).response.errore);
        selezione.StatoCandidato = 2;
        assertTrue(invia(TrenkPlusAPI.saveDisponibilitaSelezioneAnnuncio(selezione)).isOk());
        // The accepted state is written on notification 302 as its Risposta.
        assertEquals(2, notifica(302).Risposta);
    }

    /**
     * The session cookie is sent only when asked, to show which images need one.
     */
    private static byte[] scarica(String indirizzo, boolean conSessione) throws Exception {
        HttpURLConnection connessione = (HttpURLConnection) new URL(indirizzo).openConnection();
        if (conSessione)
            connessione.setRequestProperty("Cookie", TrenkPlusClient.getCookiesHeader());
        try (InputStream in = connessione.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * A user's feed items (their log, their pictures) are theirs only.
     */
    @Test
    public void news() throws Exception {
        accedi();
        TWRichiestaNewsFeedModel log = new TWRichiestaNewsFeedModel();
        log.IdCmsNews = 82;
        // Item 82 is logged; item 99 is not found, and the store ends with one log entry.
        assertTrue(invia(TrenkPlusAPI.setNewsFeedLog(log)).isOk());
        log.IdCmsNews = 99;
        assertEquals(DashboardRoutes.ERRORE_NON_TROVATA, invia(TrenkPlusAPI.setNewsFeedLog(log)).response.errore);
        assertEquals(1, server.store.lista("newsfeedlog", DashboardRoutes.Lettura.class).size());

        TWNewsFeedModel notizia = new TWNewsFeedModel();
        notizia.IdMasterEnc = "news72";
        // The news image is downloaded without a session and must match the data file byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/news72.png")), scarica(notizia.getImageUriNews(), false));
        notizia.IdMasterEnc = "not303";
        notizia.TipoMaster = 4;
        // With a session, the feed image for type 4 is that type's picture.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/tipo4.png")), scarica(notizia.getImageUriNewsFeed(), true));
        // Without a session the body starts with '{', an error answer instead of the image.
        assertEquals('{', scarica(notizia.getImageUriNewsFeed(), false)[0]);
        notizia.TipoMaster = 2;
        // With a session but type 2 the answer is also an error body.
        assertEquals('{', scarica(notizia.getImageUriNewsFeed(), true)[0]);
    }

    /**
     * The user's events starting in the period, both days included; a period must be given.
     */
    @Test
    public void agenda() throws Exception {
        accedi();
        // Hours and minutes are parsed too, so the bounds fall mid-day and the test checks that
        // whole days are still included.
        java.text.SimpleDateFormat giorno = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        TWRichiestaAgendaEventiModel richiesta = new TWRichiestaAgendaEventiModel();
        richiesta.Dal = giorno.parse("2016-01-01 12:00");
        richiesta.Al = giorno.parse("2016-11-11 12:00");
        List<String> titoli = new ArrayList<>();
        for (TWAgendaEventiModel evento : ((TWRispostaAgendaEventiModel) invia(TrenkPlusAPI.getAgendaEventi(richiesta)).response).Dati)
            titoli.add(evento.title);
        // Three events, in this order, fall within the period.
        assertEquals(java.util.Arrays.asList("Colloquio in filiale", "Visita medica", "Corso sicurezza"), titoli);

        // A start after the end is refused with ERRORE_PERIODO, and so is a missing start.
        richiesta.Dal = giorno.parse("2016-11-12 00:00");
        assertEquals(AgendaRoutes.ERRORE_PERIODO, invia(TrenkPlusAPI.getAgendaEventi(richiesta)).response.errore);
        richiesta.Dal = null;
        assertEquals(AgendaRoutes.ERRORE_PERIODO, invia(TrenkPlusAPI.getAgendaEventi(richiesta)).response.errore);
    }
}
