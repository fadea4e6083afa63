/*
 * Robolectric tests that drive the survey screens from the app's start against the in-process
 * server that AppTest provides, checking the texts shown, the result codes and what server.store
 * holds afterwards. Each test logs in through stored credentials, reaches a list page with
 * sezione, and opens a test with apri. It then moves through the pages with avanti, scegli and
 * scrivi, each of which ends by pressing button_submit. filtra runs the filter screen's dialogs
 * and hands that screen's intent back to the home page. The filter types live in static state, so
 * the @Before method empties it before every test.
 */
package it.daldelin.worker.ui.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import it.daldelin.server.SurveyRoutes;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SurveyTest extends AppTest {

    /**
     * Without this, a type unchecked in one test would still be unchecked in the next one that
     * runs in the same JVM, and that test's list would come out shorter.
     */
    @Before
    public void nuovoProcesso() {
        // The filter screen keeps the chosen types in a static map, which a new process starts
        // without.
        SurveyFilterFragment.filterType.clear();
    }

    @Test
    public void testConOgniTipoDiDomandaModificatoDalRiepilogoECompletato() throws Exception {
        Activity home = sezione("mario.rossi", "Lavoro2024!", R.id.nav_survey);
        // The welcome page is the first one shown. Each avanti that follows moves one page
        // forward.
        SurveyActivity test = apri(home, "Sicurezza in magazzino");
        assertTrue(testi(test).containsAll(Arrays.asList("Benvenuto nel test sulla sicurezza in magazzino", "Inizia")));

        avanti(test);
        // The second page is a WebView inside item_detail_container, so its content is read from
        // the shadow's last loadDataWithBaseURL call and not from its views.
        WebView copertina = (WebView) test.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getView();
        assertTrue(shadowOf(copertina).getLastLoadDataWithBaseURL().data.contains("Prima di iniziare"));
        avanti(test);
        // "No" skips the question about the years of driving.
        scegli(test, "No");
        // After the skip the page is labelled "Domanda 4", so the numbering keeps the place of the
        // skipped question.
        assertTrue(testi(test).contains("Domanda 4"));
        scegli(test, "Guanti", "Casco");
        scrivi(test, "Scaffali troppo carichi");
        // The first text is left out. The recap pairs each question with its answer, and a
        // multiple choice is joined with ", " in the order it was tapped.
        assertEquals(Arrays.asList("Riepilogo risposte", "Hai il patentino per il carrello elevatore?", "No",
                "Quali dispositivi di protezione usi al lavoro?", "Guanti, Casco",
                "Descrivi un rischio che hai notato in magazzino.", "Scaffali troppo carichi", "Chiudi"), testi(test).subList(1, 9));

        // Tapping a recap row reopens that question. Changing its answer to "Sì" puts back the
        // follow-up question that "No" had skipped.
        tocca((ListView) test.findViewById(android.R.id.list), "Hai il patentino per il carrello elevatore?");
        scegli(test, "Sì");
        assertTrue(testi(test).contains("Da quanti anni guidi il carrello elevatore?"));
        scrivi(test, "Cinque anni");
        assertTrue(testi(test).containsAll(Arrays.asList("Riepilogo risposte", "Sì", "Cinque anni", "Guanti, Casco")));

        avanti(test);
        assertTrue(testi(test).containsAll(Arrays.asList("Grazie! Le tue risposte aiutano la filiale a proporti il lavoro giusto.", "Esci")));
        avanti(test);
        assertEquals(Activity.RESULT_OK, shadowOf(test).getResultCode());
        assertTrue(test.isFinishing());
        List<String> salvate = new ArrayList<>();
        // Only the answers of this attempt (IDSurveyAgente 3101) are kept, each as question id and
        // either the typed Note or the chosen answer id.
        for (SurveyRoutes.Risposta r : server.store.lista("surveyrisposte", SurveyRoutes.Risposta.class))
            if (r.IDSurveyAgente == 3101)
                salvate.add(r.IDSurveyDomandeLINK + ":" + (r.Note != null ? r.Note : r.IDSurveyDomandeLINKRisposte));
        // Question 312 appears once with the later answer, so the earlier "No" was replaced and
        // not added. The answers edited from the recap (312, 313) come after the ones left
        // unchanged.
        assertEquals(Arrays.asList("314:3142", "314:3143", "315:Scaffali troppo carichi", "312:3121", "313:Cinque anni"), salvate);

        filtra(home, R.id.survey_search_label_stato, "Completate");
        // Once handed in, this test joins the one that was already completed.
        assertEquals(Arrays.asList("Sicurezza in magazzino", "Il tuo modo di lavorare"), righe(home));
    }

    @Test
    public void listaFiltrataPerTipologiaEStato() throws Exception {
        Activity home = sezione("mario.rossi", "Lavoro2024!", R.id.nav_survey);
        // With no filter, all three tests of this user are listed.
        assertEquals(Arrays.asList("Sicurezza in magazzino", "Il tuo modo di lavorare", "Requisiti per il turno di notte"), righe(home));

        filtra(home, R.id.survey_search_label_stato, "Completate");
        assertEquals(Arrays.asList("Il tuo modo di lavorare"), righe(home));

        // The state chosen before stays while the types change.
        SurveyFilterActivity filtro = filtra(home, R.id.survey_search_label_type, "Tratti Personali");
        // The first text is left out. The type selector shows the types still checked, joined by "
        // , ", and the state selector keeps "Completate".
        assertEquals(Arrays.asList("Quiz Test , Killer Question", "Completate"), testi(filtro).subList(1, 3));
        assertTrue(righe(home).isEmpty());
        // The home heading joins the types with "," and adds the state after " e ". With no
        // matching rows the list is hidden, so righe gives nothing.
        assertTrue(testi(home).containsAll(Arrays.asList("Quiz Test,Killer Question e Completate", "Non ci sono test")));

        filtra(home, R.id.survey_search_label_stato, "Non completate");
        // These two are the tests that are not completed among the types still checked.
        assertEquals(Arrays.asList("Sicurezza in magazzino", "Requisiti per il turno di notte"), righe(home));
    }

    @Test
    public void risposteDiOgniUtenteERipresaDalPuntoLasciato() throws Exception {
        Activity home = sezione("giulia.bianchi", "Turno#7", R.id.nav_survey);
        // The same tests come in another order and with another user's answers.
        assertEquals(Arrays.asList("Requisiti per il turno di notte", "Sicurezza in magazzino"), righe(home));

        // Her "No" ends the test there: it opens on the recap.
        SurveyActivity notte = apri(home, "Requisiti per il turno di notte");
        assertEquals(Arrays.asList("Riepilogo risposte", "Sei disponibile a lavorare di notte?", "No", "Chiudi"), testi(notte).subList(1, 5));

        // She answered "Sì" about the licence: the test goes on at question 3.
        SurveyActivity magazzino = apri(home, "Sicurezza in magazzino");
        // The test resumes at the first unanswered question, not at the welcome page.
        assertTrue(testi(magazzino).containsAll(Arrays.asList("Domanda 3", "Da quanti anni guidi il carrello elevatore?")));
        scrivi(magazzino, "Due");
        scegli(magazzino, "Scarpe antinfortunistiche");

        // The hint shows in its bar, which closes by itself after a while.
        assertTrue(testi(magazzino).contains("Suggerimento"));
        // Tapping the bar opens the hint's text.
        tocca(magazzino.findViewById(R.id.timedNotification));
        assertTrue(testi(magazzino).contains("Pensa a scaffali, corsie e carichi sospesi."));
        // The wait is in real time. The main looper is then run for a second so that the step
        // closing the bar gets to run.
        Thread.sleep(5300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, magazzino.findViewById(R.id.notification_bar).getVisibility());
    }

    @Test
    public void rispostaMancanteRifiutataERispostaCheChiudeIlTest() throws Exception {
        Activity home = sezione("mario.rossi", "Lavoro2024!", R.id.nav_survey);
        SurveyActivity test = apri(home, "Sicurezza in magazzino");
        // The three presses pass the welcome page and the cover, then submit the licence question
        // with nothing chosen. A choice question gets "Seleziona una risposta".
        avanti(test);
        avanti(test);
        avanti(test);
        assertTrue(dialogo().contains("Seleziona una risposta"));
        ShadowDialog.getLatestDialog().dismiss();
        scegli(test, "Sì");
        avanti(test);
        // An empty text answer gets a different message from an empty choice.
        assertTrue(dialogo().contains("Impossibile procedere senza aver risposto alla domanda"));
        ShadowDialog.getLatestDialog().dismiss();
        scrivi(test, "Tre");
        scegli(test, "Nessuno");
        // "Nessuno" ends the test before the question about risks, so the recap holds three pairs
        // and no fourth.
        assertEquals(Arrays.asList("Riepilogo risposte", "Hai il patentino per il carrello elevatore?", "Sì",
                "Da quanti anni guidi il carrello elevatore?", "Tre", "Quali dispositivi di protezione usi al lavoro?", "Nessuno"),
                testi(test).subList(1, 8));
    }

    @Test
    public void caricatoAlRitornoETestoCancellatoDalRiepilogo() throws Exception {
        Activity home = sezione("mario.rossi", "Lavoro2024!", R.id.nav_survey);
        tocca((ListView) home.findViewById(android.R.id.list), "Sicurezza in magazzino");
        // The screen goes off while the test loads: it loads once the screen is back.
        ActivityController<SurveyActivity> schermo = Robolectric.buildActivity(SurveyActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        schermo.pause().resume();
        attendi();
        SurveyActivity test = schermo.get();
        assertTrue(testi(test).contains("Benvenuto nel test sulla sicurezza in magazzino"));
        // One entry shows that resuming did not add the welcome page a second time.
        assertEquals(1, test.getSupportFragmentManager().getBackStackEntryCount());

        avanti(test);
        avanti(test);
        scegli(test, "Sì");
        scrivi(test, "Tre");
        scegli(test, "Nessuno");
        // A text answer emptied from the recap is refused as a missing one.
        tocca((ListView) test.findViewById(android.R.id.list), "Da quanti anni guidi il carrello elevatore?");
        // The empty text is submitted from the recap, which goes through the same check as a first
        // answer.
        scrivi(test, "");
        assertTrue(dialogo().contains("Impossibile procedere senza aver risposto alla domanda"));
    }

    @Test
    public void esameNonSuperatoDaUnNuovoTentativo() throws Exception {
        SurveyActivity esame = esameDalleNews();
        rispondiEsame(esame, "25 km/h", "No, mai", "Freni");
        assertTrue(testi(esame).contains("Test non superato"));
        avanti(esame);
        // Failing gives the result code -2, with the id of a new attempt as an extra.
        assertEquals(-2, shadowOf(esame).getResultCode());
        int nuovo = shadowOf(esame).getResultIntent().getIntExtra(SurveyActivity.ARG_ID_SURVEY_AGENTE, 0);
        // The new attempt is stored at index 6, after the six assignments that were already in the
        // store.
        SurveyRoutes.SurveyAgente tentativo = server.store.lista("surveyagenti", SurveyRoutes.SurveyAgente.class).get(6);
        assertEquals(nuovo, tentativo.IDSurveyAgente);
        assertEquals(1001, tentativo.IdAgente);
        // The new attempt is open for this user, with no answers handed in yet.
        assertFalse(tentativo.Consegnato);
    }

    @Test
    public void esameSuperatoNonSiModificaPiu() throws Exception {
        SurveyActivity esame = esameDalleNews();
        rispondiEsame(esame, "6 km/h", "No, mai", "Colore della carrozzeria");
        assertTrue(testi(esame).contains("Complimenti, hai superato il test!"));
        avanti(esame);
        assertEquals(Activity.RESULT_OK, shadowOf(esame).getResultCode());

        // Opened again, on a later start, it shows the recap, and the answers stay as handed in.
        esame = esameDalleNews();
        tocca((ListView) esame.findViewById(android.R.id.list), "Qual è la velocità massima in magazzino?");
        scegli(esame, "25 km/h");
        assertTrue(dialogo().contains("Il test è già stato consegnato: le risposte non si possono più cambiare"));
        ShadowDialog.getLatestDialog().dismiss();
        // Going back from the refused question returns to the recap. Submitting there shows the
        // stored outcome, which is still a pass.
        esame.onBackPressed();
        attendi();
        avanti(esame);
        assertTrue(testi(esame).contains("Complimenti, hai superato il test!"));
    }

    /**
     * The drawer's page, from the app's start as a user who logged in before.
     */
    private static Activity sezione(String utente, String password, int pagina) throws Exception {
        // The credentials are stored before the start, so the app opens past the login.
        utenteSalvato(utente, password);
        Activity home = avviaApp();
        ((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(pagina, 0);
        attendi();
        return home;
    }

    private SurveyActivity apri(Activity home, String test) throws Exception {
        tocca((ListView) home.findViewById(android.R.id.list), test);
        return segui(home);
    }

    /**
     * The exam comes to the user as a news item.
     */
    private SurveyActivity esameDalleNews() throws Exception {
        // The exam is reached from the news page, not from the survey list.
        return apri(sezione("mario.rossi", "Lavoro2024!", R.id.nav_news), "Test finale del corso: carrello elevatore");
    }

    private static void rispondiEsame(SurveyActivity esame, String velocita, String sterzata, String controllo) {
        // The first avanti leaves the intro. The three answers are single choices, and the last
        // avanti submits from the recap.
        avanti(esame);
        scegli(esame, velocita);
        scegli(esame, sterzata);
        scegli(esame, controllo);
        avanti(esame);
    }

    private static List<String> righe(Activity home) {
        ListView lista = (ListView) home.findViewById(android.R.id.list);
        List<String> righe = new ArrayList<>();
        // The isShown check gives an empty list when the list is hidden. Only rows that have views
        // are read, and each row is taken by its first text.
        for (int i = 0; lista.isShown() && i < lista.getChildCount(); i++)
            righe.add(testi(lista.getChildAt(i)).get(0));
        return righe;
    }

    /**
     * Chooses in the filter screen's dialog (the state, or the types to uncheck) and applies.
     */
    private static SurveyFilterActivity filtra(Activity home, int selettore, String... scelte) throws Exception {
        tocca(home.findViewById(R.id.search_parameters_survey));
        SurveyFilterActivity filtro = segui(home);
        tocca(filtro.findViewById(selettore));
        View dialogo = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The types dialog uses its own list with a confirm button, which is pressed below. The
        // state dialog uses the standard list, and one tap there makes the choice.
        ListView lista = (ListView) dialogo.findViewById(selettore == R.id.survey_search_label_type ? R.id.list_submit_choice : android.R.id.list);
        for (String scelta : scelte)
            tocca(lista, scelta);
        if (selettore == R.id.survey_search_label_type)
            tocca(dialogo.findViewById(R.id.survey_submit_choice));
        tocca(filtro.findViewById(R.id.survey_submit));
        // The filter screen's own intent is handed to home as the result data.
        restituisci(home, filtro, filtro.getIntent());
        return filtro;
    }

    private static void avanti(SurveyActivity test) {
        tocca(test.findViewById(R.id.button_submit));
    }

    private static void scegli(SurveyActivity test, String... risposte) {
        // Every choice is tapped before a single submit, which is how a multiple choice such as
        // "Guanti", "Casco" is given.
        for (String risposta : risposte)
            tocca((ListView) test.findViewById(R.id.list), risposta);
        avanti(test);
    }

    private static void scrivi(SurveyActivity test, String testo) {
        ((EditText) test.findViewById(R.id.answerEdit)).setText(testo);
        avanti(test);
    }
}
