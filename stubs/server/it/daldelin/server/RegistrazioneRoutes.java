package it.daldelin.server;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.ComuneModel;
import it.daldelin.trenkpluslib.models.entity.TWAccountUtenteModel;
import it.daldelin.trenkpluslib.models.entity.TWNazioneModel;
import it.daldelin.trenkpluslib.models.entity.TWProvinciaModel;
import it.daldelin.trenkpluslib.models.entity.TWValidationResultModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaComuniModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRegistraNuovoUtenteModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaComuniModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNazioniModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaProvinceModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRegistraNuovoUtenteModel;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sign-up of a new candidate: the codice fiscale check, the places of the form (data/comuni.json,
 * data/province.json, data/nazioni.json, their versions in data/versioni.json) and the
 * registration, which adds the user to "utenti" and sends the credentials by SMS.
 */
public class RegistrazioneRoutes {
    public static final int ERRORE_CODICE_FISCALE = 170;
    public static final int ERRORE_GIA_REGISTRATO = 171;
    public static final int ERRORE_DATI = 172;

    /**
     * The version of a list of places: a client holding it gets no list back.
     */
    public static class VersioneLista {
        public String Lista;
        public int Versione;
    }

    /**
     * The form as the candidate sent it, kept with the user it made.
     */
    public static class Registrazione extends TWRichiestaRegistraNuovoUtenteModel {
        public int IdAgente;
        public Date Data;
    }

