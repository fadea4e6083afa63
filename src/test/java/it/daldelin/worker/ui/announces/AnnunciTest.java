/*
 * Tests the job-offers section: searching from the dashboard and from the side menu, paging
 * through the list, surviving a pause, the detail page, applying logged out or in, referente and
 * survey cases, sharing, and uploading an offer's presentation video. The helpers chain: annunci
 * opens the section from the drawer, ricerca opens the search dialog, scegli picks a row from a
 * selector, and dettaglio opens an offer by its title. The fake server's lists (annunci,
 * candidature, annuncivideo) are both seeded here and checked afterwards. The home field holds the
 * controller that the pause tests drive.
 */
package it.daldelin.worker.ui.announces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import it.daldelin.server.AnnunciRoutes;
import it.daldelin.trenkpluslib.models.entity.TWAnnunciModel;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.LoginActivity;
import it.daldelin.worker.ui.PrivacyActivity;
import it.daldelin.worker.ui.WebViewActivity;
import it.daldelin.worker.ui.util.LoginManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class AnnunciTest extends AppTest {

    private static Activity annunci(String utente, String password) throws Exception {
        utenteSalvato(utente, password);
        Activity home = avviaApp();
        ((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(R.id.nav_annunci, 0);
        attendi();
        return home;
    }

    private static Dialog ricerca(Activity home, String mansione) {
        // Only fills in the job field; the caller submits with button1 or clears with
        // reset_search.
        tocca(home.findViewById(R.id.search_parameters_header));
        Dialog ricerca = ShadowDialog.getLatestDialog();
        ((EditText) ricerca.findViewById(R.id.query_param_mansione)).setText(mansione);
        return ricerca;
    }

    /**
     * Picks a row of the selector that the button opens.
     */
    private static void scegli(Dialog ricerca, int pulsante, String voce) {
        tocca(ricerca.findViewById(pulsante));
        // The selector is the dialog opened most recently by the tap, and its row is picked by
        // text.
        tocca((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), voce);
    }

    private static Activity dettaglio(Activity home, String posizione) throws Exception {
        tocca((ListView) home.findViewById(android.R.id.list), posizione);
        return segui(home);
    }

    private static List<String> annunciMostrati(Activity home) {
        return testi(home.findViewById(android.R.id.list));
    }

    private List<AnnunciRoutes.Candidatura> candidature() {
        return server.store.lista("candidature", AnnunciRoutes.Candidatura.class);
    }

    @Test
    public void cercaDallaDashboardPerRegioneProvinciaESettore() throws Exception {
        utenteSalvato(null, null);
        Activity dashboard = avviaApp();
        tocca((GridView) dashboard.findViewById(R.id.grid_dashboard), "Annunci");
        Activity home = segui(dashboard);
        assertTrue(testi(home).containsAll(Arrays.asList("Cerca tra le offerte di lavoro", "Offerte di Lavoro Trovate")));
        // Each offer contributes its title and then its place, in list order.
        assertEquals(Arrays.asList("Cameriere di sala", "Milano (MI)", "Commesso di banco", "Catania (CT)"), annunciMostrati(home).subList(0, 4));
        assertFalse(annunciMostrati(home).contains("Carrellista"));

        Dialog ricerca = ricerca(home, "");
        scegli(ricerca, R.id.query_param_regione_button, "Lombardia");
        scegli(ricerca, R.id.query_param_provincia_button, "Bergamo");
        scegli(ricerca, R.id.query_param_settore_button, "Logistica e magazzino");
        tocca(ricerca.findViewById(android.R.id.button1));

        // The header lists the chosen filters one per line, and the count uses the singular for 1.
        assertTrue(testi(home).containsAll(Arrays.asList("Lombardia\nBergamo\nLogistica e magazzino", "1 offerta di lavoro trovata")));
        assertEquals(Arrays.asList("Operaio magazzino/mulettista", "Dalmine (BG)"), annunciMostrati(home));
    }

    @Test
    public void laRicercaPerMansioneIgnoraLeMaiuscoleSenzaRisultatiMostraIlVuotoEAzzeraTorna() throws Exception {
        Activity home = annunci(null, null);
        // The uppercase fragment matches "magazzino" and "Magazziniere", so the match ignores
        // case.
        Dialog ricerca = ricerca(home, "MAGAZZIN");
        tocca(ricerca.findViewById(android.R.id.button1));
        assertTrue(testi(home).contains("2 offerte di lavoro trovate"));
        assertEquals(Arrays.asList("Operaio magazzino/mulettista", "Dalmine (BG)", "Magazziniere", "Monza (MB)"), annunciMostrati(home));

        ricerca = ricerca(home, "pilota");
        scegli(ricerca, R.id.query_param_regione_button, "Lombardia");
        tocca(ricerca.findViewById(android.R.id.button1));
        assertTrue(testi(home).contains("Nessuna offerta di lavoro trovata"));
        assertFalse(testi(home).contains("Magazziniere"));

        ricerca = ricerca(home, "pilota");
        tocca(ricerca.findViewById(R.id.reset_search));
        assertTrue(testi(home).contains("Cerca tra le offerte di lavoro"));
        // After reset the list shows the 8 seeded offers again.
        assertEquals(8, ((ListView) home.findViewById(android.R.id.list)).getCount());
    }

    private void altreOfferte() {
        // Adds 55 visible offers, ids 601 to 655, on top of the 8 seeded ones. Together that is
        // 63, which loads as a first page of 50 and a second of 13.
        for (int i = 1; i <= 55; i++) {
            AnnunciRoutes.Offerta offerta = new AnnunciRoutes.Offerta();
            offerta.IDAnnunci = 600 + i;
            offerta.Posizione = "Operatore di linea " + i;
            offerta.Visible = true;
            server.store.lista("annunci", AnnunciRoutes.Offerta.class).add(offerta);
        }
    }

    /**
     * The controller is kept so the tests can pause and resume the same HomeActivity;
     * annunciDaRiprendere sets it.
     */
    private ActivityController<HomeActivity> home;

    /**
     * The offers, logged out, on a home screen that the test pauses and resumes.
     */
    private Activity annunciDaRiprendere() {
        utenteSalvato(null, null);
        // Starts from the launcher intent as avviaApp does, but keeps the controller.
        home = Robolectric.buildActivity(HomeActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        attendi();
        ((NavigationView) home.get().findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(R.id.nav_annunci, 0);
        attendi();
        return home.get();
    }

    @Test
    public void unaPaginaInterrottaDaUnaPausaArrivaAlRitorno() throws Exception {
        altreOfferte();
        ListView lista = (ListView) annunciDaRiprendere().findViewById(android.R.id.list);
        // Selecting row 49, the last of the first page, asks for the next page. Idling the main
        // looper for only 20 ms lets the pause arrive while that page is still loading; after
        // resume all 63 rows must be there.
        lista.setSelection(49);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        home.pause();
        attendi();
        home.resume();
        attendi();
        assertEquals(63, lista.getCount());
    }

    @Test
    public void iFiltriAzzeratiNonTornanoDopoUnaPausa() throws Exception {
        Activity annunci = annunciDaRiprendere();
        Dialog ricerca = ricerca(annunci, "");
        scegli(ricerca, R.id.query_param_regione_button, "Lombardia");
        tocca(ricerca.findViewById(android.R.id.button1));
        ricerca = ricerca(annunci, "");
        tocca(ricerca.findViewById(R.id.reset_search));
        // A full stop and restart: the cleared filters must not come back from saved state.
        home.pause().stop();
        home.restart().resume();
        attendi();

        // The dialog's own views are read, so "Lombardia" must be gone from the selector buttons.
        assertFalse(testi(ricerca.getWindow().getDecorView()).contains("Lombardia"));
        tocca(ricerca.findViewById(android.R.id.button1));
        assertTrue(testi(annunci).contains("Cerca tra le offerte di lavoro"));
        assertEquals(8, ((ListView) annunci.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void scorrendoArrivaLaPaginaSuccessivaEUnaNuovaRicercaRiparteDallInizio() throws Exception {
        altreOfferte();
        Activity home = annunci(null, null);
        ListView lista = (ListView) home.findViewById(android.R.id.list);
        assertEquals(50, lista.getCount());

        lista.setSelection(49);
        attendi();
        assertEquals(63, lista.getCount());
        // Row 62, the last one, is the seeded Magazziniere.
        assertEquals("Magazziniere", ((TWAnnunciModel) lista.getItemAtPosition(62)).Posizione);

        tocca(ricerca(home, "operatore").findViewById(android.R.id.button1));
        assertTrue(testi(home).contains("56 offerte di lavoro trovate"));
        // The new search drops the 63 loaded rows and shows its own first page of 50.
        assertEquals(50, lista.getCount());
        assertEquals("Operatore di linea 55", ((TWAnnunciModel) lista.getItemAtPosition(0)).Posizione);
    }

    @Test
    public void vedereUnAnnuncioConInformativaEVideo() throws Exception {
        Activity dettaglio = dettaglio(annunci(null, null), "Cuoco");
        assertTrue(testi(dettaglio).containsAll(Arrays.asList("Dettaglio Annuncio", "Cuoco", "Ristorante Aurora", "Roma (RM)", "503",
                "Ristorante del centro cerca un cuoco con esperienza nella cucina tradizionale romana, per pranzo e cena.", "Candidati")));

        tocca(dettaglio.findViewById(R.id.executeVideo));
        // The video button starts an activity viewing the offer's video URI.
        Intent video = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals(Uri.parse("https://video.example/annunci/cuoco-roma.mp4"), video.getData());

        tocca(dettaglio.findViewById(R.id.job_reference_id_privacy));
        PrivacyActivity privacy = segui(dettaglio);
        assertTrue(testi(privacy).contains("Informativa Privacy"));
    }

    @Test
    public void unAnnuncioSenzaVideoEConAziendaRiservataNonLeMostra() throws Exception {
        Activity dettaglio = dettaglio(annunci(null, null), "Addetto paghe e contributi");
        List<String> schermata = testi(dettaglio);
        assertTrue(schermata.contains("Padova (PD)"));
        // A reserved company hides both the label and the name, and without a video there is no
        // video button.
        assertFalse(schermata.contains("Azienda"));
        assertFalse(schermata.contains("Studio Associato Euganeo"));
        assertFalse(schermata.contains("Guarda il video"));
    }

    /**
     * Candidati while logged out: the login screen, Mario's credentials, back to the offer.
     */
    private static void candidatiDopoLAccesso(Activity dettaglio) throws Exception {
        // Helper for the logged-out apply: accediDalPulsante with Mario's credentials.
        accediDalPulsante(dettaglio, "mario.rossi", "Lavoro2024!");
    }

    /**
     * The offer's button while logged out: the login screen, then back to the offer; without a
     * username the user leaves the login screen with Back, with a saved one it logs in by itself.
     */
    private static void accediDalPulsante(Activity dettaglio, String utente, String password) throws Exception {
        tocca(dettaglio.findViewById(R.id.apply));
        // Peeking leaves the started activity in place for segui, and the request intent is kept
        // to return as the result.
        Intent richiesta = shadowOf(dettaglio).peekNextStartedActivityForResult().intent;
        LoginActivity login = segui(dettaglio);
        if (utente == null) {
            // null user: Back leaves without logging in; user without password: nothing is typed
            // and the screen logs in from the saved credentials.
            login.onBackPressed();
        } else if (password != null) {
            ((EditText) login.findViewById(R.id.login_username)).setText(utente);
            ((EditText) login.findViewById(R.id.login_password)).setText(password);
            tocca(login.findViewById(R.id.button_login));
        }
        // The login result is handed back to the offer as the answer to its request.
        restituisci(dettaglio, login, richiesta);
    }

    @Test
    public void lasciareLAccessoNonLoRichiedeENonCandida() throws Exception {
        Activity dettaglio = dettaglio(annunci(null, null), "Magazziniere");
        accediDalPulsante(dettaglio, null, null);

        assertNull(shadowOf(dettaglio).getNextStartedActivity());
        assertTrue(testi(dettaglio).contains("Candidati"));
        // The seeded 3 applications stay unchanged.
        assertEquals(3, candidature().size());
    }

    @Test
    public void ilReferenteCheRientraApreLeImpostazioniSenzaCandidarsi() throws Exception {
        Activity dettaglio = dettaglio(annunci("luca.verdi", "Referente1"), "Magazziniere");
        // His session ends while the offer is open, as a logout leaves it; his saved credentials
        // log him in again.
        LoginManager.currentUser = null;
        accediDalPulsante(dettaglio, "luca.verdi", null);

        // After logging in again, the referente's button opens the offer's settings instead of
        // applying.
        assertEquals(AnnuncioSettingsActivity.class.getName(), shadowOf(dettaglio).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, candidature().size());
    }

    @Test
    public void candidarsiDaDisconnessoChiedeLAccessoPoiMostraLaConferma() throws Exception {
        Activity dettaglio = dettaglio(annunci(null, null), "Magazziniere");
        candidatiDopoLAccesso(dettaglio);

        assertTrue(testi(dettaglio).contains("Ti sei candidato a questo annuncio"));
        assertFalse(testi(dettaglio).contains("Candidati"));
        // The newest application is Mario's (1001) for offer 501, stored as an application to an
        // offer.
        AnnunciRoutes.Candidatura candidatura = candidature().get(candidature().size() - 1);
        assertEquals(1001, candidatura.IdAgente);
        assertEquals(501, candidatura.IdAnnuncio);
        assertEquals(AnnunciRoutes.CANDIDATURA_ANNUNCIO, candidatura.TipoCandidatura);
        assertNull(shadowOf(dettaglio).getNextStartedActivity());
    }

    @Test
    public void candidarsiDueVolteLoRifiutaIlServer() throws Exception {
        // Mario is already a candidate for the welder's offer; logged out the app can't know it.
        Activity dettaglio = dettaglio(annunci(null, null), "Saldatore a filo");
        candidatiDopoLAccesso(dettaglio);

        // The server refuses the duplicate; the button stays and no application is added.
        assertTrue(dialogo().contains("Ti sei già candidato a questo annuncio"));
        assertTrue(testi(dettaglio).contains("Candidati"));
        assertEquals(3, candidature().size());
    }

    @Test
    public void candidarsiAUnAnnuncioConQuestionarioLoApre() throws Exception {
        Activity dettaglio = dettaglio(annunci("mario.rossi", "Lavoro2024!"), "Addetto paghe e contributi");
        tocca(dettaglio.findViewById(R.id.apply));

        assertTrue(testi(dettaglio).contains("Ti sei candidato a questo annuncio"));
        WebViewActivity questionario = segui(dettaglio);
        assertTrue(questionario.getIntent().getStringExtra("url").endsWith("/Survey/Compila/4?isNativeApp=true"));
        // The fourth application, after the 3 seeded ones, carries the survey id also used in the
        // URL.
        assertEquals(4, candidature().get(3).IDSurveyAgente);
    }

    @Test
    public void condividereConLeAppSocialOIlSitoEConIlMenu() throws Exception {
        // Registers a Facebook app for the sharer URL and a mail app for any ACTION_SEND; LinkedIn
        // gets no app.
        installa(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=https://www.jobportal.example/RicercaLavoro/Annuncio/QW5uNTAy/operaio-magazzino-mulettista")), "com.facebook.katana");
        installa(new Intent(Intent.ACTION_SEND).setType("*/*"), "com.example.posta");
        Activity dettaglio = dettaglio(annunci(null, null), "Operaio magazzino/mulettista");

        tocca(dettaglio.findViewById(R.id.share_linkedin));
        Intent sito = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), sito.getComponent().getClassName());
        // With no LinkedIn app, sharing opens its share page in WebViewActivity.
        assertEquals("https://www.linkedin.com/shareArticle?mini=true&url=https://www.jobportal.example/RicercaLavoro/Annuncio/QW5uNTAy/operaio-magazzino-mulettista", sito.getStringExtra("url"));

        tocca(dettaglio.findViewById(R.id.share_facebook));
        assertEquals("com.facebook.katana", shadowOf(dettaglio).getNextStartedActivity().getPackage());

        // The action bar's default share button sends the offer's text to the installed mail app.
        tocca(dettaglio.findViewById(android.support.v7.appcompat.R.id.default_activity_button));
        Intent invio = shadowOf(dettaglio).getNextStartedActivity();
        assertEquals("com.example.posta", invio.getComponent().getPackageName());
        assertTrue(invio.getStringExtra(Intent.EXTRA_TEXT).startsWith("Cerchiamo un mulettista con patentino"));
    }

    private static void installa(Intent intent, String pacchetto) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = pacchetto;
        app.activityInfo.name = pacchetto + ".Condividi";
        // The shadow package manager answers resolve queries for an equal intent with this entry.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /**
     * Luca is the referente of the warehouse offer: its button opens the settings.
     */
    private Activity impostazioni() throws Exception {
        Activity dettaglio = dettaglio(annunci("luca.verdi", "Referente1"), "Magazziniere");
        assertFalse(testi(dettaglio).contains("Candidati"));
        tocca(dettaglio.findViewById(R.id.apply));
        Activity impostazioni = segui(dettaglio);
        // The camera and storage permissions are granted before the video item is chosen.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        tocca((ListView) impostazioni.findViewById(R.id.list_settings), "Video di presentazione");
        return impostazioni;
    }

    private static void registra(Activity impostazioni, String voce, Uri file) {
        tocca(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), voce);
        // The chosen recorder starts for result; the reply carries the file's URI, or no data at
        // all when file is null.
        Intent app = shadowOf(impostazioni).getNextStartedActivityForResult().intent;
        shadowOf(impostazioni).receiveResult(app, Activity.RESULT_OK, file == null ? null : new Intent().setData(file));
        attendi();
    }

    private static Uri file(String nome, int byte_) throws Exception {
        File file = new File(app().getCacheDir(), nome);
        // The file holds byte_ zero bytes, so the server's Dimensione must equal that count.
        Files.write(file.toPath(), new byte[byte_]);
        return Uri.fromFile(file);
    }

    @Test
    public void caricareIlVideoDiPresentazioneDellAnnuncio() throws Exception {
        Activity impostazioni = impostazioni();
        registra(impostazioni, "Registra un video", file("presentazione.mp4", 2048));

        assertTrue(testi(impostazioni).contains("Il tuo video è stato salvato, a breve sarà disponibile"));
        AnnunciRoutes.Video video = server.store.lista("annuncivideo", AnnunciRoutes.Video.class).get(0);
        assertEquals(501, video.IdAnnuncio);
        // The video is stored under Luca's agent id 2001.
        assertEquals(2001, video.IdAgente);
        assertEquals("video/mp4", video.MimeType);
        assertEquals(2048, video.Dimensione);
    }

    @Test
    public void unMessaggioVocaleOUnVideoMancanteNonVengonoCaricati() throws Exception {
        Activity impostazioni = impostazioni();
        registra(impostazioni, "Registra un messaggio vocale", file("messaggio.m4a", 512));
        // An audio file is refused with a dialog and the not-uploaded message.
        assertTrue(dialogo().contains("Il file non è un video"));
        assertTrue(testi(impostazioni).contains("Il tuo video non è stato caricato"));

        tocca((ListView) impostazioni.findViewById(R.id.list_settings), "Video di presentazione");
        registra(impostazioni, "Registra un video", null);
        // A result without data cannot locate any file, and nothing is stored on the server.
        assertTrue(dialogo().contains("Impossibile recuperare il file"));
        assertTrue(server.store.lista("annuncivideo", AnnunciRoutes.Video.class).isEmpty());
    }
}
