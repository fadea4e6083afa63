/*
 * Runs one TrenkPlusConnection per AsyncTask. request() starts it on the thread pool,
 * doInBackground calls send for the HTTP exchange, and onPostExecute hands the Response to the
 * Handler on the main thread. The static Gson, cookie store, server URL, User-Agent and log level
 * are shared by every instance. registerForApplication must set them before the first request or
 * getAbsoluteUri call. send turns unreachable hosts, non-2xx statuses, I/O errors and bad JSON
 * into a TWRispostaBaseModel carrying an ERRORE_* code instead of throwing.
 */
package it.daldelin.trenkpluslib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import it.daldelin.trenkpluslib.log.LogcatLogger;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaErrorReportModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaDownloadModel;
import it.daldelin.trenkpluslib.utils.JsonDateDeserializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Dictionary;
import java.util.List;

/**
 * Sends one TrenkPlusConnection to the server off the main thread and hands the answer, as the
 * connection's response class, to the Handler on the main thread. Every client shares one cookie
 * session. A failed transport gives a TWRispostaBaseModel with a negative errore (ERRORE_*).
 */
public class TrenkPlusClient extends AsyncTask<TrenkPlusConnection, Void, TrenkPlusClient.Response> {

    /**
     * System properties that, when set, replace the server and meeting URLs given to
     * registerForApplication (e.g. to reach a server on this machine).
     */
    public static final String PROPERTY_SERVER_URL = "trenkplus.server.url";
    public static final String PROPERTY_MEETING_URL = "trenkplus.meeting.url";

    /**
     * No connection: the server could not be reached. Not below -1000, so it is not reported.
     */
    public static final int ERRORE_OFFLINE = -1000;
    /**
     * Any status outside 200–299; the status number appears only in descrizione.
     */
    public static final int ERRORE_HTTP = -1001;
    /**
     * The answer cannot be used: an empty or null JSON body, a Gson parse error, or any other
     * IOException or URISyntaxException.
     */
    public static final int ERRORE_RISPOSTA = -1002;
    /**
     * Used as descrizione together with ERRORE_OFFLINE.
     */
    public static final String MESSAGGIO_OFFLINE = "Nessuna connessione a internet. Controlla la connessione e riprova.";

    private static final String LOG_TAG = "TrenkPlusClient";
    /**
     * Applied separately to connecting and to each wait for data, not to the whole exchange.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * The JSON of the wire: the models' field names, dates in JsonDateDeserializer.FORMATO_DATA.
     */
    public static final Gson gson = new GsonBuilder()
            .setDateFormat(JsonDateDeserializer.FORMATO_DATA)
            .registerTypeAdapter(Date.class, new JsonDateDeserializer())
            .create();
    /**
     * A null store means the JDK's default in-memory store, and ACCEPT_ALL keeps every cookie the
     * server sets. Because the field is static, a login made by one client is sent by all later
     * ones until removeCookies.
     */
    private static final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /**
     * Null until registerForApplication runs.
     */
    public static String UserAgent;
    /**
     * Null until registerForApplication runs, and getAbsoluteUri throws while it is null.
     */
    private static String serverUrl;
    private static String serverMeetingUrl;
    /**
     * Only Complete logs a method, path and status line per call.
     */
    private static LogLevel logLevel = LogLevel.None;

    /**
     * May be null, as in reportError; onPostExecute then drops the answer.
     */
    private final Handler handler;
    /**
     * Copied, together with contextValues, into the Response so one Handler can tell several calls
     * apart.
     */
    private final int tag;
    private final Dictionary<String, String> contextValues;

    public TrenkPlusClient(Context context, Handler handler) {
        this(context, handler, 0, null);
    }

    public TrenkPlusClient(Context context, Handler handler, int tag) {
        this(context, handler, tag, null);
    }

    public TrenkPlusClient(Context context, Handler handler, int tag, Dictionary<String, String> contextValues) {
        this.handler = handler;
        this.tag = tag;
        this.contextValues = contextValues;
    }