    private static final String MESI = "ABCDEHLMPRST";
    private static final String OMOCODIA = "LMNPQRSTUV";
    private static final int[] DISPARI = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21, 2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    RegistrazioneRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Registrazione/CheckCodiceFiscale", this::checkCodiceFiscale);
        server.route("/Registrazione/RegistraNuovoUtente", this::registraNuovoUtente);
        server.route("/Anagrafica/GetComuni", this::getComuni);
        server.route("/Anagrafica/GetProvince", this::getProvince);
        server.route("/Anagrafica/GetNazioni", this::getNazioni);
    }

    private Object checkCodiceFiscale(TrenkPlusServer.Chiamata chiamata) {
        TWRispostaBaseModel errore = erroreCodiceFiscale(chiamata.parametro("CodiceFiscale"));
        return errore != null ? errore : new TWRispostaBaseModel();
    }

    /**
     * Null for a well-formed code (its check letter included) that no user has yet.
     */
    private TWRispostaBaseModel erroreCodiceFiscale(String codiceFiscale) {
        String cf = codiceFiscale == null ? "" : codiceFiscale.trim().toUpperCase(Locale.ITALIAN);
        for (Utente utente : store.lista("utenti", Utente.class))
            if (cf.equalsIgnoreCase(utente.CodiceFiscale))
                return TrenkPlusServer.errore(ERRORE_GIA_REGISTRATO, "Il codice fiscale è già registrato: accedi con le tue credenziali o recupera la password");
        boolean valido = cf.matches("[0-9]{11}")
                || cf.matches("[A-Z]{6}[0-9LMNPQRSTUV]{2}[ABCDEHLMPRST][0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{3}[A-Z]") && cf.charAt(15) == carattereDiControllo(cf);
        return valido ? null : TrenkPlusServer.errore(ERRORE_CODICE_FISCALE, "Il codice fiscale non è valido");
    }

    private static char carattereDiControllo(String cf) {
        int somma = 0;
        for (int i = 0; i < 15; i++) {
            char c = cf.charAt(i);
            int valore = Character.isDigit(c) ? c - '0' : c - 'A';
            somma += i % 2 == 0 ? DISPARI[valore] : valore;
        }
        return (char) ('A' + somma % 26);
    }

    /**
     * The digits of a 16-character code, with the letters that replace them for homonyms turned back.
     */
    private static int numero(String cf, int da, int a) {
        StringBuilder cifre = new StringBuilder();
        for (char c : cf.substring(da, a).toCharArray())
            cifre.append(Character.isDigit(c) ? c : (char) ('0' + OMOCODIA.indexOf(c)));
        return Integer.parseInt(cifre.toString());
    }

    private Object registraNuovoUtente(TrenkPlusServer.Chiamata chiamata) {
        Registrazione richiesta = chiamata.corpo(Registrazione.class);
        TWRispostaBaseModel erroreCf = erroreCodiceFiscale(richiesta.CodiceFiscale);
        if (erroreCf != null)
            return new TWRispostaRegistraNuovoUtenteModel(erroreCf);
        String cf = richiesta.CodiceFiscale.trim().toUpperCase(Locale.ITALIAN);
        String email = richiesta.Email == null || richiesta.Email.trim().isEmpty() ? null : richiesta.Email.trim();

        List<TWValidationResultModel> errori = new ArrayList<>();
        if (richiesta.Cognome == null || !richiesta.Cognome.trim().matches("[\\p{L} '-]+"))
            errore(errori, "Il cognome è obbligatorio e può contenere solo lettere");
        if (richiesta.Nome == null || !richiesta.Nome.trim().matches("[\\p{L} '-]+"))
            errore(errori, "Il nome è obbligatorio e può contenere solo lettere");
        if (richiesta.Sesso == null || (richiesta.Sesso != 0 && richiesta.Sesso != 1))
            errore(errori, "Indica il sesso");
        Calendar nascita = Calendar.getInstance();
        if (richiesta.DataNascita == null) {
            errore(errori, "La data di nascita è obbligatoria");
        } else {
            nascita.setTime(richiesta.DataNascita);
            Calendar maggiorenne = Calendar.getInstance();
            maggiorenne.add(Calendar.YEAR, -18);
            if (nascita.after(maggiorenne))
                errore(errori, "Per registrarti devi essere maggiorenne");
        }
        if (!nazioneEsiste(richiesta.IdNazione))
            errore(errori, "Indica la cittadinanza");
        ComuneModel comuneNascita = comune(richiesta.IdComuneNascita);
        if (comuneNascita == null || comuneNascita.ISComuneNascita <= 0)
            errore(errori, "Indica il comune di nascita");
        ComuneModel residenza = comune(richiesta.IdComuneResidenza);
        if (residenza == null || residenza.ISComune <= 0)
            errore(errori, "Indica il comune di residenza");
        ComuneModel domicilio = comune(richiesta.IdComuneDomicilio);
        if (domicilio == null || domicilio.ISComune <= 0)
            errore(errori, "Indica il comune di domicilio");
        // A personal code tells the birth date, the sex and the place: they must match the form.
        if (cf.length() == 16 && richiesta.DataNascita != null && richiesta.Sesso != null) {
            int giorno = numero(cf, 9, 11);
            if (numero(cf, 6, 8) != nascita.get(Calendar.YEAR) % 100 || MESI.indexOf(cf.charAt(8)) != nascita.get(Calendar.MONTH)
                    || giorno % 40 != nascita.get(Calendar.DAY_OF_MONTH) || (giorno > 40 ? 1 : 0) != richiesta.Sesso)
                errore(errori, "La data di nascita e il sesso non corrispondono al codice fiscale");
        }
        if (cf.length() == 16 && comuneNascita != null
                && !(cf.charAt(11) + String.format("%03d", numero(cf, 12, 15))).equals(comuneNascita.CodiceCF))
            errore(errori, "Il comune di nascita non corrisponde al codice fiscale");
        if (email != null && !email.matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+"))
            errore(errori, "L'indirizzo email non è valido");
        if (richiesta.Cellulare == null || !richiesta.Cellulare.matches("\\+39[0-9]{10}")) {
            errore(errori, "Il numero di cellulare non è valido");
        } else {
            for (Utente utente : store.lista("utenti", Utente.class))
                if (richiesta.Cellulare.equals(utente.Cellulare))
                    errore(errori, "Il numero di cellulare è già associato a un altro utente");
        }
        if (!errori.isEmpty()) {
            TWRispostaRegistraNuovoUtenteModel risposta = new TWRispostaRegistraNuovoUtenteModel(
                    TrenkPlusServer.errore(ERRORE_DATI, "Controlla i dati inseriti"));
            risposta.ValidationResults = errori;
            return risposta;
        }

        List<Utente> utenti = store.lista("utenti", Utente.class);
        Utente utente = new Utente();
        String base = (richiesta.Nome.trim() + "." + richiesta.Cognome.trim()).toLowerCase(Locale.ITALIAN).replaceAll("[^a-z.]", "");
        utente.Username = base;
        for (int n = 2; esiste(utenti, utente.Username); n++)
            utente.Username = base + n;
        utente.Password = password();
        utente.CodiceFiscale = cf;
        utente.Cellulare = richiesta.Cellulare;
        for (Utente u : utenti)
            utente.IdAgente = Math.max(utente.IdAgente, u.IdAgente + 1);
        // The opaque id of the login answer, made as the ones of data/utenti.json.
        utente.IdAgenteString = Base64.getEncoder().withoutPadding()
                .encodeToString((richiesta.Cognome.trim() + utente.IdAgente).getBytes(StandardCharsets.UTF_8));
        utente.CognomeNome = richiesta.Cognome.trim() + " " + richiesta.Nome.trim();
        utente.TipoAgente = 3;
        utenti.add(utente);

        richiesta.CodiceFiscale = cf;
        richiesta.Email = email;
        richiesta.IdAgente = utente.IdAgente;
        richiesta.Data = new Date();
        store.lista("registrazioni", Registrazione.class).add(richiesta);

        LoginRoutes.Sms sms = new LoginRoutes.Sms();
        sms.Cellulare = utente.Cellulare;
        sms.Testo = "Benvenuto! Le tue credenziali: utente " + utente.Username + ", password " + utente.Password;
        sms.Data = new Date();
        store.lista("sms", LoginRoutes.Sms.class).add(sms);

        TWRispostaRegistraNuovoUtenteModel risposta = new TWRispostaRegistraNuovoUtenteModel();
        risposta.AccountUtente = new TWAccountUtenteModel();
        risposta.AccountUtente.Username = utente.Username;
        risposta.AccountUtente.Password = utente.Password;
        return risposta;
    }

    private static void errore(List<TWValidationResultModel> errori, String descrizione) {
        TWValidationResultModel errore = new TWValidationResultModel();
        errore.Descrizione = descrizione;
        errori.add(errore);
    }

    private static boolean esiste(List<Utente> utenti, String username) {
        for (Utente u : utenti)
            if (u.Username.equalsIgnoreCase(username))
                return true;
        return false;
    }

    private String password() {
        String lettere = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++)
            password.append(lettere.charAt(random.nextInt(lettere.length())));
        return password.toString();
    }

    private ComuneModel comune(Integer id) {
        for (ComuneModel c : store.lista("comuni", ComuneModel.class))
            if (id != null && c.IdComune == id)
                return c;
        return null;
    }

    private boolean nazioneEsiste(Integer id) {
        for (TWNazioneModel n : store.lista("nazioni", TWNazioneModel.class))
            if (id != null && n.IDNazione == id)
                return true;
        return false;
    }

    private int versione(String lista) {
        for (VersioneLista v : store.lista("versioni", VersioneLista.class))
            if (v.Lista.equals(lista))
                return v.Versione;
        return 0;
    }

    /**
     * The whole list when the client's version is older, else none: the app keeps its copy.
     */
    private <T> List<T> seAggiornata(TrenkPlusServer.Chiamata chiamata, String lista, Class<T> classe) {
        return chiamata.corpo(TWRichiestaComuniModel.class).Versione < versione(lista) ? new ArrayList<>(store.lista(lista, classe)) : null;
    }

    private Object getComuni(TrenkPlusServer.Chiamata chiamata) {
        TWRispostaComuniModel risposta = new TWRispostaComuniModel();
        risposta.Versione = versione("comuni");
        risposta.Comuni = seAggiornata(chiamata, "comuni", ComuneModel.class);
        return risposta;
    }

    private Object getProvince(TrenkPlusServer.Chiamata chiamata) {
        TWRispostaProvinceModel risposta = new TWRispostaProvinceModel();
        risposta.Versione = versione("province");
        risposta.Province = seAggiornata(chiamata, "province", TWProvinciaModel.class);
        return risposta;
    }

    private Object getNazioni(TrenkPlusServer.Chiamata chiamata) {
        TWRispostaNazioniModel risposta = new TWRispostaNazioniModel();
        risposta.Versione = versione("nazioni");
        risposta.Nazioni = seAggiornata(chiamata, "nazioni", TWNazioneModel.class);
        return risposta;
    }
}
