/*
 * Robolectric tests for the mobile token: a password check, an SMS activation code, PIN setup,
 * then code generation with a countdown and the fingerprint dialog. Expected values come from the
 * test server store, which holds users, token services and sent SMS. Some tests edit the store
 * mid-flow to force a case. Others preset DataManager settings (state 4 and the user token) to
 * skip activation and go straight to code generation.
 */
package it.daldelin.worker.ui.mobiletoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.daldelin.server.LoginRoutes;
import it.daldelin.server.MobileTokenRoutes;
import it.daldelin.server.Utente;
import it.daldelin.trenkpluslib.utils.HashUtils;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.DataManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MobileTokenTest extends AppTest {

    /**
     * Linear search of the stored users by agent id; returns null when none matches, so callers
     * reading a field would then fail.
     */
    private Utente utente(int idAgente) {
        for (Utente u : server.store.lista("utenti", Utente.class))
            if (u.IdAgente == idAgente)
                return u;
        return null;
    }

    /**
     * The same search over the stored token services, also null when the agent has none.
     */
    private MobileTokenRoutes.Servizio servizio(int idAgente) {
        for (MobileTokenRoutes.Servizio s : server.store.lista("mobiletoken", MobileTokenRoutes.Servizio.class))
            if (s.IdAgente == idAgente)
                return s;
        return null;
    }

    /**
     * The code of the last SMS the server sent.
     */
    private String codiceSms() {
        // Takes the last stored SMS and returns the last 6 characters of its text. This fails when
        // no SMS has been sent.
        List<LoginRoutes.Sms> sms = server.store.lista("sms", LoginRoutes.Sms.class);
        String testo = sms.get(sms.size() - 1).Testo;
        return testo.substring(testo.length() - 6);
    }

    private static void scrivi(Activity activity, int id, String testo) {
        ((EditText) activity.findViewById(id)).setText(testo);
    }

    /**
     * Fills the PIN and its confirmation, then taps the activation button, so each call is one
     * attempt.
     */
    private static void pin(Activity activity, String pin, String conferma) {
        ((TextInputLayout) activity.findViewById(R.id.check_pin)).getEditText().setText(pin);
        ((TextInputLayout) activity.findViewById(R.id.check_conferma_pin)).getEditText().setText(conferma);
        tocca(activity.findViewById(R.id.button_attivazione_token));
    }

    /**
     * Taps the dashboard tile whose text matches, then returns the screen it started. The same
     * tile opens a different screen depending on the token's state.
     */
    private static Activity tessera(Activity home, String testo) throws Exception {
        tocca((GridView) home.findViewById(R.id.grid_dashboard), testo);
        return segui(home);
    }

    /**
     * The token's screen: the PIN, then the code.
     */
    private static Activity genera(Activity generazione, String pin) {
        scrivi(generazione, R.id.safe_input, pin);
        tocca(generazione.findViewById(android.R.id.button1));
        return generazione;
    }

    @Test
    public void attivaIlTokenEGeneraUnCodiceValido() throws Exception {
        utenteSalvato("giulia.bianchi", "Turno#7");
        Activity home = avviaApp();
        Activity password = tessera(home, "Attiva token");
        scrivi(password, R.id.password_attivazione, "Turno#7");
        tocca(password.findViewById(R.id.button_attivazione_token));
        assertTrue(dialogo().contains("Ti abbiamo inviato un SMS con il codice di attivazione. Se non arriva potrai chiederne uno nuovo dopo 2 minuti."));
        tocca(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));

        Activity codice = segui(password);
        // A wrong code must set the field error first; then the real code from the last SMS moves
        // the flow to the PIN screen.
        scrivi(codice, R.id.codice_attivazione, "000000");
        tocca(codice.findViewById(R.id.button_verifica_codice_attivazione));
        assertEquals("Il codice di attivazione non è corretto", ((TextInputLayout) codice.findViewById(R.id.check_codice_attivazione)).getError());
        scrivi(codice, R.id.codice_attivazione, codiceSms());
        tocca(codice.findViewById(R.id.button_verifica_codice_attivazione));

        Activity pin = segui(codice);
        pin(pin, "13579", "13579");
        assertTrue(dialogo().contains("Il mobile token è attivo: ora puoi firmare i documenti e generare i codici."));
        tocca(ShadowDialog.getLatestDialog().findViewById(R.id.termina_attivazione_token));
        assertTrue(pin.isFinishing());
        Utente giulia = utente(1002);
        // After activation the server marks the user with state 4. It stores the SHA-1 of the PIN,
        // and the app keeps the same user token as the server's service record.
        assertEquals(4, giulia.OTPStato);
        assertEquals(HashUtils.SHA1("13579"), giulia.PinEnc);
        assertEquals(servizio(1002).UserToken, DataManager.get(app()).getSettingUserToken());

        // With the token active, the same "Attiva token" tile now leads to code generation. The
        // code shown there must pass the server's check.
        Activity generazione = genera(tessera(home, "Attiva token"), "13579");
        String generato = ((TextView) generazione.findViewById(R.id.token)).getText().toString();
        assertTrue(MobileTokenRoutes.codiceValido(server.store, giulia, generato, null));
    }

    @Test
    public void passwordControllataSulTelefono() throws Exception {
        utenteSalvato("giulia.bianchi", "Turno#7");
        Activity password = tessera(avviaApp(), "Attiva token");
        // An empty password is caught on the phone. A wrong one gets a dialog, and the store shows
        // that no SMS was sent in either case.
        tocca(password.findViewById(R.id.button_attivazione_token));
        assertEquals("Devi inserire la password per proseguire.", ((TextInputLayout) password.findViewById(R.id.chek_password)).getError());
        scrivi(password, R.id.password_attivazione, "Turno#8");
        tocca(password.findViewById(R.id.button_attivazione_token));
        assertEquals(Arrays.asList("Trenkwalder", "Password Errata", "Ok"), dialogo());
        assertTrue(server.store.lista("sms", LoginRoutes.Sms.class).isEmpty());
    }

    @Test
    public void nuovoCodiceOgniDueMinutiECodiceScaduto() throws Exception {
        // Luca checked a code on another phone: here he is asked for it again.
        utenteSalvato("luca.verdi", "Referente1");
        Activity home = avviaApp();
        Activity codice = tessera(home, "Attiva token");
        // luca.verdi is already at the code stage, so the tile opens the code screen directly.
        // Requesting a new code disables the button.
        assertTrue(codice instanceof MobileTokenCodiceAttivazioneActivity);
        assertTrue(codice.findViewById(R.id.nav_button_nuoco_codice).isEnabled());
        tocca(codice.findViewById(R.id.nav_button_nuoco_codice));
        assertEquals("Codice inviato", ShadowToast.getTextOfLatestToast());
        assertFalse(codice.findViewById(R.id.nav_button_nuoco_codice).isEnabled());
        scrivi(codice, R.id.codice_attivazione, codiceSms());
        tocca(codice.findViewById(R.id.button_verifica_codice_attivazione));
        Activity pin = segui(codice);
        pin(pin, "2468", "2460");
        assertEquals("I due PIN non coincidono", ((TextInputLayout) pin.findViewById(R.id.check_conferma_pin)).getError());

        // Meanwhile a new code was sent: the activation goes back to the code.
        servizio(2001).CodiceAttivazione = "111111";
        pin(pin, "2468", "2468");
        assertEquals(Arrays.asList("Trenkwalder", "Il codice di attivazione non è più valido: inseriscilo di nuovo", "Ok"), dialogo());
        tocca(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        assertTrue(pin.isFinishing());
        assertEquals(2, DataManager.get(app()).getSettingStatoMobileToken());
        assertNull(DataManager.get(app()).getSettingMobileTokenCodiceAttivazione());
        assertEquals(2, utente(2001).OTPStato);

        // Two minutes after the last request a new code can be asked again.
        codice = tessera(home, "Attiva token");
        assertFalse(codice.findViewById(R.id.nav_button_nuoco_codice).isEnabled());
        // 121,000 ms is two minutes and one second ago, just past the two-minute wait, so a
        // freshly opened screen enables the request button again.
        DataManager.get(app()).saveSettingUltimaDataCodiceAttivazione(new Date(System.currentTimeMillis() - 121000));
        codice = tessera(home, "Attiva token");
        assertTrue(codice.findViewById(R.id.nav_button_nuoco_codice).isEnabled());
    }

    @Test
    public void codiceSoloColPinGiustoERinnovatoOgni30Secondi() throws Exception {
        utenteSalvato("giulia.bianchi", "Turno#7");
        // Presetting state 4 and the server's user token skips activation, which is why the tile
        // is "Genera codice".
        DataManager.get(app()).saveSettingStatoMobileToken(4);
        DataManager.get(app()).saveSettingUserToken(servizio(1002).UserToken);
        Activity generazione = tessera(avviaApp(), "Genera codice");
        genera(generazione, "1357");
        assertEquals("Il PIN inserito non è corretto", ((TextInputLayout) generazione.findViewById(R.id.textinput_pin)).getError());
        // After a wrong PIN the token view is not in the layout at all, so findViewById returns
        // null.
        assertEquals(null, generazione.findViewById(R.id.token));

        genera(generazione, "24680");
        TextView codice = (TextView) generazione.findViewById(R.id.token);
        TextView secondi = (TextView) generazione.findViewById(R.id.text_countdown);
        assertTrue(MobileTokenRoutes.codiceValido(server.store, utente(1002), codice.getText().toString(), null));
        assertFalse(MobileTokenRoutes.codiceValido(server.store, utente(1002), codice.getText().toString(), "0215"));
        // Ten seconds of main-looper time bring the countdown to 19. Twenty-one more cross a
        // 30-second boundary, so the countdown restarts at 28 or more, and the code shown must
        // still validate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("19", secondi.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(Integer.parseInt(secondi.getText().toString()) >= 28);
        assertTrue(MobileTokenRoutes.codiceValido(server.store, utente(1002), codice.getText().toString(), null));
    }

    /**
     * The fingerprint dialogs on screen.
     */
    private static int dialoghiImpronta() {
        // The set counts each dialog only once, even if the shadow list repeats it. Only dialogs
        // still showing that contain "Impostazioni" count.
        Set<Dialog> aperti = new HashSet<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && testi(dialog.getWindow().getDecorView()).contains("Impostazioni"))
                aperti.add(dialog);
        return aperti.size();
    }

    @Test
    public void conLImprontaLeImpostazioniERitornoSulCodiceMostrato() throws Exception {
        utenteSalvato("giulia.bianchi", "Turno#7");
        DataManager dati = DataManager.get(app());
        dati.saveSettingStatoMobileToken(4);
        dati.saveSettingUserToken(servizio(1002).UserToken);
        dati.saveSettingLoginFingerprint(true);
        Activity home = avviaApp();
        tocca((GridView) home.findViewById(R.id.grid_dashboard), "Genera codice");
        ActivityController<MobileTokenGenerazioneActivity> schermo = Robolectric.buildActivity(MobileTokenGenerazioneActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        attendi();
        Activity generazione = schermo.get();

        // The phone has no sensor: the dialog offers the system settings, and stays for the return.
        AlertDialog impronta = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without a fingerprint sensor, the positive button opens the system security settings.
        // The dialog stays up, and after the return exactly one such dialog must show, not a
        // second one.
        tocca(impronta.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(generazione).getNextStartedActivity().getAction());
        assertTrue(impronta.isShowing());
        schermo.pause().stop().restart().resume();
        attendi();
        assertEquals(1, dialoghiImpronta());

        tocca(impronta.getButton(DialogInterface.BUTTON_NEGATIVE));
        // The server's clock is a second before its next code.
        dati.saveSettingMillisecondsOffset((int) (29000 - System.currentTimeMillis() % 30000));
        genera(generazione, "24680");
        TextView codice = (TextView) generazione.findViewById(R.id.token);
        String primo = codice.getText().toString();
        // idleFor advances the looper's clock but not System.currentTimeMillis. The real sleep
        // carries wall time past the boundary one second away, so the new code must differ.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        String nuovo = codice.getText().toString();
        assertFalse(nuovo.equals(primo));
        // Away and back: the latest code stays, with no dialog over it.
        schermo.pause().stop().restart().resume();
        attendi();
        assertEquals(nuovo, codice.getText().toString());
        assertEquals(0, dialoghiImpronta());
    }
}