    public static void registerForApplication(String serverUrl, String serverMeetingUrl, int appId, String appVersion, LogLevel logLevel) {
        // A set system property wins over the argument; otherwise the argument is kept.
        TrenkPlusClient.serverUrl = System.getProperty(PROPERTY_SERVER_URL, serverUrl);
        TrenkPlusClient.serverMeetingUrl = System.getProperty(PROPERTY_MEETING_URL, serverMeetingUrl);
        TrenkPlusClient.logLevel = logLevel;
        // With appVersion v and appId 5, this gives "TrenkPlus/v (App 5; Android " followed by the
        // OS release and ")".
        UserAgent = "TrenkPlus/" + appVersion + " (App " + appId + "; Android " + Build.VERSION.RELEASE + ")";
    }

    public static String getServerMeetingUrl() {
        return serverMeetingUrl;
    }

    /**
     * The server URL joined with a path, with or without its leading "/".
     */
    public static String getAbsoluteUri(String relativePath) {
        // Exactly one trailing "/" is removed and exactly one leading "/" is ensured. "base/" with
        // "Account/Login" gives "base/Account/Login", and "base//" with "/x" gives "base//x".
        String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        return base + (relativePath.startsWith("/") ? relativePath : "/" + relativePath);
    }

    public static List<HttpCookie> getCookies() {
        return cookieManager.getCookieStore().getCookies();
    }

    /**
     * The session's cookies as a Cookie header value; empty when there is none.
     */
    public static String getCookiesHeader() {
        StringBuilder header = new StringBuilder();
        for (HttpCookie cookie : getCookies()) {
            if (header.length() > 0)
                header.append("; ");
            // Only name=value pairs are sent; cookie attributes such as path or expiry are left
            // out.
            header.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }

    public static void removeCookies() {
        cookieManager.getCookieStore().removeAll();
    }

    /**
     * Sends the report and forgets it: no one hears the answer.
     */
    public static void reportError(Context context, TWRichiestaErrorReportModel report) {
        // The handler is null, so onPostExecute returns without reading the answer.
        new TrenkPlusClient(context, null).request(new TrenkPlusConnection("/Log/ErrorReport", report, TWRispostaBaseModel.class));
    }

    public void request(TrenkPlusConnection connection) {
        // An AsyncTask runs only once, so each client instance sends a single connection; calling
        // request twice throws IllegalStateException. THREAD_POOL_EXECUTOR lets calls run in
        // parallel instead of queuing one after another.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, connection);
    }

    @Override
    protected Response doInBackground(TrenkPlusConnection... connections) {
        Response response = new Response();
        response.tag = tag;
        response.contextValues = contextValues;
        // Only the first connection is sent; any others are ignored.
        response.response = send(connections[0]);
        return response;
    }

    @Override
    protected void onPostExecute(Response response) {
        if (handler == null)
            return;
        // Only an IOException from the handler is caught and logged; runtime exceptions still
        // reach the main thread.
        try {
            handler.onTrenkPlusResponse(response);
        } catch (IOException e) {
            LogcatLogger.getInstance().log(LOG_TAG, "Errore nella gestione della risposta: " + e);
        }
    }

    private TWRispostaBaseModel send(TrenkPlusConnection connection) {
        try {
            URL url = new URL(getAbsoluteUri(connection.path));
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setConnectTimeout(TIMEOUT_MILLIS);
            http.setReadTimeout(TIMEOUT_MILLIS);
            http.setRequestMethod(connection.method);
            http.setRequestProperty("User-Agent", UserAgent);
            http.setRequestProperty("Accept", "application/json");
            // Cookies from the shared store are added by hand here and stored back after the
            // answer.
            String cookies = getCookiesHeader();
            if (!cookies.isEmpty())
                http.setRequestProperty("Cookie", cookies);
            // A file takes precedence and goes as multipart. Without a file, the JSON body is
            // written if present, and a GET writes nothing.
            if (connection.filePath != null)
                writeMultipart(http, connection);
            else if (connection.body != null)
                write(http, "application/json; charset=utf-8", connection.body.getBytes(StandardCharsets.UTF_8));

            // Reading the status is what sends the request and waits for the answer.
            int stato = http.getResponseCode();
            // Set-Cookie headers are stored before the status check, so cookies from an error
            // answer are kept too.
            cookieManager.put(url.toURI(), http.getHeaderFields());
            if (logLevel == LogLevel.Complete)
                LogcatLogger.getInstance().log(LOG_TAG, connection.method + " " + connection.path + " -> " + stato);
            // Integer division groups statuses: 204/100 is 2 and passes, while 302 and 404 give 3
            // and 4 and return ERRORE_HTTP.
            if (stato / 100 != 2)
                return error(ERRORE_HTTP, "Il server ha risposto con un errore (HTTP " + stato + ")");

            byte[] corpo = read(http.getInputStream());
            String contentType = http.getContentType();
            // A download whose content type is missing or not JSON, e.g. application/pdf, keeps
            // the bytes as they are. A JSON download answer falls through to Gson.
            if (connection.responseClass == TWRispostaDownloadModel.class
                    && (contentType == null || !contentType.startsWith("application/json"))) {
                TWRispostaDownloadModel download = new TWRispostaDownloadModel();
                download.content = corpo;
                return download;
            }
            TWRispostaBaseModel risposta = gson.fromJson(new String(corpo, StandardCharsets.UTF_8), connection.responseClass);
            // Gson returns null for an empty body, which is reported as ERRORE_RISPOSTA rather
            // than passed on as null.
            return risposta != null ? risposta : error(ERRORE_RISPOSTA, "Il server non ha inviato una risposta");
        } catch (UnknownHostException | ConnectException | NoRouteToHostException | SocketTimeoutException e) {
            return error(ERRORE_OFFLINE, MESSAGGIO_OFFLINE);
        } catch (IOException | URISyntaxException | JsonParseException e) {
            return error(ERRORE_RISPOSTA, "Risposta del server non valida: " + e.getMessage());
        }
    }

    private static TWRispostaBaseModel error(int errore, String descrizione) {
        TWRispostaBaseModel risposta = new TWRispostaBaseModel();
        risposta.errore = errore;
        risposta.descrizione = descrizione;
        return risposta;
    }

    private static void write(HttpURLConnection http, String contentType, byte[] corpo) throws IOException {
        // Must come before getOutputStream, which would otherwise refuse to give an output stream.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = http.getOutputStream()) {
            out.write(corpo);
        }
    }

