package it.daldelin.server;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAggiornaTokenModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDisconnectModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaErrorReportModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaLoginModel;

import java.util.Date;
import java.util.List;

/**
 * Login and logout, the devices and their push tokens, password recovery and the error reports.
 * Users in data/utenti.json.
 */
public class LoginRoutes {
    /**
     * Wrong username or password: LoginManager then forgets the stored password.
     */
    public static final int ERRORE_CREDENZIALI = 150;
    public static final int ERRORE_UTENTE_NON_TROVATO = 160;

    /**
     * A device a user logged in from: its number is the login answer's IDRegistrazione, which the
     * app sends back as IdAgenteSmartApp.
     */
    public static class Dispositivo {
        public int IdRegistrazione;
        public int IdAgente;
        public String DeviceId;
        public String Token;
        public String VersioneOS;
        public String VersioneApp;
    }

    /**
     * An SMS the server would send; there is no gateway here, so it stays in the "sms" list.
     */
    public static class Sms {
        public String Cellulare;
        public String Testo;
        public Date Data;
    }

    private final Store store;

    LoginRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Account/Login", this::login);
        server.route("/Account/Logout", this::logout);
        server.route("/Account/DisconnectMobileUser", this::disconnectMobileUser);
        server.route("/Account/AggiornaToken", this::aggiornaToken);
        server.route("/Account/RecuperaPassword", this::recuperaPassword);
        server.route("/Log/ErrorReport", this::errorReport);
    }

    private Object login(TrenkPlusServer.Chiamata chiamata) {
        String username = chiamata.parametro("Username");
        String password = chiamata.parametro("Password");
        for (Utente utente : store.lista("utenti", Utente.class)) {
            if (utente.Username.equalsIgnoreCase(username) && utente.Password.equals(password)) {
                String idAgenteSmartApp = chiamata.parametro("IdAgenteSmartApp");
                Dispositivo dispositivo = dispositivo(utente.IdAgente,
                        idAgenteSmartApp == null ? 0 : Integer.parseInt(idAgenteSmartApp), chiamata.parametro("DeviceId"));
                chiamata.apriSessione(utente);

                TWRispostaLoginModel risposta = new TWRispostaLoginModel();
                risposta.IdAgente = utente.IdAgente;
                risposta.IdAgenteString = utente.IdAgenteString;
                risposta.IDRegistrazione = String.valueOf(dispositivo.IdRegistrazione);
                risposta.CognomeNome = utente.CognomeNome;
                risposta.TipoAgente = utente.TipoAgente;
                risposta.OTPStato = utente.OTPStato;
                risposta.PinEnc = utente.PinEnc;
                risposta.StatoSecurityCard = utente.StatoSecurityCard;
                risposta.CustomLayout = utente.CustomLayout;
                risposta.ServerDateTime = new Date();
                return risposta;
            }
        }
        return TrenkPlusServer.errore(ERRORE_CREDENZIALI, "Nome utente o password non corretti");
    }

    /**
     * The user's device with that number, else the one with that device id, else a new one.
     */
    private Dispositivo dispositivo(int idAgente, int idRegistrazione, String deviceId) {
        List<Dispositivo> dispositivi = store.lista("dispositivi", Dispositivo.class);
        Dispositivo trovato = null;
        for (Dispositivo d : dispositivi) {
            if (d.IdAgente == idAgente && (d.IdRegistrazione == idRegistrazione || (trovato == null && d.DeviceId != null && d.DeviceId.equals(deviceId))))
                trovato = d;
        }
        if (trovato == null) {
            trovato = new Dispositivo();
            trovato.IdRegistrazione = dispositivi.size() + 1;
            trovato.IdAgente = idAgente;
            trovato.DeviceId = deviceId;
            dispositivi.add(trovato);
        }
        return trovato;
    }

    private Object logout(TrenkPlusServer.Chiamata chiamata) {
        chiamata.chiudiSessione();
        return new TWRispostaBaseModel();
    }

    /**
     * Sent after the logout: the device gets no more push notifications.
     */
    private Object disconnectMobileUser(TrenkPlusServer.Chiamata chiamata) {
        TWRichiestaDisconnectModel richiesta = chiamata.corpo(TWRichiestaDisconnectModel.class);
        for (Dispositivo d : store.lista("dispositivi", Dispositivo.class))
            if (d.IdAgente == richiesta.IdAgente && d.IdRegistrazione == richiesta.IdAgenteSmartApp)
                d.Token = null;
        chiamata.chiudiSessione();
        return new TWRispostaBaseModel();
    }

    /**
     * Stores the device's push token; a null Token unregisters it.
     */
    private Object aggiornaToken(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        TWRichiestaAggiornaTokenModel richiesta = chiamata.corpo(TWRichiestaAggiornaTokenModel.class);
        Dispositivo dispositivo = dispositivo(utente.IdAgente, richiesta.IdAgenteSmartApp, richiesta.DeviceId);
        dispositivo.Token = richiesta.Token;
        dispositivo.VersioneOS = richiesta.VersioneOS;
        dispositivo.VersioneApp = richiesta.VersioneApp;
        return new TWRispostaBaseModel();
    }

    /**
     * The recovery dialog names the user by codice fiscale (a username is taken too); the
     * credentials go by SMS to the user's mobile number.
     */
    private Object recuperaPassword(TrenkPlusServer.Chiamata chiamata) {
        String nome = chiamata.parametro("Username");
        for (Utente utente : store.lista("utenti", Utente.class)) {
            if (utente.CodiceFiscale.equalsIgnoreCase(nome) || utente.Username.equalsIgnoreCase(nome)) {
                Sms sms = new Sms();
                sms.Cellulare = utente.Cellulare;
                sms.Testo = "Le tue credenziali: utente " + utente.Username + ", password " + utente.Password;
                sms.Data = new Date();
                store.lista("sms", Sms.class).add(sms);
                return new TWRispostaBaseModel();
            }
        }
        return TrenkPlusServer.errore(ERRORE_UTENTE_NON_TROVATO, "Nessun utente con questo codice fiscale");
    }

    private Object errorReport(TrenkPlusServer.Chiamata chiamata) {
        TWRichiestaErrorReportModel segnalazione = chiamata.corpo(TWRichiestaErrorReportModel.class);
        store.lista("segnalazioni", TWRichiestaErrorReportModel.class).add(segnalazione);
        System.out.println("Segnalazione di errore dall'app: " + segnalazione.message);
        return new TWRispostaBaseModel();
    }
}
