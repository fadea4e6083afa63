/*
 * Drives the news feed through the app's UI under Robolectric, and checks two things: what each
 * feed entry opens and what the test server records as read. apriNews starts the app, picks the
 * news item from the navigation drawer and returns the feed's list. The three-argument tocca then
 * checks which activity a touch starts. letture reads the read log that the server keeps under
 * newsfeedlog. apriNews sets the home field that tocca and the assertions read, so each test calls
 * it before using home.
 */
package it.daldelin.worker.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.daldelin.server.DashboardRoutes;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.announces.AnnunciDettaglioActivity;
import it.daldelin.worker.ui.documento.DocumentoActivity;
import it.daldelin.worker.ui.notifications.NotificheDettaglioActivity;
import it.daldelin.worker.ui.survey.SurveyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsTest extends AppTest {

    private Activity home;

    /**
     * Returns the list found under the platform's android.R.id.list id in the home activity,
     * looked up only after the menu action has run and attendi has been called.
     */
    private ListView apriNews() throws Exception {
        home = avviaApp();
        ((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(R.id.nav_news, 0);
        attendi();
        return (ListView) home.findViewById(android.R.id.list);
    }

    private Intent tocca(ListView lista, String titolo, Class<?> schermata) {
        tocca(lista, titolo);
        // peekNextStartedActivity, unlike getNextStartedActivity, leaves the intent in the
        // shadow's queue, so the caller can still follow the same started activity with segui.
        Intent intent = shadowOf(home).peekNextStartedActivity();
        assertEquals(schermata.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Keeps the store's order of the newsfeedlog entries, so tests can compare the exact sequence
     * of reads and not just which entries were read.
     */
    private List<Integer> letture() {
        List<Integer> letture = new ArrayList<>();
        for (DashboardRoutes.Lettura lettura : server.store.lista("newsfeedlog", DashboardRoutes.Lettura.class))
            letture.add(lettura.IdCmsNews);
        return letture;
    }

    @Test
    public void ogniVoceDelFeedApreLaSuaSchermataEVieneRegistrata() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        ListView lista = apriNews();
        // Only the first four texts are compared: a title followed by its date, then the next
        // title and date, so both the order and the pairing of title with date are checked.
        assertEquals(Arrays.asList("Un annuncio adatto a te: magazziniere a Monza", "12/12/2026", "Un nuovo documento nel tuo archivio", "11/12/2026"), testi(lista).subList(0, 4));

        tocca(lista, "Corsi di sicurezza gratuiti a gennaio", NewsDettaglioActivity.class);
        List<String> dettaglio = testi(segui(home));
        assertTrue(dettaglio.containsAll(Arrays.asList("Corsi di sicurezza gratuiti a gennaio", "10/12/2026")));

        // The video entry is touched with the two-argument tocca because the intent it fires is
        // checked by action and data, not by a target class.
        tocca(lista, "Video: lavorare in sicurezza in magazzino");
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.jobportal.example/video/sicurezza-magazzino.mp4", video.getDataString());

        tocca(lista, "Un nuovo documento nel tuo archivio", NotificheDettaglioActivity.class);
        assertTrue(testi(segui(home)).contains("La busta paga di maggio 2024 è nel tuo archivio documenti."));

        tocca(lista, "Test finale del corso: carrello elevatore", SurveyActivity.class);
        assertTrue(testi(segui(home)).contains("Test finale: carrello elevatore"));
        assertEquals(501, tocca(lista, "Un annuncio adatto a te: magazziniere a Monza", AnnunciDettaglioActivity.class).getIntExtra("id", 0));
        assertTrue(testi(segui(home)).containsAll(Arrays.asList("Magazziniere", "Monza (MB)")));

        // One read record for each of the five touches, in touch order (news, video, notification,
        // survey, job ad), so even the video entry that leaves the app is logged.
        assertEquals(Arrays.asList(72, 81, 82, 75, 74), letture());
    }

    @Test
    public void unDocumentoDelFeedApreIlDocumento() throws Exception {
        utenteSalvato("giulia.bianchi", "Turno#7");
        ListView lista = apriNews();
        Intent documento = tocca(lista, "Documento da firmare: proroga del contratto", DocumentoActivity.class);
        // The document screen receives an encoded string id under this extra key, not the numeric
        // id the job ad uses.
        assertEquals("Ty6CvhwxwRAq", documento.getStringExtra("it.daldelin.worker.ui.documento.ARG_ID_WF_STARTER_ENC"));
        assertTrue(testi(segui(home)).containsAll(Arrays.asList("Documento da firmare: proroga del contratto", "In attesa di firma")));
        // Only one entry was opened, so the log holds exactly its id.
        assertEquals(Arrays.asList(90), letture());
    }

    @Test
    public void senzaAccessoIlFeedEGeneraleENonSiRegistra() throws Exception {
        // With no saved credentials the feed holds only general items: the personal document
        // notification is absent, and opening an item must add nothing to the read log.
        utenteSalvato(null, null);
        ListView lista = apriNews();
        assertEquals("Corsi di sicurezza gratuiti a gennaio", testi(lista).get(0));
        assertFalse(testi(lista).contains("Un nuovo documento nel tuo archivio"));

        tocca(lista, "Corsi di sicurezza gratuiti a gennaio", NewsDettaglioActivity.class);
        assertTrue(letture().isEmpty());
    }

    @Test
    public void ilMenuDiUnaNewsApertaSenzaLaNotiziaNonLaCondivide() throws Exception {
        // Started with an intent that carries no extras, so the detail screen has no news item to
        // share.
        NewsDettaglioActivity news = Robolectric.buildActivity(NewsDettaglioActivity.class, new Intent(app(), NewsDettaglioActivity.class)).setup().get();
        // The phone's menu key, as the window hands it on.
        news.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        news.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        attendi();
        // An exception while the menu is built would fail the test before this point; the
        // assertion also requires that the activity did not finish itself.
        assertFalse(news.isFinishing());
    }
}