    /**
     * Two parts: "json" with the request and "file" with the file's bytes.
     */
    private static void writeMultipart(HttpURLConnection http, TrenkPlusConnection connection) throws IOException {
        // The nanoTime suffix makes the boundary differ between calls.
        String confine = "TrenkPlus" + System.nanoTime();
        File file = new File(connection.filePath);
        ByteArrayOutputStream corpo = new ByteArrayOutputStream();
        corpo.write(("--" + confine + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n\r\n" + connection.body + "\r\n"
                + "--" + confine + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: " + connection.mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = new FileInputStream(file)) {
            // The whole file is read into memory before anything is sent.
            corpo.write(read(in));
        }
        // A closing boundary ends with "--" so the server knows the last part is complete.
        corpo.write(("\r\n--" + confine + "--\r\n").getBytes(StandardCharsets.UTF_8));
        write(http, "multipart/form-data; boundary=" + confine, corpo.toByteArray());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int letti;
        while ((letti = in.read(buffer)) != -1)
            out.write(buffer, 0, letti);
        // Closes the stream it was given, including the connection's input stream in send.
        in.close();
        return out.toByteArray();
    }

    public interface Handler {
        void onTrenkPlusResponse(Response response) throws IOException;
    }

    public static class Response {
        /**
         * The answer as the connection's response class, or a TWRispostaBaseModel when the
         * transport failed; never null.
         */
        public TWRispostaBaseModel response;
        public int tag;
        public Dictionary<String, String> contextValues;

        public boolean isOk() {
            // False when response is null; otherwise defers to the model's own isOk.
            return response != null && response.isOk();
        }
    }

    public enum LogLevel {
        None,
        Complete
    }
}
