/*
 * Robolectric tests that drive the registration form as a user would and then check the fake
 * server's store, the saved settings and the logged-in user. The form can be reached from the
 * dashboard or from the login screen. verificaCodiceFiscale has to run first: until the tax code
 * is accepted, the list holds only that one row. Once it is accepted, riga scrolls to a row by its
 * field Name, scrivi, data and scegli fill single fields, and compila fills the whole candidate.
 * registrati then submits the form. The tests share the server.store lists, the DataManager
 * settings, LoginManager.currentUser and the TrenkPlusClient cookies.
 */
package it.daldelin.worker.ui.registrazione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import it.daldelin.server.LoginRoutes;
import it.daldelin.server.RegistrazioneRoutes;
import it.daldelin.server.Utente;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.ComuneModel;
import it.daldelin.trenkpluslib.models.entity.TWProvinciaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaProvinceModel;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.LoginActivity;
import it.daldelin.worker.ui.WebViewActivity;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.FormAdapter;
import it.daldelin.worker.ui.util.LoginManager;
import it.daldelin.worker.ui.util.form.AutocompleteDialog;
import it.daldelin.worker.ui.util.form.IdValue;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.form.FormViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RegistrazioneTest extends AppTest {

    private static final String CF = "FRRCHR96C54A794Z";

    private ListView lista(Activity registrazione) {
        return (ListView) registrazione.findViewById(R.id.listview);
    }

    /**
     * Scrolls the form to the field with that name, as the user does, and gives its row.
     */
    private View riga(Activity registrazione, String nome) {
        // The rows are matched against the adapter's data, not the views, because the ListView
        // only keeps views for rows on screen.
        ListView lista = lista(registrazione);
        FormAdapter adapter = (FormAdapter) lista.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (nome.equals(adapter.data.get(i).Name)) {
                // Selecting the row scrolls it into view, and attendi lets the list lay it out.
                // The child index is relative to the first visible row: for example, field 12 with
                // row 10 first on screen is child 2.
                lista.setSelection(i);
                attendi();
                return lista.getChildAt(i - lista.getFirstVisiblePosition());
            }
        }
        // Reached only when no field in the adapter has this Name.
        throw new AssertionError("Nessun campo " + nome);
    }

    private void scrivi(Activity registrazione, String nome, String testo) {
        EditText campo = (EditText) riga(registrazione, nome).findViewById(R.id.editRow);
        // Focus goes to the field before the text is set, as happens when a user types into it.
        campo.requestFocus();
        campo.setText(testo);
    }

    private void data(Activity registrazione, int anno, int mese, int giorno) {
        tocca(riga(registrazione, "DataNascita").findViewById(R.id.editRow));
        // Tapping the date field opens a DatePickerDialog, which is then the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, so Calendar.MARCH is 2.
        picker.updateDate(anno, mese, giorno);
        tocca(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private AutocompleteDialog apri(Activity registrazione, String nome) {
        tocca(riga(registrazione, nome).findViewById(R.id.editRow));
        AutocompleteDialog aperto = null;
        // Every shown dialog is scanned, and the last AutocompleteDialog still showing is kept.
        // Dismissed ones are skipped, and null comes back if none is open.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AutocompleteDialog && dialog.isShowing())
                aperto = (AutocompleteDialog) dialog;
        return aperto;
    }

    private List<String> voci(AutocompleteDialog dialog) {
        ListAdapter adapter = ((ListView) dialog.findViewById(R.id.listview_autocomplete_results)).getAdapter();
        List<String> voci = new ArrayList<>();
        // Collects the Value of each IdValue in the order the results adapter holds them.
        for (int i = 0; i < adapter.getCount(); i++)
            voci.add(((IdValue) adapter.getItem(i)).Value);
        return voci;
    }

    private void scegli(Activity registrazione, String nome, String cerca, String voce) {
        AutocompleteDialog dialog = apri(registrazione, nome);
        ((EditText) dialog.findViewById(R.id.search_autocomplete)).setText(cerca);
        // Waits after typing the search so the filtered results are in the list before an entry is
        // tapped.
        attendi();
        tocca((ListView) dialog.findViewById(R.id.listview_autocomplete_results), voce);
    }

    private void registrati(Activity registrazione) {
        // Scrolls to the Privacy row before tapping the register button, as a user gets there only
        // after passing it.
        riga(registrazione, "Privacy");
        tocca(registrazione.findViewById(R.id.button_registration));
    }

    private RegistrationActivity apriDallaDashboard() throws Exception {
        // With no saved username or password the home shows the guest dashboard, which offers
        // "Registrati".
        utenteSalvato(null, null);
        Activity home = avviaApp();
        tocca((GridView) home.findViewById(R.id.grid_dashboard), "Registrati");
        return segui(home);
    }

    private void verificaCodiceFiscale(Activity registrazione, String cf) {
        ((EditText) lista(registrazione).getChildAt(0).findViewById(R.id.editRow)).setText(cf);
        tocca(registrazione.findViewById(R.id.button_submit));
    }

    /**
     * The candidate of the tests, all but the sex, which stays at its first choice (Maschio).
     */
    private void compila(Activity registrazione) {
        scrivi(registrazione, "Cognome", "Ferrari");
        scrivi(registrazione, "Nome", "Chiara");
        data(registrazione, 1996, Calendar.MARCH, 14);
        scegli(registrazione, "IdNazione", "ital", "Italia");
        scegli(registrazione, "IdComuneNascita", "berg", "Bergamo (BG)");
        // Residence and domicile entries carry the CAP after a comma; birth-town entries do not.
        scegli(registrazione, "IdComuneResidenza", "monza", "Monza (MB), 20900");
        scegli(registrazione, "IdComuneDomicilio", "berg", "Bergamo (BG), 24100");
        scrivi(registrazione, "Email", "chiara.ferrari@example.it");
        scrivi(registrazione, "ConfermaEmail", "chiara.ferrari@example.it");
        scrivi(registrazione, "Cellulare", "3391234567");
        scrivi(registrazione, "ConfermaCellulare", "3391234567");
        tocca(riga(registrazione, "CondizioniVendita").findViewById(R.id.checkBox1));
        tocca(riga(registrazione, "Privacy").findViewById(R.id.checkBox1));
    }

    private int utenti() {
        // The count of users in the fake server; the tests expect 4, the ones present before any
        // registration.
        return server.store.lista("utenti", Utente.class).size();
    }

    @Test
    public void nuovoCandidatoSiRegistraEntraGiaAutenticatoEPoiRientra() throws Exception {
        RegistrationActivity registrazione = apriDallaDashboard();
        // The code is typed in lowercase with a trailing space, and the assertion expects CF shown
        // back in uppercase.
        verificaCodiceFiscale(registrazione, "frrchr96c54a794z ");
        assertTrue(testi(registrazione).containsAll(Arrays.asList(CF, "Maschio", "Femmina")));
        compila(registrazione);
        // The confirmation swaps the last two digits, so the form reports the mismatch and nothing
        // reaches the server.
        scrivi(registrazione, "ConfermaCellulare", "3391234576");
        registrati(registrazione);

        assertTrue(testi(registrazione).contains("I due campi non coincidono"));
        assertEquals(4, utenti());

        scrivi(registrazione, "ConfermaCellulare", "3391234567");
        registrati(registrazione);
        // The dialog lists its title, one line per server error, then its button. In the tax code,
        // 96C54 means 1996, March, and day 14 plus 40, which the standard uses for women, so the
        // default Maschio fails.
        assertEquals(Arrays.asList("Controlla i dati inseriti", "La data di nascita e il sesso non corrispondono al codice fiscale", "Ok"), dialogo());
        ShadowDialog.getLatestDialog().dismiss();
        // The view with id 1 in the Sesso row moves the sex off its first choice, after which the
        // registration goes through.
        tocca(riga(registrazione, "Sesso").findViewById(1));
        registrati(registrazione);

        // Index 4: the new user comes after the four users already stored.
        Utente nuovo = server.store.lista("utenti", Utente.class).get(4);
        assertEquals("chiara.ferrari", nuovo.Username);
        // The mobile number is stored with the +39 prefix added.
        assertEquals("+393391234567", nuovo.Cellulare);
        RegistrazioneRoutes.Registrazione dati = server.store.lista("registrazioni", RegistrazioneRoutes.Registrazione.class).get(0);
        // The town ids are 5, 6 and 5 because birth and domicile are both Bergamo; the nation id
        // is 1.
        assertEquals(Arrays.asList(CF, 5, 6, 5, 1, "chiara.ferrari@example.it"),
                Arrays.asList(dati.CodiceFiscale, dati.IdComuneNascita, dati.IdComuneResidenza, dati.IdComuneDomicilio, dati.IdNazione, dati.Email));
        LoginRoutes.Sms sms = server.store.lista("sms", LoginRoutes.Sms.class).get(0);
        // The SMS carries the generated password, and the same password is saved on the device for
        // later logins.
        assertTrue(sms.Testo.endsWith("utente chiara.ferrari, password " + nuovo.Password));
        assertEquals(nuovo.Password, DataManager.get(app()).getSettingPassword());

        HomeActivity home = segui(registrazione);
        assertEquals("Ferrari Chiara", LoginManager.currentUser.CognomeNome);
        assertTrue(testi(home.findViewById(R.id.grid_dashboard)).contains("Incarichi"));

        // Later the app starts again without a session: it logs in with the stored credentials.
        LoginManager.currentUser = null;
        // Dropping both the user and the cookies leaves no session, so the restart below can only
        // log in with the saved credentials.
        TrenkPlusClient.removeCookies();
        Activity dopo = avviaApp();
        assertEquals(nuovo.IdAgente, LoginManager.currentUser.idAgente);
        assertTrue(testi(dopo.findViewById(R.id.grid_dashboard)).contains("Incarichi"));
    }

    @Test
    public void dalLoginRegistratiEPagineDeiConsensi() throws Exception {
        utenteSalvato(null, null);
        Activity home = avviaApp();
        tocca((GridView) home.findViewById(R.id.grid_dashboard), "Accedi");
        LoginActivity login = segui(home);
        tocca(login.findViewById(R.id.button_login_registration));
        RegistrationActivity registrazione = segui(login);
        verificaCodiceFiscale(registrazione, "CLMDVD90S02F205H");

        // Tapping the label text, rather than the checkbox, opens the terms page in a
        // WebViewActivity.
        tocca(riga(registrazione, "CondizioniVendita").findViewById(R.id.text));
        WebViewActivity pagina = segui(registrazione);
        assertTrue(testi(pagina).contains("Condizioni di vendita"));
        assertEquals("file:///android_asset/condizioni_vendita.html", shadowOf((WebView) pagina.findViewById(R.id.webview)).getLastLoadedUrl());

        tocca(riga(registrazione, "Privacy").findViewById(R.id.text));
        pagina = segui(registrazione);
        assertTrue(testi(pagina).contains("Informativa Privacy"));
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) pagina.findViewById(R.id.webview)).getLastLoadedUrl());
        // The "\\A" delimiter makes the Scanner read the whole asset as one token.
        assertTrue(new Scanner(pagina.getAssets().open("privacy.html")).useDelimiter("\\A").next().contains("<html"));
        pagina.getAssets().open("condizioni_vendita.html").close();
        // The font asset has to load, or this fails.
        assertNotNull(Typeface.createFromAsset(pagina.getAssets(), "fonts/Roboto-Regular.ttf"));
    }

    @Test
    public void codiceFiscaleControllatoDalModuloEDalServer() throws Exception {
        RegistrationActivity registrazione = apriDallaDashboard();
        // Fourteen characters fail the form's own check, so no server dialog appears.
        verificaCodiceFiscale(registrazione, "FRRCHR96C54A79");
        assertTrue(testi(registrazione).contains("Il valore inserito non è corretto"));
        assertTrue(dialogo().isEmpty());

        // Well formed, but the check letter is wrong.
        verificaCodiceFiscale(registrazione, "FRRCHR96C54A794X");
        assertTrue(dialogo().contains("Il codice fiscale non è valido"));
        ShadowDialog.getLatestDialog().dismiss();

        // This code belongs to a user who is already registered, so the server refuses it.
        verificaCodiceFiscale(registrazione, "bncgli92d45f205x");
        assertTrue(dialogo().contains("Il codice fiscale è già registrato: accedi con le tue credenziali o recupera la password"));
        // After a refusal the form stays at its single tax code row.
        assertEquals(1, lista(registrazione).getAdapter().getCount());
    }

    @Test
    public void campiObbligatoriEConsensiMancanti() throws Exception {
        RegistrationActivity registrazione = apriDallaDashboard();
        verificaCodiceFiscale(registrazione, CF);
        // A digit in the name makes it invalid, and Cognome stays empty.
        scrivi(registrazione, "Nome", "Chiara2");
        registrati(registrazione);

        assertEquals("E' necessario accettare per registrarsi",
                ((CheckBox) riga(registrazione, "Privacy").findViewById(R.id.checkBox1)).getError().toString());
        assertTrue(testi(registrazione).contains("Campo obbligatorio"));
        // Scrolls back up so Cognome's error shows alongside Nome's.
        riga(registrazione, "Cognome");
        assertTrue(testi(registrazione).containsAll(Arrays.asList("Campo obbligatorio", "Il valore inserito non è corretto")));
        assertEquals(4, utenti());

        // Accepted, then taken back: the message comes back with the error.
        tocca(riga(registrazione, "Privacy").findViewById(R.id.checkBox1));
        tocca(riga(registrazione, "Privacy").findViewById(R.id.checkBox1));
        assertEquals("E' necessario accettare per registrarsi",
                ((CheckBox) riga(registrazione, "Privacy").findViewById(R.id.checkBox1)).getError().toString());
    }

    @Test
    public void ilServerElencaTuttiIDatiDaCorreggere() throws Exception {
        RegistrationActivity registrazione = apriDallaDashboard();
        verificaCodiceFiscale(registrazione, CF);
        compila(registrazione);
        tocca(riga(registrazione, "Sesso").findViewById(1));
        // Ten years old: under age, and the date no longer matches the code even with the sex
        // corrected.
        data(registrazione, Calendar.getInstance().get(Calendar.YEAR) - 10, Calendar.MARCH, 14);
        // An empty search still lists Milano, a different birth town from the Bergamo that the
        // first test accepted.
        scegli(registrazione, "IdComuneNascita", "", "Milano (MI)");
        scrivi(registrazione, "Email", "chiara.ferrari@example");
        // The same number goes in both fields so the form passes; the server refuses it as already
        // in use.
        scrivi(registrazione, "Cellulare", "3471234567");
        scrivi(registrazione, "ConfermaCellulare", "3471234567");
        registrati(registrazione);

        // The server sends back every error together in one dialog, and nothing is stored.
        assertEquals(Arrays.asList("Controlla i dati inseriti",
                "Per registrarti devi essere maggiorenne",
                "La data di nascita e il sesso non corrispondono al codice fiscale",
                "Il comune di nascita non corrisponde al codice fiscale",
                "L'indirizzo email non è valido",
                "Il numero di cellulare è già associato a un altro utente", "Ok"), dialogo());
        assertEquals(4, utenti());
        assertTrue(server.store.lista("registrazioni", RegistrazioneRoutes.Registrazione.class).isEmpty());
    }

    @Test
    public void elenchiDalServerSoloSeLaVersioneECambiata() throws Exception {
        RegistrationActivity registrazione = apriDallaDashboard();
        verificaCodiceFiscale(registrazione, CF);
        AutocompleteDialog dialog = apri(registrazione, "IdComuneNascita");
        // The birth-town list also contains entries that are not Italian towns, such as "Romania
        // (EE)".
        assertTrue(voci(dialog).containsAll(Arrays.asList("Bergamo (BG)", "Romania (EE)", "Bolzano (BZ)")));
        dialog.dismiss();
        dialog = apri(registrazione, "IdComuneResidenza");
        assertEquals(10, voci(dialog).size());
        dialog.dismiss();
        // The first download saved the server's list version.
        assertEquals(2, DataManager.get(app()).getSettingVersioneComuni());

        // A change without a new version doesn't reach the app, which keeps its copy.
        List<ComuneModel> comuni = server.store.lista("comuni", ComuneModel.class);
        // Removes the last town on the server without raising the version, so the app keeps its
        // cached copy, which still shows Bolzano.
        comuni.remove(comuni.size() - 1);
        dialog = apri(registrazione, "IdComuneResidenza");
        assertTrue(voci(dialog).contains("Bolzano (BZ), 39100"));
        dialog.dismiss();

        ComuneModel nuovo = new ComuneModel();
        nuovo.IdComune = 14;
        nuovo.Nome = "Brescia";
        nuovo.Provincia = "BS";
        nuovo.CAP = "25100";
        nuovo.ISComune = 1;
        comuni.add(nuovo);
        // Raising the version to 3 makes the app download again: Brescia appears, Bolzano is gone,
        // and 3 is saved.
        server.store.lista("versioni", RegistrazioneRoutes.VersioneLista.class).get(0).Versione = 3;
        dialog = apri(registrazione, "IdComuneResidenza");
        assertTrue(voci(dialog).contains("Brescia (BS), 25100"));
        assertFalse(voci(dialog).contains("Bolzano (BZ), 39100"));
        assertEquals(3, DataManager.get(app()).getSettingVersioneComuni());

        // Provinces keep their version under their own key.
        final List<TWRispostaProvinceModel> risposte = new ArrayList<>();
        // Collects each response, in the order the calls return.
        ViewModelCallbacks<TWRispostaProvinceModel> callback = new ViewModelCallbacks<TWRispostaProvinceModel>() {
            @Override
            public void onResponse(TWRispostaProvinceModel risposta) {
                risposte.add(risposta);
            }
        };
        new FormViewModel(registrazione).getProvince(callback);
        attendi();
        assertEquals(2, DataManager.get(app()).getSettingVersioneProvince());
        // Removing a province without a version change leaves the second response at the cached
        // 10.
        server.store.lista("province", TWProvinciaModel.class).remove(0);
        new FormViewModel(registrazione).getProvince(callback);
        attendi();
        assertEquals(10, risposte.get(1).Province.size());
    }
}
