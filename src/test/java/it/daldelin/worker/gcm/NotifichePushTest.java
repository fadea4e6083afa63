/*
 * Tests the push-notification path end to end under Robolectric, using the saved user, fake server
 * store and attendi() from AppTest. ricevi feeds a message intent to the GCM listener service and
 * finds the notification it posted by its content text. The tests then replay that notification's
 * content intent, or the service intent behind one of its buttons, to reach the activity the user
 * would see. The token-refresh test follows a separate chain: the instance ID listener starts the
 * registration service, which saves the token on the server and in the preferences. Server-side
 * effects of a reply are read back through RichiesteDisponibilitaTest.stato.
 */
package it.daldelin.worker.gcm;

import static it.daldelin.worker.ui.rdc.RichiesteDisponibilitaTest.stato;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.daldelin.server.LoginRoutes;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.ActionResultActivity;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.rdc.RichiesteDisponibilitaListTabsFragment;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.LoginManager;

import java.util.Arrays;

public class NotifichePushTest extends AppTest {

    /**
     * A message delivered to the listener service: the notification it posted, or null.
     */
    private static Notification ricevi(String payload, String tipo, String id) {
        // tipo and id may be null, as in the message without a type; payload must not be null,
        // because the lookup below calls payload.equals.
        Intent messaggio = new Intent(app(), TrkGcmListenerService.class)
                .putExtra("from", "staffing-worker").putExtra("Payload", payload)
                .putExtra("TipoMasterRecord", tipo).putExtra("IDMasterRecord", id);
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
        Robolectric.buildService(TrkGcmListenerService.class, messaggio).create().startCommand(0, 1);
        // Notifications are matched by content text, so each test's payloads must differ from
        // those of earlier notifications. When the service posts nothing, no notification matches
        // and null is returned.
        for (Notification notifica : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (payload.equals(shadowOf(notifica).getContentText()))
                return notifica;
        return null;
    }

    private static Intent pagina(PendingIntent pendingIntent) {
        // A PendingIntent may carry a stack of intents; the last one is the screen actually shown,
        // and an empty array would throw here.
        Intent[] intents = shadowOf(pendingIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * Runs the service a notification's button starts, then opens the activity it started.
     */
    private static Activity rispondiDallaNotifica(Notification notifica, int bottone) throws Exception {
        // bottone indexes notification.actions, where 0 is Accetta and 1 is Rifiuta. The saved
        // intent targets TrenkPlusClientService, and handleIntent runs it synchronously.
        Intent servizio = shadowOf(notifica.actions[bottone].actionIntent).getSavedIntent();
        Robolectric.buildIntentService(TrenkPlusClientService.class, servizio).create().handleIntent();
        attendi();
        // This dequeues the activity the service started; if the service started none, avviata is
        // null and the next line throws. Class.forName lets one helper serve both outcomes,
        // ActionResultActivity and HomeActivity.
        Intent avviata = shadowOf(app()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(avviata.getComponent().getClassName()), avviata).setup().get();
        // This waits for the activity's own background loads so the assertions read filled views.
        attendi();
        return activity;
    }

    @Test
    public void ilRinnovoDelTokenLoSalvaSulServer() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        avviaApp();

        // A token refresh must start RegistrationIntentService; the next line checks that it is
        // the next started service before running it by hand.
        Robolectric.buildService(TrkInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registrazione = shadowOf(app()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registrazione.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registrazione).create().handleIntent();
        attendi();

        DataManager dati = DataManager.get(app());
        // The stored agent id is used 1-based as the device's position in the server list, hence
        // the minus 1.
        LoginRoutes.Dispositivo dispositivo = server.store.lista("dispositivi", LoginRoutes.Dispositivo.class).get(dati.getSettingIdAgenteSmartApp() - 1);
        assertEquals(1001, dispositivo.IdAgente);
        // The server must hold exactly the token that InstanceID returns for sender
        // "staffing-worker" in GCM scope.
        assertEquals(InstanceID.getInstance(app()).getToken("staffing-worker", GoogleCloudMessaging.INSTANCE_ID_SCOPE), dispositivo.Token);
        assertTrue(dati.getSettingNotifiche());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
    }

    @Test
    public void unaRichiestaDiDisponibilitaApreLaPaginaDegliIncarichi() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        avviaApp();

        // Type RDC gets the app title and two reply buttons.
        Notification notifica = ricevi("Nuova richiesta: Inventario di fine anno", "RDC", "501");
        assertEquals("Staffing Portal", shadowOf(notifica).getContentTitle());
        assertEquals("Accetta", notifica.actions[0].title);
        assertEquals("Rifiuta", notifica.actions[1].title);

        Intent tocco = pagina(notifica.contentIntent);
        // The page extra carries the drawer item id that HomeActivity opens; 0 means the extra is
        // missing.
        assertEquals(R.id.nav_richieste_disponibilita, tocco.getIntExtra("page", 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tocco).setup().get();
        attendi();
        Fragment pagina = home.getSupportFragmentManager().findFragmentById(R.id.item_list_home_container);
        assertTrue(pagina instanceof RichiesteDisponibilitaListTabsFragment);
        assertTrue(testi(home).contains("Inventario di fine anno"));
    }

    @Test
    public void gliAltriMessaggiApronoLeNotificheEQuelliVuotiNonSiMostrano() throws Exception {
        // No user is saved and the app is not started, so this covers messages that arrive with
        // nobody logged in.
        Notification notifica = ricevi("Hai un nuovo documento da firmare", "DOC", "77");
        assertEquals(R.id.nav_notifiche, pagina(notifica.contentIntent).getIntExtra("page", 0));
        // Types other than RDC get no reply buttons.
        assertNull(notifica.actions);

        // A message without type or id is still shown, but tapping it opens nothing.
        assertNull(ricevi("Messaggio senza tipo", null, null).contentIntent);
        int prima = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size();
        // An empty payload posts nothing, so ricevi returns null and the notification count stays
        // as it was.
        assertNull(ricevi("", "RDC", "501"));
        assertEquals(prima, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void laRispostaDallaNotificaEntraConLeCredenzialiSalvate() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");

        // Button 1 (Rifiuta) logs in with the saved credentials, shows the confirmation, and sets
        // request 502's state on the server to 2.
        Activity esito = rispondiDallaNotifica(ricevi("Sei disponibile per i turni notturni?", "RDC", "502"), 1);
        assertTrue(esito instanceof ActionResultActivity);
        assertEquals(Arrays.asList("La tua risposta è stata inviata"), testi(esito.findViewById(R.id.text_action_result)));
        assertTrue(LoginManager.isLogged());
        assertEquals(2, stato(server, 502));

        // Request 504 has expired, so the reply only shows the server's expiry message and its
        // state stays 0.
        esito = rispondiDallaNotifica(ricevi("Hostess per la fiera", "RDC", "504"), 0);
        assertEquals(Arrays.asList("La richiesta è scaduta il 25/11/2026"), testi(esito.findViewById(R.id.text_action_result)));
        assertEquals(0, stato(server, 504));
    }

    @Test
    public void senzaCredenzialiLaNotificaApreLaPagina() throws Exception {
        utenteSalvato(null, null);

        // Without saved credentials the button cannot reply: it opens HomeActivity on the requests
        // page and sends nothing, so request 501 stays 0.
        Activity home = rispondiDallaNotifica(ricevi("Nuova richiesta: Inventario di fine anno", "RDC", "501"), 0);
        assertTrue(home instanceof HomeActivity);
        assertEquals(R.id.nav_richieste_disponibilita, home.getIntent().getIntExtra("page", 0));
        assertEquals(0, stato(server, 501));
    }
}
