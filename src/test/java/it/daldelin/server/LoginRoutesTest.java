/*
 * Checks login, push-token registration, logout and password recovery against one in-process
 * TrenkPlusServer shared by the whole class. The server and its store live across tests, so setUp
 * resets only the client: it registers the URLs again and drops cookies, and each test starts
 * without a session. Assertions that read the store pick the newest entry or an entry by index
 * instead of counting them.
 */
package it.daldelin.server;

import static it.daldelin.trenkpluslib.Invio.invia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAggiornaTokenModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaLoginModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginRoutesTest {
    /**
     * Static so that avvia starts it once and ferma stops it once for all tests.
     */
    private static TrenkPlusServer server;

    @BeforeClass
    public static void avvia() throws Exception {
        server = TrenkPlusServer.startInProcess();
    }

    @AfterClass
    public static void ferma() {
        server.stop();
        // Clearing these keeps later test classes from inheriting this server's address.
        System.clearProperty(TrenkPlusClient.PROPERTY_SERVER_URL);
        System.clearProperty(TrenkPlusClient.PROPERTY_MEETING_URL);
    }

    @Before
    public void setUp() {
        // The app's own URLs: the system properties set by startInProcess replace them.
        TrenkPlusClient.registerForApplication("https://app.staffing-portal.example/api/v1",
                "https://www.staffing-portal.example", 26, "3.1.10", TrenkPlusClient.LogLevel.None);
        TrenkPlusClient.removeCookies();
    }

    @Test
    public void aUserOfTheDataLogsInGetsTheSessionAndLogsOut() throws Exception {
        // Capitals in the user name don't stop the login.
        TrenkPlusClient.Response login = invia(TrenkPlusAPI.login("Giulia.Bianchi", "Turno#7", "device-1", "0"));

        assertTrue(login.isOk());
        TWRispostaLoginModel utente = (TWRispostaLoginModel) login.response;
        assertEquals(1002, utente.IdAgente);
        assertEquals("Bianchi Giulia", utente.CognomeNome);
        assertEquals(4, utente.OTPStato);
        assertEquals("23fbf23c9201b754adcb2fca0c8e4b19b8a7c740", utente.PinEnc);
        assertEquals("Officine Meccaniche Brianza S.r.l.", utente.CustomLayout.RagioneSociale);
        // ServerDateTime must be the server's current time, within 5 seconds of the test's clock.
        assertTrue(Math.abs(utente.ServerDateTime.getTime() - System.currentTimeMillis()) < 5000);

        TWRichiestaAggiornaTokenModel token = new TWRichiestaAggiornaTokenModel();
        // The registration id arrives as a string and is parsed into the int that the token
        // request takes.
        token.IdAgenteSmartApp = Integer.parseInt(utente.IDRegistrazione);
        token.DeviceId = "device-1";
        token.Token = "push-giulia";
        assertTrue(invia(TrenkPlusAPI.aggiornaToken(token)).isOk());
        // The device record sits at index IdAgenteSmartApp - 1, so registration ids count from 1
        // in the dispositivi list; id 3 is read at index 2.
        LoginRoutes.Dispositivo dispositivo = server.store.lista("dispositivi", LoginRoutes.Dispositivo.class).get(token.IdAgenteSmartApp - 1);
        assertEquals(1002, dispositivo.IdAgente);
        assertEquals("push-giulia", dispositivo.Token);

        // After logout the same token request is refused with ERRORE_NON_AUTENTICATO, so the
        // session is gone.
        assertTrue(invia(TrenkPlusAPI.logout()).isOk());
        TrenkPlusClient.Response senzaSessione = invia(TrenkPlusAPI.aggiornaToken(token));
        assertFalse(senzaSessione.isOk());
        assertEquals(TrenkPlusServer.ERRORE_NON_AUTENTICATO, senzaSessione.response.errore);
    }

    @Test
    public void wrongCredentialsGetTheErrorLoginManagerHandlesAndRecoverySendsAnSms() throws Exception {
        // This password differs from the one that logs in elsewhere only in the case of its first
        // letter, so the check is case-sensitive.
        TrenkPlusClient.Response sbagliata = invia(TrenkPlusAPI.login("mario.rossi", "lavoro2024!", "device-2", "0"));
        assertFalse(sbagliata.isOk());
        assertEquals(LoginRoutes.ERRORE_CREDENZIALI, sbagliata.response.errore);
        assertEquals("Nome utente o password non corretti", sbagliata.response.descrizione);
        // A refused login sets no cookie, so the header stays empty.
        assertEquals("", TrenkPlusClient.getCookiesHeader());

        // Recovery by fiscal code stores an SMS. The newest one has the user's phone number and a
        // text that contains the user name.
        assertTrue(invia(TrenkPlusAPI.recuperaPassword("RSQXGK79S61Y330O")).isOk());
        List<LoginRoutes.Sms> sms = server.store.lista("sms", LoginRoutes.Sms.class);
        assertEquals("+393471234567", sms.get(sms.size() - 1).Cellulare);
        assertTrue(sms.get(sms.size() - 1).Testo.contains("mario.rossi"));
        // An unknown fiscal code gets ERRORE_UTENTE_NON_TROVATO.
        assertEquals(LoginRoutes.ERRORE_UTENTE_NON_TROVATO, invia(TrenkPlusAPI.recuperaPassword("XXXXXX00X00X000X")).response.errore);
    }
}
