package it.daldelin.server;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPAttivazioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPCheckCodiceAttivazioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaOTPAttivazioneModel;
import it.daldelin.trenkpluslib.utils.MobileTokenUtils;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The mobile token: activation with the code sent by SMS (kept in the "sms" list, as LoginRoutes
 * does) and a PIN, and the check of the one-time codes that MobileTokenUtils makes. The state is
 * the user's OTPStato, sent back at login: 0 no service, 1 it can be activated, 2 code sent,
 * 3 code checked, 4 active. Codes and user tokens in data/mobiletoken.json.
 */
public class MobileTokenRoutes {
    /**
     * The activation code is no longer the one sent: the app goes back to asking for it.
     */
    public static final int ERRORE_CODICE_SCADUTO = -99;
    public static final int ERRORE_SERVIZIO = 170;
    public static final int ERRORE_CODICE = 171;
    public static final int ERRORE_PIN = 172;

    /**
     * A user's token: the activation code last sent and, once active, the user token.
     */
    public static class Servizio {
        public int IdAgente;
        public String CodiceAttivazione;
        public String UserToken;
    }

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    MobileTokenRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/MobileToken/DipendenteOTPRichiediServizio", this::richiediServizio);
        server.route("/MobileToken/DipendenteOTPCheckCodiceAttivazione", this::checkCodiceAttivazione);
        server.route("/MobileToken/DipendenteOTPAttivaServizio", this::attivaServizio);
    }

    static Servizio servizio(Store store, int idAgente) {
        for (Servizio s : store.lista("mobiletoken", Servizio.class))
            if (s.IdAgente == idAgente)
                return s;
        Servizio nuovo = new Servizio();
        nuovo.IdAgente = idAgente;
        store.lista("mobiletoken", Servizio.class).add(nuovo);
        return nuovo;
    }

    /**
     * A new code each time (also to re-activate on a new phone), sent by SMS.
     */
    private Object richiediServizio(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        if (utente.OTPStato == 0)
            return TrenkPlusServer.errore(ERRORE_SERVIZIO, "Il servizio mobile token non è disponibile per il tuo profilo");
        Servizio servizio = servizio(store, utente.IdAgente);
        servizio.CodiceAttivazione = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        utente.OTPStato = 2;

        LoginRoutes.Sms sms = new LoginRoutes.Sms();
        sms.Cellulare = utente.Cellulare;
        sms.Testo = "Il tuo codice di attivazione del mobile token: " + servizio.CodiceAttivazione;
        sms.Data = new Date();
        store.lista("sms", LoginRoutes.Sms.class).add(sms);
        return new TWRispostaBaseModel();
    }

    private Object checkCodiceAttivazione(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        String codice = chiamata.corpo(TWRichiestaOTPCheckCodiceAttivazioneModel.class).CodiceAttivazione;
        Servizio servizio = servizio(store, utente.IdAgente);
        if (servizio.CodiceAttivazione == null || !servizio.CodiceAttivazione.equals(codice))
            return TrenkPlusServer.errore(ERRORE_CODICE, "Il codice di attivazione non è corretto");
        utente.OTPStato = 3;
        return new TWRispostaBaseModel();
    }

    /**
     * Pin is the SHA-1 of the PIN; the answer's user token is the other half of the codes' key.
     */
    private Object attivaServizio(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        TWRichiestaOTPAttivazioneModel richiesta = chiamata.corpo(TWRichiestaOTPAttivazioneModel.class);
        Servizio servizio = servizio(store, utente.IdAgente);
        if (servizio.CodiceAttivazione == null || !servizio.CodiceAttivazione.equals(richiesta.CodiceAttivazione)) {
            if (servizio.CodiceAttivazione != null)
                utente.OTPStato = 2;
            return TrenkPlusServer.errore(ERRORE_CODICE_SCADUTO, "Il codice di attivazione non è più valido: inseriscilo di nuovo");
        }
        if (richiesta.Pin == null || !richiesta.Pin.matches("[0-9a-f]{40}"))
            return TrenkPlusServer.errore(ERRORE_PIN, "PIN non valido");
        servizio.CodiceAttivazione = null;
        servizio.UserToken = UUID.randomUUID().toString().replace("-", "");
        utente.PinEnc = richiesta.Pin;
        utente.OTPStato = 4;

        TWRispostaOTPAttivazioneModel risposta = new TWRispostaOTPAttivazioneModel();
        risposta.UserToken = servizio.UserToken;
        return risposta;
    }

    /**
     * A one-time code of an active token, made as the app makes it for this 30-second step or the
     * one before; ultimeCifre as the app passes them (null for a plain code).
     */
    public static boolean codiceValido(Store store, Utente utente, String codice, String ultimeCifre) {
        Servizio servizio = servizio(store, utente.IdAgente);
        if (utente.OTPStato != 4 || servizio.UserToken == null || codice == null)
            return false;
        for (int passo = 0; passo < 2; passo++)
            if (codice.equals(MobileTokenUtils.NewPasscodeByPinEnc(utente.IdAgente, utente.PinEnc, servizio.UserToken,
                    (int) (-passo * MobileTokenUtils.PASSO_MILLIS), ultimeCifre)))
                return true;
        return false;
    }
}
