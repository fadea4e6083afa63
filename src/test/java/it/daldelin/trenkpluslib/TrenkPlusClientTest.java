/*
 * Checks TrenkPlusClient against a local HttpServer that records each request as method, URI, body
 * and Cookie header in richieste, so the tests can assert exactly what the client sent. Only
 * GetAnnuncio gets a JSON answer and a session cookie; paths ending in /Errore get status 500, and
 * every other path gets status 200 with a body that is not JSON. One test follows a request to its
 * typed answer on the Handler, then shows that the cookie is sent again by a connection rebuilt
 * from Java serialization. The other test shows how an HTTP error, an unreadable body and an
 * unreachable server each come back as an error answer.
 */
package it.daldelin.trenkpluslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrenkPlusClientTest {
    private HttpServer server;
    private final List<String> richieste = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back when the client is registered
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers GetAnnuncio with the id it was sent, sets a session cookie, fails on other paths.
        server.createContext("/", exchange -> {
            // The body is read in full before answering, so it can be recorded and parsed.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            richieste.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body
                    + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
            String path = exchange.getRequestURI().getPath();
            byte[] risposta = "non json".getBytes(StandardCharsets.UTF_8);
            // Only /Errore fails; other unknown paths answer 200 with a body that is not JSON,
            // which is how getCounters reaches the parse failure.
            int stato = path.endsWith("/Errore") ? 500 : 200;
            if (path.equals("/api/v1/Annunci/GetAnnuncio")) {
                // The id is echoed from the request body, so the test can check that the answer
                // belongs to its own request.
                int id = TrenkPlusClient.gson.fromJson(body, TWRichiestaAnnuncioModel.class).IdAnnuncio;
                risposta = ("{\"errore\":0,\"Annuncio\":{\"IDAnnunci\":" + id + ",\"DataDal\":\"2024-05-02T09:30:00\"}}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Set-Cookie", "sessione=abc123; Path=/");
            }
            // The exact length is sent before the body is written, and close() ends the exchange.
            exchange.sendResponseHeaders(stato, risposta.length);
            exchange.getResponseBody().write(risposta);
            exchange.close();
        });
        server.start();
        // Each test starts with no cookie and without the server URL property.
        TrenkPlusClient.removeCookies();
        System.clearProperty(TrenkPlusClient.PROPERTY_SERVER_URL);
        // The base address ends in a slash, yet the recorded paths show a single slash before
        // Annunci and Errore.
        TrenkPlusClient.registerForApplication("http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/",
                "http://127.0.0.1", 26, "3.1.10", TrenkPlusClient.LogLevel.Complete);
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port at once.
        server.stop(0);
    }

    private static TrenkPlusClient.Response invia(TrenkPlusConnection connessione, int tag) throws InterruptedException {
        // A fixed context value, so the test can check that it comes back with the Response.
        Hashtable<String, String> valori = new Hashtable<>();
        valori.put("source", "test");
        return Invio.invia(connessione, tag, valori);
    }

    @Test
    public void sendsTheRequestAndHandsTheConcreteAnswerToTheHandlerOnTheMainThread() throws Exception {
        TWRichiestaAnnuncioModel richiesta = new TWRichiestaAnnuncioModel();
        richiesta.IdAnnuncio = 42;
        // Tag 7 must come back unchanged in the Response.
        TrenkPlusClient.Response response = invia(TrenkPlusAPI.getAnnuncio(richiesta), 7);

        assertTrue(response.isOk());
        assertEquals(7, response.tag);
        assertEquals("test", response.contextValues.get("source"));
        TWRispostaAnnuncioModel annuncio = (TWRispostaAnnuncioModel) response.response;
        assertEquals(42, annuncio.Annuncio.IDAnnunci);
        Calendar dataDal = Calendar.getInstance();
        dataDal.setTime(annuncio.Annuncio.DataDal);
        assertEquals(2024, dataDal.get(Calendar.YEAR));
        // The date was sent with no zone and reads back as hour 9 in the default zone's calendar.
        assertEquals(9, dataDal.get(Calendar.HOUR_OF_DAY));
        // Only name and value are kept from Set-Cookie; the Path attribute is dropped.
        assertEquals("sessione=abc123", TrenkPlusClient.getCookiesHeader());

        // The session cookie goes with the next call, even one that came back from an Intent.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A write and read of the connection through Java serialization stand in for its trip
        // through an Intent.
        new ObjectOutputStream(bytes).writeObject(TrenkPlusAPI.getAnnuncio(richiesta));
        TrenkPlusConnection letta = (TrenkPlusConnection) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(invia(letta, 0).response instanceof TWRispostaAnnuncioModel);
        // The second recorded request shows a POST with the JSON body, its default
        // UpdateInfoClick, and the session cookie.
        assertEquals("POST /api/v1/Annunci/GetAnnuncio {\"IdAnnuncio\":42,\"UpdateInfoClick\":false} cookie=sessione=abc123", richieste.get(1));

        TrenkPlusClient.removeCookies();
        // After removal the header is an empty string, not null.
        assertEquals("", TrenkPlusClient.getCookiesHeader());
    }

    @Test
    public void aFailedTransportGivesAnErrorAnswerWithANegativeCode() throws Exception {
        // A connection with no body goes out as a GET with an empty body and no Cookie header, and
        // status 500 gives ERRORE_HTTP with the code in its description.
        TWRispostaBaseModel http = invia(new TrenkPlusConnection("Errore", null, TWRispostaBaseModel.class), 0).response;
        assertEquals(TrenkPlusClient.ERRORE_HTTP, http.errore);
        assertTrue(http.descrizione.contains("500"));
        assertEquals("GET /api/v1/Errore  cookie=null", richieste.get(0));

        // Status 200 with a body that is not JSON gives ERRORE_RISPOSTA.
        TrenkPlusClient.Response nonJson = invia(TrenkPlusAPI.getCounters(), 0);
        assertFalse(nonJson.isOk());
        assertEquals(TrenkPlusClient.ERRORE_RISPOSTA, nonJson.response.errore);

        // With the server stopped the connection fails, and the answer carries ERRORE_OFFLINE and
        // the fixed offline message.
        server.stop(0);
        TrenkPlusClient.Response offline = invia(TrenkPlusAPI.logout(), 0);
        assertFalse(offline.isOk());
        assertEquals(TrenkPlusClient.ERRORE_OFFLINE, offline.response.errore);
        assertEquals(TrenkPlusClient.MESSAGGIO_OFFLINE, offline.response.descrizione);
    }
}
