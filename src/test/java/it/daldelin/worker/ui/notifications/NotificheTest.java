/*
 * Exercises the notification list that the dashboard's toolbar badge opens, and the detail screen
 * it leads to, checking what is on screen against the notifiche records in the test server's
 * store. apriNotifiche saves a login, checks the badge and opens the list. It also sets the home
 * field that apri and later assertions depend on. notifica finds a record by IdMessaggio to verify
 * what the app sent back. inAscolto counts the registered receivers for a local broadcast action
 * and is public static so other tests can reuse it.
 */
package it.daldelin.worker.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.daldelin.server.NotificheRoutes;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class NotificheTest extends AppTest {

    private Activity home;

    /**
     * Mario's notifications, opened from the toolbar badge of the dashboard.
     */
    private ListView apriNotifiche() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        home = avviaApp();
        // The badge reads 3 for this user's data at start; the first test expects 2 once one
        // notification has been read.
        assertEquals("3", ((android.widget.TextView) home.findViewById(R.id.cartBadge)).getText().toString());
        tocca(home.findViewById(R.id.cartIconImageView));
        return (ListView) home.findViewById(android.R.id.list);
    }

    /**
     * Touches the row with that title and returns the activity the touch started.
     */
    private Activity apri(ListView lista, String titolo) throws Exception {
        tocca(lista, titolo);
        return segui(home);
    }

    /**
     * Returns null when no record has the id, so a caller that reads a field fails with a
     * NullPointerException rather than an assertion message.
     */
    private NotificheRoutes.Notifica notifica(int id) {
        for (NotificheRoutes.Notifica n : server.store.lista("notifiche", NotificheRoutes.Notifica.class))
            if (n.IdMessaggio == id)
                return n;
        return null;
    }

    /**
     * getChildAt counts visible child views, not adapter positions, so riga matches a notification
     * only while the list is unscrolled and the row is on screen.
     */
    private static boolean daLeggere(ListView lista, int riga) {
        return lista.getChildAt(riga).findViewById(R.id.icon_unread).getVisibility() == View.VISIBLE;
    }

    @Test
    public void leggereUnaNotificaLaSegnaLettaEAbbassaIlContatore() throws Exception {
        ListView lista = apriNotifiche();
        List<String> schermata = testi(lista);
        assertTrue(schermata.containsAll(Arrays.asList("Richiesta di colloquio", "Selezione annuncio", "Nuovo documento", "Cedolino")));
        assertFalse(schermata.contains("Promemoria"));
        // Row 2 starts with the unread icon and row 3 without; opening the document notification
        // must clear both the stored flag and the icon in its row.
        assertTrue(daLeggere(lista, 2));
        assertFalse(daLeggere(lista, 3));

        Activity dettaglio = apri(lista, "Nuovo documento");
        assertTrue(testi(dettaglio).contains("La busta paga di maggio 2024 è nel tuo archivio documenti."));
        assertFalse(dettaglio.findViewById(R.id.layout_notifica_buttons).isShown());
        assertFalse(notifica(303).DaLeggere);
        // The list is fetched again from home rather than reusing lista, so the check sees the
        // list as it stands after the detail was opened.
        assertFalse(daLeggere((ListView) home.findViewById(android.R.id.list), 2));

        // The first back press closes the detail and the second leaves the list, after which the
        // badge shows the 3 unread minus the one just read, 2.
        dettaglio.onBackPressed();
        home.onBackPressed();
        attendi();
        assertEquals("2", ((android.widget.TextView) home.findViewById(R.id.cartBadge)).getText().toString());
    }

    @Test
    public void accettareUnColloquioChiedeLaFiliale() throws Exception {
        Activity dettaglio = apri(apriNotifiche(), "Richiesta di colloquio");
        tocca(dettaglio.findViewById(R.id.button_notifica_accetta));
        Activity filiale = segui(dettaglio);

        // Sending before a branch is chosen shows a toast and keeps the screen open.
        tocca(filiale.findViewById(R.id.meeting_send_response));
        assertEquals("Devi selezionare la filiale", ShadowToast.getTextOfLatestToast());
        assertFalse(filiale.isFinishing());

        tocca(filiale.findViewById(R.id.meeting_settings_filiali));
        // dialogo lists the dialog's texts in order: the title first, then each branch.
        assertEquals(Arrays.asList("Filiali", "Monza Centro (MB)", "Lecco (LC)", "Bergamo Quarenghi (BG)"), dialogo());
        tocca((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), "Lecco (LC)");
        tocca(filiale.findViewById(R.id.meeting_send_response));
        restituisci(dettaglio, filiale, filiale.getIntent());

        assertTrue(testi(dettaglio).contains("La tua risposta è stata inviata"));
        assertFalse(dettaglio.findViewById(R.id.layout_notifica_buttons).isShown());
        // Accepting with Lecco chosen is stored as Risposta 1 with IdFiliale 15, and the
        // notification no longer awaits a reply.
        assertEquals(1, notifica(301).Risposta);
        assertEquals(15, notifica(301).IdFiliale);
        assertFalse(notifica(301).DaRispondere);
    }

    @Test
    public void rifiutareUnColloquioNonChiedeLaFiliale() throws Exception {
        Activity dettaglio = apri(apriNotifiche(), "Richiesta di colloquio");
        tocca(dettaglio.findViewById(R.id.button_notifica_rifiuta));
        Activity filiale = segui(dettaglio);
        // On refusal the branch picker is hidden, so sending needs no branch and the stored
        // IdFiliale stays 0, with Risposta 2.
        assertFalse(filiale.findViewById(R.id.meetinng_settings_layout_filiali).isShown());

        tocca(filiale.findViewById(R.id.meeting_send_response));
        restituisci(dettaglio, filiale, filiale.getIntent());
        assertTrue(testi(dettaglio).contains("La tua risposta è stata inviata"));
        assertEquals(2, notifica(301).Risposta);
        assertEquals(0, notifica(301).IdFiliale);
    }

    @Test
    public void dareLaDisponibilitaPerUnaSelezione() throws Exception {
        // A selection request is answered from the detail itself, with no branch screen in
        // between.
        Activity dettaglio = apri(apriNotifiche(), "Selezione annuncio");
        tocca(dettaglio.findViewById(R.id.button_notifica_accetta));

        assertTrue(testi(dettaglio).contains("La tua risposta è stata inviata"));
        assertEquals(1, notifica(302).Risposta);
        assertFalse(notifica(302).DaRispondere);
    }

    @Test
    public void unaNotificaLettaRicaricaLaLista() throws Exception {
        ListView lista = apriNotifiche();
        // A new unread record goes straight into the server store; the open list does not show it
        // until something reloads it.
        NotificheRoutes.Notifica nuova = new NotificheRoutes.Notifica();
        nuova.IdMessaggio = 399;
        nuova.IdAgente = 1001;
        nuova.DaLeggere = true;
        nuova.DescrizioneTipoNotifica = "Turno modificato";
        nuova.Messaggio = "Il turno di lunedì inizia alle 7.";
        server.store.lista("notifiche", NotificheRoutes.Notifica.class).add(nuova);
        assertFalse(testi(lista).contains("Turno modificato"));

        // Opening another notification must reload the list from the server, which then puts the
        // new record first.
        apri(lista, "Selezione annuncio");
        assertEquals("Turno modificato", testi((ListView) home.findViewById(android.R.id.list)).get(0));
    }

    /**
     * Leaving the list and coming back leaves one list listening for reloads, not one a visit.
     */
    @Test
    public void laListaLasciataNonAscoltaPiuIRicaricamenti() throws Exception {
        apriNotifiche();
        // Count taken while the list is open; reopening it must leave the same number, not one
        // more for each visit.
        int inAscolto = inAscolto(NotificheListFragment.BROADCAST_RELOAD);
        home.onBackPressed();
        attendi();
        tocca(home.findViewById(R.id.cartIconImageView));
        assertEquals(inAscolto, inAscolto(NotificheListFragment.BROADCAST_RELOAD));
    }

    /**
     * How many receivers listen for the app's local broadcast.
     */
    @SuppressWarnings("unchecked")
    public static int inAscolto(String azione) throws Exception {
        // Relies on LocalBroadcastManager keeping a private field named mActions that maps each
        // action to its list of receiver records.
        Field azioni = LocalBroadcastManager.class.getDeclaredField("mActions");
        azioni.setAccessible(true);
        List<?> ricevitori = ((Map<String, List<?>>) azioni.get(LocalBroadcastManager.getInstance(app()))).get(azione);
        // An action that has no registered receiver has no map entry, so null counts as 0.
        return ricevitori == null ? 0 : ricevitori.size();
    }
}
