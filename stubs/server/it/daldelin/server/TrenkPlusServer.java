package it.daldelin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * A replacement of the agency's server, for tests and local runs: it answers the paths that
 * TrenkPlusAPI calls ("/api/v1/<Area>/<Method>", JSON in and out, built with the library's own
 * models) over an in-memory Store loaded from the JSON files in stubs/server/data, and keeps the
 * session in a cookie. Calls are answered one at a time.
 *
 * An area adds a class XxxRoutes whose constructor registers its paths with route(path, handler),
 * one line for it in the constructor below, and, for its data, a file data/xxx.json (a JSON array)
 * that it reads with store.lista("xxx", Record.class). A handler that needs the logged-in user
 * calls chiamata.utente(): without a session the caller gets the not-logged-in answer.
 */
public class TrenkPlusServer {
    public static final String BASE = "/api/v1";
    public static final String PROPERTY_DATA = "trenkplus.server.data";
    public static final String COOKIE_SESSIONE = "TrenkPlusSessione";
    public static final int ERRORE_NON_AUTENTICATO = 401;

    public final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Utente> sessioni = new ConcurrentHashMap<>();
    private HttpServer http;

    public interface Route {
        /**
         * The answer: a model sent as JSON, or a byte[] sent as it is.
         */
        Object rispondi(Chiamata chiamata) throws IOException;
    }

    /**
     * Thrown by Chiamata.utente() when the call has no session.
     */
    static class NonAutenticato extends RuntimeException {
    }

    public TrenkPlusServer() throws IOException {
        store = new Store(new File(System.getProperty(PROPERTY_DATA, "stubs/server/data")));
        new LoginRoutes(this);
        new DashboardRoutes(this);
        new NotificheRoutes(this);
        new AgendaRoutes(this);
        new MobileTokenRoutes(this);
        new DocumentiRoutes(this);
        new RdcRoutes(this);
        new RapportiLavoroRoutes(this);
        new QRRoutes(this);
        new AnnunciRoutes(this);
        new MeetingRoutes(this);
        new FormazioneRoutes(this);
        new MediaRoutes(this);
        new RegistrazioneRoutes(this);
        new SurveyRoutes(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static TWRispostaBaseModel errore(int codice, String descrizione) {
        TWRispostaBaseModel risposta = new TWRispostaBaseModel();
        risposta.errore = codice;
        risposta.descrizione = descrizione;
        return risposta;
    }

    public TrenkPlusServer start(int porta) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/", this::gestisci);
        http.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Starts a server on a free port and points the library at it (the system properties that
     * TrenkPlusClient.registerForApplication reads, so it must run before the app registers).
     */
    public static TrenkPlusServer startInProcess() throws IOException {
        TrenkPlusServer server = new TrenkPlusServer().start(0);
        String indirizzo = "http://127.0.0.1:" + server.getPort();
        System.setProperty(TrenkPlusClient.PROPERTY_SERVER_URL, indirizzo + BASE);
        System.setProperty(TrenkPlusClient.PROPERTY_MEETING_URL, indirizzo);
        return server;
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new TrenkPlusServer().start(porta);
        System.out.println("TrenkPlusServer: http://127.0.0.1:" + porta + BASE);
    }

    private void gestisci(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(BASE))
            path = path.substring(BASE.length());
        Route route = routes.get(path);
        Object risposta;
        try {
            risposta = route == null ? null : route.rispondi(new Chiamata(exchange));
        } catch (NonAutenticato e) {
            risposta = errore(ERRORE_NON_AUTENTICATO, "Sessione scaduta: accedi di nuovo");
        } catch (RuntimeException e) {
            e.printStackTrace();
            risposta = errore(TWRispostaBaseModel.ERRORE_GENERICO, "Errore del server: " + e);
        }
        byte[] corpo = risposta instanceof byte[] ? (byte[]) risposta
                : TrenkPlusClient.gson.toJson(risposta).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", risposta instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(route == null ? 404 : 200, corpo.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(corpo);
        }
    }

    /**
     * One call: its parameters, its body and its session.
     */
    public class Chiamata {
        private final HttpExchange exchange;
        private final byte[] dati;
        private final String corpo;
        private final String sessione;

        Chiamata(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.dati = exchange.getRequestBody().readAllBytes();
            byte[] json = parte("json");
            this.corpo = new String(json != null ? json : dati, StandardCharsets.UTF_8);
            String trovata = null;
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null)
                for (String parte : cookie.split(";\\s*"))
                    if (parte.startsWith(COOKIE_SESSIONE + "="))
                        trovata = parte.substring(COOKIE_SESSIONE.length() + 1);
            this.sessione = trovata;
        }

        /**
         * The JSON body (of an upload: its "json" part) as the given request model.
         */
        public <T> T corpo(Class<T> classe) {
            return TrenkPlusClient.gson.fromJson(corpo.isEmpty() ? "{}" : corpo, classe);
        }

        /**
         * A plain parameter: from the query string, or a field of the JSON body; null when absent.
         */
        public String parametro(String nome) {
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null)
                for (String coppia : query.split("&"))
                    if (coppia.startsWith(nome + "="))
                        return URLDecoder.decode(coppia.substring(nome.length() + 1), StandardCharsets.UTF_8);
            JsonElement valore = corpo.isEmpty() ? null : JsonParser.parseString(corpo).getAsJsonObject().get(nome);
            return valore == null || valore.isJsonNull() ? null : valore.getAsString();
        }

        /**
         * A part of a multipart body (an upload: "json", "file"), as it came; null when absent.
         */
        public byte[] parte(String nome) {
            String tipo = exchange.getRequestHeaders().getFirst("Content-Type");
            if (tipo == null || !tipo.startsWith("multipart/form-data; boundary="))
                return null;
            // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged.
            String testo = new String(dati, StandardCharsets.ISO_8859_1);
            for (String parte : testo.split(Pattern.quote("\r\n--" + tipo.substring(tipo.indexOf('=') + 1)))) {
                int inizio = parte.indexOf("\r\n\r\n");
                if (inizio > 0 && parte.substring(0, inizio).contains("name=\"" + nome + "\""))
                    return parte.substring(inizio + 4).getBytes(StandardCharsets.ISO_8859_1);
            }
            return null;
        }

        /**
         * The logged-in user; without a session the call gets the not-logged-in answer.
         */
        public Utente utente() {
            Utente utente = utenteOppureNessuno();
            if (utente == null)
                throw new NonAutenticato();
            return utente;
        }

        /**
         * The logged-in user, or null for a call without a session.
         */
        public Utente utenteOppureNessuno() {
            return sessione == null ? null : sessioni.get(sessione);
        }

        void apriSessione(Utente utente) {
            String id = UUID.randomUUID().toString();
            sessioni.put(id, utente);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE_SESSIONE + "=" + id + "; Path=/");
        }

        void chiudiSessione() {
            if (sessione != null)
                sessioni.remove(sessione);
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE_SESSIONE + "=; Max-Age=0; Path=/");
        }
    }
}
