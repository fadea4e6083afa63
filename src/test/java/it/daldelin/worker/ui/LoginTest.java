package it.daldelin.worker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.daldelin.server.LoginRoutes;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.LoginManager;

import java.util.Arrays;

public class LoginTest extends AppTest {

    private LoginActivity apriLogin(Activity home) throws Exception {
        tocca((GridView) home.findViewById(R.id.grid_dashboard), "Accedi");
        return segui(home);
    }

    private void scrivi(Activity activity, int id, String testo) {
        ((EditText) activity.findViewById(id)).setText(testo);
    }

    @Test
    public void accessoDallaDashboardTornaAllaHomeConLeFunzioniDellUtente() throws Exception {
        utenteSalvato(null, null);
        Activity home = avviaApp();
        LoginActivity login = apriLogin(home);
        scrivi(login, R.id.login_username, "giulia.bianchi");
        scrivi(login, R.id.login_password, "Turno#7");
        tocca(login.findViewById(R.id.button_login));

        assertTrue(login.isFinishing());
        restituisci(home, login, login.getIntent());
        assertEquals("Bianchi Giulia", LoginManager.currentUser.CognomeNome);
        assertEquals(Arrays.asList("Meeting", "Documenti da firmare", "2", "Annunci", "Incarichi", "1", "QR code", "Attiva token"),
                testi(home.findViewById(R.id.grid_dashboard)));
        assertEquals("giulia.bianchi", DataManager.get(app()).getSettingUsername());
    }

    @Test
    public void credenzialiErrateMostranoLErroreDelServerEDimenticanoLaPassword() throws Exception {
        utenteSalvato("mario.rossi", "vecchia");
        Activity home = avviaApp();

        assertTrue(dialogo().contains("Nome utente o password non corretti"));
        assertFalse(LoginManager.isLogged());
        assertNull(DataManager.get(app()).getSettingPassword());
        assertEquals(Arrays.asList("Accedi", "Registrati", "QR code", "Annunci"), testi(home.findViewById(R.id.grid_dashboard)));
    }

    @Test
    public void campoVuotoRifiutatoDalControlloDelModulo() throws Exception {
        utenteSalvato(null, null);
        LoginActivity login = apriLogin(avviaApp());
        scrivi(login, R.id.login_password, "Lavoro2024!");
        ((EditText) login.findViewById(R.id.login_password)).onEditorAction(EditorInfo.IME_ACTION_GO);
        attendi();

        assertEquals("Campo obbligatorio", ((TextInputLayout) login.findViewById(R.id.login_check_username)).getError());
        assertFalse(login.isFinishing());
        assertTrue(server.store.lista("dispositivi", LoginRoutes.Dispositivo.class).isEmpty());
    }

    @Test
    public void senzaAccessoAutomaticoChiedeSoloLaPassword() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        DataManager.get(app()).saveSettingLoginAuto(false);
        Activity home = avviaApp();

        assertTrue(dialogo().contains("Inserisci la password di mario.rossi per entrare"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editPassword)).setText("Lavoro2024!");
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendi();

        assertTrue(LoginManager.isLogged());
        assertTrue(testi(home).contains("Incarichi"));
    }

    @Test
    public void passwordDimenticataInviaLeCredenzialiPerSms() throws Exception {
        utenteSalvato(null, null);
        LoginActivity login = apriLogin(avviaApp());
        tocca(login.findViewById(R.id.button_passwordDimenticata));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cf_input_text)).setText("rssmra85m01h501z");
        tocca(dialog.findViewById(R.id.cf_send));

        assertEquals("Le credenziali ti sono state inviate sul numero di cellulare associato a questo utente", ShadowToast.getTextOfLatestToast());
        LoginRoutes.Sms sms = server.store.lista("sms", LoginRoutes.Sms.class).get(0);
        assertEquals("+393471234567", sms.Cellulare);

        tocca(login.findViewById(R.id.button_passwordDimenticata));
        ((EditText) dialog.findViewById(R.id.cf_input_text)).setText("XXXXXX00X00X000X");
        tocca(dialog.findViewById(R.id.cf_send));
        assertTrue(dialogo().contains("Nessun utente con questo codice fiscale"));
        assertEquals(1, server.store.lista("sms", LoginRoutes.Sms.class).size());
    }

    @Test
    public void improntaSenzaSensoreChiedeDiRiprovare() throws Exception {
        utenteSalvato(null, null);
        DataManager.get(app()).saveSettingLoginFingerprint(true);
        LoginActivity login = apriLogin(avviaApp());
        tocca(login.findViewById(R.id.button_fingerprint));

        assertTrue(dialogo().contains("Non ho riconosciuto l'impronta. Riprova"));
        assertFalse(LoginManager.isLogged());
    }
}
