/*
 * Tests the availability-request flow: the dashboard's Incarichi tile, its two tabs, the detail
 * screen's accept and refuse buttons with their confirmation dialog, deep links, and the save call
 * made directly through the client. incarichi logs in and opens the section from the dashboard
 * grid. scheda finds a tab fragment by class among the children of the home container, and
 * richieste and elenco use it to read the pending list and the header list. rispondi carries out
 * one full answer. stato and salva read and write the server's rdc records, so outcomes in the UI
 * can be checked against stored Stato values: 0 while pending, 1 after acceptance and 2 after
 * refusal, as these tests expect.
 */
package it.daldelin.worker.ui.rdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import it.daldelin.server.RdcRoutes;
import it.daldelin.server.TrenkPlusServer;
import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRichiesteDisponibilitaSaveModel;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.documento.DocumentoActivity;
import it.daldelin.worker.ui.notifications.NotificheTest;

import java.util.Arrays;
import java.util.List;

public class RichiesteDisponibilitaTest extends AppTest {

    /**
     * Mario's requests from the dashboard's Incarichi tile, which counts the ones he can still
     * answer.
     */
    private Activity incarichi() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity home = avviaApp();
        GridView griglia = (GridView) home.findViewById(R.id.grid_dashboard);
        List<String> tessere = testi(griglia);
        // testi gives the grid's texts in order, so the tile's counter is the entry right after
        // its label.
        assertEquals("3", tessere.get(tessere.indexOf("Incarichi") + 1));
        tocca(griglia, "Incarichi");
        return segui(home);
    }

    private static Fragment scheda(Activity home, Class<?> classe) {
        // Tabs are child fragments of the fragment in item_list_home_container, so the lookup goes
        // through its child fragment manager; a missing tab fails with the class's simple name.
        Fragment schede = ((HomeActivity) home).getSupportFragmentManager().findFragmentById(R.id.item_list_home_container);
        for (Fragment f : schede.getChildFragmentManager().getFragments())
            if (classe.isInstance(f))
                return f;
        throw new AssertionError("Scheda mancante: " + classe.getSimpleName());
    }

    private static ListView richieste(Activity home) {
        return ((RichiesteDisponibilitaListFragment) scheda(home, RichiesteDisponibilitaListFragment.class)).getListView();
    }

    private static List<String> elenco(Activity home) {
        return testi(scheda(home, RichiesteDisponibilitaHeaderListFragment.class).getView());
    }

    /**
     * Opens a request of the Richieste tab and answers it, confirming in the dialog.
     */
    private static RichiestaDisponibilitaActivity rispondi(Activity home, String titolo, int bottone) throws Exception {
        tocca(richieste(home), titolo);
        RichiestaDisponibilitaActivity dettaglio = segui(home);
        tocca(dettaglio.findViewById(bottone));
        // Both answer buttons ask for the same confirmation; only the positive button sends the
        // answer to the server.
        assertEquals(Arrays.asList("Richiesta di disponibilità", "Vuoi inviare la tua risposta?", "Annulla", "Conferma"), dialogo());
        tocca(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        return dettaglio;
    }

    /**
     * The Stato the server keeps for a request.
     */
    public static int stato(TrenkPlusServer server, int id) {
        // Throws instead of returning a default, so a wrong id cannot pass for a request still at
        // Stato 0.
        for (RdcRoutes.Richiesta r : server.store.lista("rdc", RdcRoutes.Richiesta.class))
            if (r.IdAziendaCollaboratoriRichiestaDisponibilita == id)
                return r.Stato;
        throw new AssertionError();
    }

    @Test
    public void leRichiesteInAttesaEGliIncarichiAccettatiDivisiPerScadenza() throws Exception {
        Activity home = incarichi();

        // The pending tab lists title and place pairs, one pair for each request still open.
        assertEquals(Arrays.asList("Inventario di fine anno", "Carugate (MI)", "Turni notturni in magazzino", "Monza",
                "Operatore di linea, contratto di tre mesi", "Vimercate (MB)", "Hostess per la fiera dell'artigianato", "Rho Fiera (MI)"),
                testi(richieste(home)));
        // The header list groups requests under "In Corso" and "Chiuse", each header followed by
        // title and place pairs.
        assertEquals(Arrays.asList("In Corso", "Carico e scarico merci", "Agrate Brianza (MB)", "Chiuse", "Vendemmia", "Franciacorta (BS)"),
                elenco(home));
    }

    @Test
    public void accettaUnaRichiestaERifiutaneUnAltra() throws Exception {
        Activity home = incarichi();

        RichiestaDisponibilitaActivity dettaglio = rispondi(home, "Inventario di fine anno", R.id.button_rdc_accetta);
        List<String> schermata = testi(dettaglio);
        assertTrue(schermata.containsAll(Arrays.asList("Logistica Lombarda S.p.A.", "6", "Hai dato la tua disponibilità")));
        assertFalse(schermata.contains("Accetta"));
        assertEquals(1, stato(server, 501));
        dettaglio.onBackPressed();
        attendi();
        // Once accepted, the request leaves the pending tab and appears under In Corso, ahead of
        // the entry already there.
        assertFalse(testi(richieste(home)).contains("Inventario di fine anno"));
        assertEquals(Arrays.asList("In Corso", "Inventario di fine anno", "Carugate (MI)", "Carico e scarico merci", "Agrate Brianza (MB)",
                "Chiuse", "Vendemmia", "Franciacorta (BS)"), elenco(home));

        dettaglio = rispondi(home, "Turni notturni in magazzino", R.id.button_rdc_rifiuta);
        assertTrue(testi(dettaglio).contains("Hai rifiutato la richiesta"));
        assertEquals(2, stato(server, 502));
        dettaglio.onBackPressed();
        attendi();
        assertEquals(Arrays.asList("Operatore di linea, contratto di tre mesi", "Vimercate (MB)", "Hostess per la fiera dell'artigianato", "Rho Fiera (MI)"),
                testi(richieste(home)));
        // A refused request leaves the pending tab and does not appear under either header.
        assertFalse(elenco(home).contains("Turni notturni in magazzino"));
    }

    @Test
    public void laRispostaDataRestaDopoUnaRotazione() throws Exception {
        Activity home = incarichi();
        tocca(richieste(home), "Inventario di fine anno");
        // The detail is built through its own controller from the started intent, so that recreate
        // can simulate a configuration change such as a rotation.
        ActivityController<RichiestaDisponibilitaActivity> dettaglio =
                Robolectric.buildActivity(RichiestaDisponibilitaActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        attendi();
        tocca(dettaglio.get().findViewById(R.id.button_rdc_accetta));
        tocca(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // After recreation the screen must still show the accepted message and no Accetta button,
        // so the answer has to be restored, not just kept in the old views.
        dettaglio.recreate();
        attendi();
        List<String> schermata = testi(dettaglio.get());
        assertTrue(schermata.containsAll(Arrays.asList("Inventario di fine anno", "Hai dato la tua disponibilità")));
        assertFalse(schermata.contains("Accetta"));
    }

    @Test
    public void lElencoLasciatoNonAscoltaPiuIRicaricamenti() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        android.view.Menu menu = ((NavigationView) avviaApp().findViewById(R.id.nav_view_home)).getMenu();
        menu.performIdentifierAction(R.id.nav_richieste_disponibilita, 0);
        attendi();
        // Counts receivers for the action string the Incarichi lists use; leaving for another
        // section and returning must not add one.
        int inAscolto = NotificheTest.inAscolto("reload_incarichi");
        menu.performIdentifierAction(R.id.nav_annunci, 0);
        attendi();
        menu.performIdentifierAction(R.id.nav_richieste_disponibilita, 0);
        attendi();
        assertEquals(inAscolto, NotificheTest.inAscolto("reload_incarichi"));
    }

    @Test
    public void unaRispostaConContrattoApreIlDocumentoDaFirmare() throws Exception {
        Activity home = incarichi();

        RichiestaDisponibilitaActivity dettaglio = rispondi(home, "Operatore di linea, contratto di tre mesi", R.id.button_rdc_accetta);
        // Accepting a request tied to a contract also starts the document screen, passing the
        // workflow id under ARG_ID_WF_ENC, while the detail goes on to show the accepted message.
        Intent documento = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals(DocumentoActivity.class.getName(), documento.getComponent().getClassName());
        assertEquals("wf503", documento.getStringExtra(DocumentoActivity.ARG_ID_WF_ENC));
        assertTrue(testi(dettaglio).contains("Hai dato la tua disponibilità"));
    }

    @Test
    public void unaRichiestaScadutaVieneRifiutataDalServer() throws Exception {
        Activity home = incarichi();

        RichiestaDisponibilitaActivity dettaglio = rispondi(home, "Hostess per la fiera dell'artigianato", R.id.button_rdc_accetta);
        // The server's refusal reaches the user twice, in a dialog and in the banner, and the
        // stored Stato stays 0.
        assertTrue(dialogo().contains("La richiesta è scaduta il 25/11/2026"));
        View banner = dettaglio.findViewById(R.id.banner_layout);
        assertEquals(Arrays.asList("La richiesta è scaduta il 25/11/2026"), testi(banner));
        assertEquals(0, stato(server, 504));
    }

    @Test
    public void iLinkApronoUnaRichiestaDellUtenteOLElenco() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        avviaApp();

        // A dettaglio link opens that request; 508 is not among this user's requests, so the app
        // reports it as not found and shows none of its content.
        RichiestaDisponibilitaActivity dettaglio = segui(link("trk://incarichi/dettaglio/503"));
        assertTrue(testi(dettaglio).contains("Operatore di linea, contratto di tre mesi"));
        dettaglio = segui(link("trk://incarichi/dettaglio/508"));
        assertTrue(dialogo().contains("Richiesta di disponibilità non trovata"));
        assertFalse(testi(dettaglio).contains("Saldatore a filo"));

        HomeActivity home = link("trk://incarichi/elenco");
        // The elenco link opens home on the pager's second page, at index 1.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager_base)).getCurrentItem());
    }

    private static HomeActivity link(String uri) {
        // Each link builds a fresh HomeActivity from an ACTION_VIEW intent with the parsed URI,
        // and attendi is called before it is returned.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
        attendi();
        return home;
    }

    @Test
    public void ilServerRifiutaRisposteNonValideORichiesteAltrui() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        avviaApp();

        // Stato 5 is rejected as invalid; 508 is refused as not found and stays unchanged; Stato 0
        // is accepted but leaves 505 pending.
        assertEquals(RdcRoutes.ERRORE_STATO_NON_VALIDO, salva(501, 5).errore);
        assertEquals(RdcRoutes.ERRORE_RICHIESTA_NON_TROVATA, salva(508, 1).errore);
        assertEquals(0, stato(server, 508));
        assertTrue(salva(505, 0).isOk());
        assertEquals(0, stato(server, 505));

        // Once the client's cookies are removed, the save is refused as unauthenticated and 501
        // keeps Stato 0.
        TrenkPlusClient.removeCookies();
        assertEquals(TrenkPlusServer.ERRORE_NON_AUTENTICATO, salva(501, 1).errore);
        assertEquals(0, stato(server, 501));
    }

    private static TWRispostaBaseModel salva(int id, int stato) {
        TWRichiestaRichiesteDisponibilitaSaveModel risposta = new TWRichiestaRichiesteDisponibilitaSaveModel();
        risposta.IdAziendaCollaboratoriRichiestaDisponibilita = id;
        risposta.Stato = stato;
        // The one-element array lets the callback lambda store the response. It is read after
        // attendi, so null comes back if the callback has not run by then.
        final TWRispostaBaseModel[] ricevuta = new TWRispostaBaseModel[1];
        new TrenkPlusClient(app(), r -> ricevuta[0] = r.response).request(TrenkPlusAPI.saveRichiesteDisponibilitaRisposta(risposta));
        attendi();
        return ricevuta[0];
    }
}
