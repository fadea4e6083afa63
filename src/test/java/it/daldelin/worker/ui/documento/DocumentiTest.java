/*
 * Robolectric tests of signing and reading documents. Each test saves a user and, if needed, an
 * active mobile-token setting, then starts the app. It opens the dashboard's documents tile and
 * walks rows, the PIN dialog and deep links with the helpers home, documenti, apri and firma.
 * Results are checked on the screens' text and on the stub server's records, which documento finds
 * by id. Several tests change a server record before opening a screen so the app sees other data.
 * controller is used instead of segui when a test must pause, resume or destroy the opened screen
 * itself.
 */
package it.daldelin.worker.ui.documento;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.daldelin.server.DocumentiRoutes;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.mobiletoken.MobileTokenPasswordActivity;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.ui.util.MobileTokenManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class DocumentiTest extends AppTest {
    /**
     * Giulia's user token, as the activation on this phone left it (data/mobiletoken.json).
     */
    private static final String USER_TOKEN = "5f0c9a7e2b4d41c8a93e6d2f7b1c0e84";

    /**
     * Saves the login first; only a non-null token also marks the mobile token active and stores
     * that token, both before avviaApp runs. Passing null leaves the token settings as they are,
     * which the test without a token on the phone relies on.
     */
    private static Activity home(String userToken) throws Exception {
        utenteSalvato("giulia.bianchi", "Turno#7");
        if (userToken != null) {
            DataManager.get(app()).saveSettingStatoMobileToken(MobileTokenManager.STATO_ATTIVO);
            DataManager.get(app()).saveSettingUserToken(userToken);
        }
        return avviaApp();
    }

    private static Activity documenti(Activity home) throws Exception {
        // The dashboard tile is found by its label; segui then returns the screen that tap opened,
        // as every test uses it.
        tocca((GridView) home.findViewById(R.id.grid_dashboard), "Documenti da firmare");
        return segui(home);
    }

    /**
     * Taps the row of the list (of the tabs on screen) that shows it, and follows it.
     */
    private static Activity apri(Activity da, String riga) throws Exception {
        tocca(lista(da.getWindow().getDecorView(), riga), riga);
        return segui(da);
    }

    /**
     * Depth-first search of the view tree for the first ListView whose texts include riga. A
     * matching ListView is returned before its children are searched. Leaves end the loop at once
     * because the instanceof check sits in the loop condition. It returns null when no list shows
     * the row. With several tabs on screen this picks the list that holds the row, not simply the
     * first ListView.
     */
    private static ListView lista(View view, String riga) {
        if (view instanceof ListView && testi(view).contains(riga))
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView trovata = lista(((ViewGroup) view).getChildAt(i), riga);
            if (trovata != null)
                return trovata;
        }
        return null;
    }

    /**
     * The activity that `da` started last, left for the test to pause, resume and close.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controller(Activity da) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue. The class is rebuilt
        // by name from the intent's component and run through setup, so the test gets the
        // controller rather than only the activity.
        Intent intent = shadowOf(da).getNextStartedActivity();
        ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        attendi();
        return controller;
    }

    /**
     * Linear search of the server's "documenti" list by FIDD. It gives null when absent, so tests
     * that read Firme or Stato on a missing id fail with a NullPointerException, not an assertion.
     */
    private DocumentiRoutes.Documento documento(int fidd) {
        for (DocumentiRoutes.Documento d : server.store.lista("documenti", DocumentiRoutes.Documento.class))
            if (d.FIDD == fidd)
                return d;
        return null;
    }

    /**
     * Taps a button on the document screen, fills the latest dialog's safe_input with the PIN and
     * presses its positive button (button1). The dialog is returned so a caller can read its error
     * text while it stays open after a wrong PIN.
     */
    private static Dialog firma(Activity documento, int bottone, String pin) {
        tocca(documento.findViewById(bottone));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.safe_input)).setText(pin);
        tocca(dialog.findViewById(android.R.id.button1));
        return dialog;
    }

    @Test
    public void firmaUnDocumentoColCodiceDelMobileToken() throws Exception {
        Activity home = home(USER_TOKEN);
        // The tile shows its label and the count of documents waiting, here the two to be signed
        // that the list below shows.
        assertTrue(testi(home.findViewById(R.id.grid_dashboard)).containsAll(Arrays.asList("Documenti da firmare", "2")));
        Activity documenti = documenti(home);
        List<String> schermata = testi(documenti);
        assertTrue(schermata.containsAll(Arrays.asList("Proroga contratto ottobre 2024", "Contratto di somministrazione giugno 2024", "28/05/2024")));

        Activity documento = apri(documenti, "Contratto di somministrazione giugno 2024");
        assertTrue(testi(documento).containsAll(Arrays.asList("Rifiuta", "Acconsenti", "Periodo", "03/06/2024 - 30/09/2024", "In attesa di firma")));
        // A wrong PIN leaves the dialog open with an error, and the first signature on the server
        // stays at state 0 (waiting).
        Dialog dialog = firma(documento, R.id.acconsenti, "13579");
        assertTrue(testi(dialog.getWindow().getDecorView()).contains("Il PIN inserito non è corretto"));
        assertEquals(0, documento(5101).Firme.get(0).Stato);

        // The accepted PIN reopens the document as signed. On the server its first signature goes
        // to 1. The signed copy's encoded id, read through DataManager.getPdf, must be PDF text
        // that carries the signer's line.
        firma(documento, R.id.acconsenti, "24680");
        Activity firmato = segui(documento);
        List<String> dettagli = testi(firmato);
        assertTrue(dettagli.stream().anyMatch(t -> t.startsWith("Firmato con mobile token il ")));
        assertFalse(dettagli.contains("Acconsenti"));
        assertEquals(1, documento(5101).Firme.get(0).Stato);
        String copia = documento(5101).FIDDEncFirmato;
        String pdf = new String(DataManager.get(app()).getPdf(copia), StandardCharsets.UTF_8);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Firmato digitalmente da Bianchi Giulia"));
        // Out of "to sign", into the archive.
        List<String> dopo = testi(documenti(home));
        // The signed document leaves the list to sign, while the other pending one and the
        // archive's Contratti category remain.
        assertTrue(dopo.containsAll(Arrays.asList("Proroga contratto ottobre 2024", "Contratti")));
        assertFalse(dopo.contains("Contratto di somministrazione giugno 2024"));
    }

    @Test
    public void firmaColCodiceDiUnWorkflowDiTreCifre() throws Exception {
        // A workflow id of three digits is set on the server record before the screen opens; the
        // same PIN must still sign it, ending at state 1.
        documento(5101).IdFirmaDigitaleWorkflow = 812;
        Activity documento = apri(documenti(home(USER_TOKEN)), "Contratto di somministrazione giugno 2024");
        firma(documento, R.id.acconsenti, "24680");
        segui(documento);
        assertEquals(1, documento(5101).Firme.get(0).Stato);
    }

    @Test
    public void archivioPerCategoriaEDocumentoSalvato() throws Exception {
        Activity documenti = documenti(home(USER_TOKEN));
        // The archive shows one row per category below the documents to sign.
        assertTrue(testi(documenti).containsAll(Arrays.asList("Buste paga", "Contratti", "Certificazioni Uniche")));
        Activity categoria = apri(documenti, "Buste paga");
        assertTrue(testi(categoria).containsAll(Arrays.asList("Buste paga", "Busta paga maggio 2024", "Busta paga aprile 2024")));

        Activity documento = apri(categoria, "Busta paga aprile 2024");
        assertTrue(testi(documento).containsAll(Arrays.asList("Busta paga aprile 2024", "Mese", "Aprile 2024", "Firme")));
        // An archived document has nothing to sign, so the sign and refuse buttons are hidden.
        assertEquals(View.GONE, documento.findViewById(R.id.buttons_container).getVisibility());
        // The PDF stored for the archive id must be byte for byte the stub server's file.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/documenti/busta_paga_aprile_2024.pdf").toPath()),
                DataManager.get(app()).getPdf("Bxf2cWxGwiXd"));
        // The unlicensed renderer opens nothing.
        assertEquals("Open Failed: Unknown Error", ShadowToast.getTextOfLatestToast());
        // Sharing stays enabled even though the renderer failed to show the PDF.
        assertTrue(((Toolbar) documento.findViewById(R.id.toolbar_detail)).getMenu().findItem(R.id.action_share).isEnabled());
    }

    @Test
    public void documentoDaUnaNotiziaEDaUnLink() throws Exception {
        Activity home = home(USER_TOKEN);
        ViewPager notizie = (ViewPager) home.findViewById(R.id.view_pager_news);
        // Every page of the news pager whose text includes the title is tapped. If none matches,
        // nothing is tapped and segui has nothing new to follow.
        for (int i = 0; i < notizie.getChildCount(); i++)
            if (testi(notizie.getChildAt(i)).contains("Documento da firmare: proroga del contratto"))
                tocca(notizie.getChildAt(i));
        Activity documento = segui(home);
        assertTrue(testi(documento).containsAll(Arrays.asList("Documento da firmare: proroga del contratto", "01/10/2024 - 31/12/2024", "Acconsenti")));

        // A VIEW intent with the wf route and a document id lets HomeActivity move on to the
        // document, whose period is checked.
        Activity link = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("trk://documenti/wf/Btou7d3uEiBZ"))).setup().get();
        attendi();
        assertTrue(testi(segui(link)).contains("03/06/2024 - 30/09/2024"));

        // The same id that served the archive PDF above ends, through the ts route, in a not-found
        // dialog; segui follows the screen the link opened before the dialog is read.
        link = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("trk://documenti/ts/Bxf2cWxGwiXd"))).setup().get();
        attendi();
        segui(link);
        assertEquals(Arrays.asList("Trenkwalder", "Documento non trovato", "Ok"), dialogo());
    }

    @Test
    public void rifiutoSenzaCodiceECodiceNonValido() throws Exception {
        // The phone still has the token of an earlier activation.
        Activity documenti = documenti(home("0123456789abcdef0123456789abcdef"));
        // The token stored here is an old one, so the server, not the PIN check, turns the
        // signature down.
        Activity documento = apri(documenti, "Contratto di somministrazione giugno 2024");
        firma(documento, R.id.acconsenti, "24680");
        // The expired-code message comes in a plain dialog, and the signature state stays 0.
        assertEquals(Arrays.asList("Trenkwalder", "Il codice non è valido o è scaduto: generane uno nuovo", "Ok"), dialogo());
        assertEquals(0, documento(5101).Firme.get(0).Stato);

        // Refusing the extension asks no code.
        documento = apri(documenti, "Proroga contratto ottobre 2024");
        // Refusing goes straight to the server without the PIN dialog. The answer is recorded as
        // state 2, and no signed copy id is set.
        tocca(documento.findViewById(R.id.rifiuta));
        segui(documento);
        assertEquals(Arrays.asList("Trenkwalder", "Hai rifiutato il documento: la tua risposta è stata registrata", "Ok"), dialogo());
        assertEquals(2, documento(5102).Firme.get(0).Stato);
        assertEquals(null, documento(5102).FIDDEncFirmato);
    }

    @Test
    public void senzaTokenSulTelefonoSiAttiva() throws Exception {
        Activity documento = apri(documenti(home(null)), "Contratto di somministrazione giugno 2024");
        // With no token on the phone the sign buttons are hidden and the activate button leads to
        // the token password screen.
        assertEquals(View.GONE, documento.findViewById(R.id.buttons_container).getVisibility());
        tocca(documento.findViewById(R.id.button_attiva_token));
        assertEquals(MobileTokenPasswordActivity.class.getName(), shadowOf(documento).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void senzaServizioTokenNeSecurityCardUnAvviso() throws Exception {
        // The document and its signature are moved to agent 1001, the user saved next, who has
        // neither the token service nor a security card, so only the notice shows.
        documento(5101).IdAgente = 1001;
        documento(5101).Firme.get(0).IdAgenteFirmatario = 1001;
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity documento = apri(documenti(avviaApp()), "Contratto di somministrazione giugno 2024");
        assertEquals(View.GONE, documento.findViewById(R.id.buttons_container).getVisibility());
        assertEquals(View.GONE, documento.findViewById(R.id.buttons_container_attiva_token).getVisibility());
        assertTrue(testi(documento).contains("Per firmare attiva il mobile token"));
    }

    @Test
    public void archivioAggiornatoSenzaDoppioniEConLaSessioneScaduta() throws Exception {
        Activity documenti = documenti(home(USER_TOKEN));
        // The archive fragment is a child of the fragment in item_list_home_container; the last
        // match wins, and with none archivio stays null and the next line throws.
        Fragment schede = ((HomeActivity) documenti).getSupportFragmentManager().findFragmentById(R.id.item_list_home_container);
        ArchivioCategoryListFragment archivio = null;
        for (Fragment f : schede.getChildFragmentManager().getFragments())
            if (f instanceof ArchivioCategoryListFragment)
                archivio = (ArchivioCategoryListFragment) f;
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) archivio.getView().findViewById(R.id.list_container);
        assertFalse(swipe.isRefreshing());

        // Two swipes, the first still waiting for its answer.
        swipe.setRefreshing(true);
        // Two refreshes in a row before attendi must still leave three categories, not six, and
        // turn the spinner off once answered.
        archivio.onRefresh();
        archivio.onRefresh();
        attendi();
        assertEquals(3, archivio.getListAdapter().getCount());
        assertFalse(swipe.isRefreshing());

        // With the client's cookies gone the next request has no session. The refresh must still
        // stop the spinner and show the session-expired dialog.
        TrenkPlusClient.removeCookies();
        swipe.setRefreshing(true);
        archivio.onRefresh();
        attendi();
        assertFalse(swipe.isRefreshing());
        assertEquals(Arrays.asList("WorkerApp", "Sessione scaduta: accedi di nuovo", "Ok"), dialogo());
    }

    @Test
    public void documentoArrivatoDopoUnaListaVuota() throws Exception {
        // This user has no document to sign at first. controller keeps the list screen so the test
        // can pause and resume it after changing the server.
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity home = avviaApp();
        tocca((GridView) home.findViewById(R.id.grid_dashboard), "Documenti da firmare");
        ActivityController<Activity> documenti = controller(home);
        assertTrue(testi(documenti.get()).contains("Non hai documenti da firmare"));

        // Assigning the document to this user on the server and going through pause and resume
        // must reload the list, replacing the empty-list message with the row.
        documento(5101).IdAgente = 1001;
        documento(5101).Firme.get(0).IdAgenteFirmatario = 1001;
        documenti.pause().resume();
        attendi();
        List<String> schermata = testi(documenti.get());
        assertTrue(schermata.contains("Contratto di somministrazione giugno 2024"));
        assertFalse(schermata.contains("Non hai documenti da firmare"));
    }

    @Test
    public void pinErratoColTastoFineEUscitaPrimaDelPdf() throws Exception {
        Activity documenti = documenti(home(USER_TOKEN));
        // Same tap as apri, but the opened screen is built through controller so its lifecycle can
        // be driven below.
        tocca(lista(documenti.getWindow().getDecorView(), "Contratto di somministrazione giugno 2024"), "Contratto di somministrazione giugno 2024");
        ActivityController<Activity> documento = controller(documenti);
        tocca(documento.get().findViewById(R.id.acconsenti));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = (EditText) dialog.findViewById(R.id.safe_input);
        pin.setText("13579");
        // The keyboard's done action submits the PIN like the positive button. After the wrong PIN
        // the dialog stays open with its error.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        attendi();
        assertTrue(dialog.isShowing());
        assertTrue(testi(dialog.getWindow().getDecorView()).contains("Il PIN inserito non è corretto"));

        // Back on the screen the PDF is asked again; the user leaves before it arrives.
        documento.pause().resume();
        // The screen is destroyed before attendi lets the PDF request answer. The test expects no
        // crash and the signature left at state 0.
        documento.pause().stop().destroy();
        attendi();
        assertEquals(0, documento(5101).Firme.get(0).Stato);
    }
}
