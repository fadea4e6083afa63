/*
 * Robolectric tests of the training section, each starting the app as a saved user against the
 * stub server. Most tests open the section through the drawer with schede, go to a course with
 * dettaglio and move through its slides, tests, session picker, countdown and certificate. Surveys
 * are answered with rispondi and their results handed back with chiudi. Results are checked on
 * screen texts and on the server's enrolment records that iscrizione finds. Some tests edit the
 * server's courses, slides or meetings before opening a screen; others call the view models
 * directly and gather the answers in risposte. When time matters they pause the choreographer and
 * move the main looper's clock by hand.
 */
package it.daldelin.worker.ui.formazione;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import it.daldelin.server.DocumentiRoutes;
import it.daldelin.server.FormazioneRoutes;
import it.daldelin.server.MeetingRoutes;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRIchiestaFormazioneSessioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaErrorReportModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaFormazioneCorsoIscrizioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSlideCheckModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneFinishModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneIscrizioneCorsoModel;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.documento.DocumentoActivity;
import it.daldelin.worker.ui.survey.SurveyActivity;
import it.daldelin.worker.ui.util.DataManager;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.formazione.FormazioneViewModel;
import it.daldelin.worker.viewmodels.meeting.MeetingViewModel;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FormazioneTest extends AppTest {

    /**
     * Course titles as the lists and detail screens show them; rows are found by these texts.
     */
    private static final String SICUREZZA = "Formazione generale sulla sicurezza: rischi, prevenzione e diritti del lavoratore";
    private static final String CARRELLO = "Uso sicuro del carrello elevatore, con un docente in video";
    private static final String PRIVACY = "Trattamento dei dati personali sul posto di lavoro";
    private static final String SOCCORSO = "Primo soccorso sul lavoro: chiamare aiuto e i primi gesti";

    /**
     * Set by schede and by tests that start the app themselves; dettaglio follows taps from it
     * because the tabs live in the home screen.
     */
    private HomeActivity home;

    /**
     * Saves the user, starts the app and opens the training section through the drawer's menu
     * item. After attendi it returns the pager whose first tab holds the user's courses and whose
     * second holds the available ones.
     */
    private ViewPager schede(String utente, String password) throws Exception {
        utenteSalvato(utente, password);
        home = (HomeActivity) avviaApp();
        ((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(R.id.nav_formazione, 0);
        attendi();
        return (ViewPager) home.findViewById(R.id.pager_base);
    }

    private static ListView scheda(ViewPager schede, int posizione) {
        // Each tab page holds its list under android.R.id.list; the page must already be a child
        // of the pager.
        return (ListView) schede.getChildAt(posizione).findViewById(android.R.id.list);
    }

    private FormazioneDetailActivity dettaglio(ViewPager schede, int posizione, String corso) throws Exception {
        // Taps the course's row in the chosen tab, then follows the detail screen that home
        // started.
        tocca(scheda(schede, posizione), corso);
        return segui(home);
    }

    private static void conferma() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendi();
    }

    /**
     * Finds the enrolment of an agent in a course (by survey id). It gives null when the agent is
     * not enrolled, which some tests assert.
     */
    private FormazioneRoutes.Iscrizione iscrizione(int idAgente, int idSurvey) {
        for (FormazioneRoutes.Iscrizione iscrizione : server.store.lista("iscrizioni", FormazioneRoutes.Iscrizione.class))
            if (iscrizione.IdAgente == idAgente && iscrizione.IDSurvey == idSurvey)
                return iscrizione;
        return null;
    }

    private static String bottone(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void corsiDivisiTraIMieiEIDisponibiliPerTipo() throws Exception {
        ViewPager schede = schede("mario.rossi", "Lavoro2024!");

        // The first tab keeps only the user's courses, the second the others; each is grouped
        // under a header row per course type.
        assertEquals(Arrays.asList("I miei corsi", "Disponibili"), Arrays.asList(schede.getAdapter().getPageTitle(0), schede.getAdapter().getPageTitle(1)));
        assertEquals(Arrays.asList("Corsi in autoapprendimento", PRIVACY, "Corso completato il 03/09/2026"), testi(scheda(schede, 0)));
        assertEquals(Arrays.asList("Corsi con insegnante online", CARRELLO, "Corsi in autoapprendimento", SICUREZZA, SOCCORSO), testi(scheda(schede, 1)));
    }

    @Test
    public void iscrizioneAUnCorsoInAutoapprendimento() throws Exception {
        ViewPager schede = schede("mario.rossi", "Lavoro2024!");
        FormazioneDetailActivity dettaglio = dettaglio(schede, 1, SICUREZZA);
        assertTrue(testi(dettaglio).containsAll(Arrays.asList("Sicurezza sul lavoro", SICUREZZA + "\n\nCorso in autoapprendimento, 3 slide", "ISCRIVITI")));

        tocca(dettaglio.findViewById(R.id.button_submit));
        assertEquals(Arrays.asList("Trenkwalder", "Sei sicuro di voler iscriverti a questo corso?", "Annulla", "Si"), dialogo());
        // Confirming closes the detail and moves the course to the first tab with no slides seen.
        // The server gains the enrolment of agent 1001 in survey 701.
        conferma();

        assertTrue(dettaglio.isFinishing());
        assertEquals(Arrays.asList("Corsi in autoapprendimento", PRIVACY, "Corso completato il 03/09/2026", SICUREZZA, "Slide viste: 0 di 3"), testi(scheda(schede, 0)));
        assertEquals(Arrays.asList("Corsi con insegnante online", CARRELLO, "Corsi in autoapprendimento", SOCCORSO), testi(scheda(schede, 1)));
        assertNotNull(iscrizione(1001, 701));
    }

    @Test
    public void seguireUnCorsoDallUltimaSlideVistaFinoAllAttestato() throws Exception {
        ViewPager schede = schede("sara.neri", "Sede2025!");
        FormazioneDetailActivity dettaglio = dettaglio(schede, 0, SICUREZZA);
        // Two of three slides are already seen, so the course resumes on the second slide.
        assertTrue(testi(dettaglio).contains(SICUREZZA + "\n\nSlide viste: 2 di 3"));
        // The circle of a slide's time would move the clock itself as it is drawn.
        ShadowChoreographer.setPaused(true);
        tocca(dettaglio.findViewById(R.id.button_submit));
        FormazioneCorsoActivity corso = segui(dettaglio);
        Button avanti = (Button) corso.findViewById(R.id.button_next);

        assertEquals(Arrays.asList("Indietro", "2 / 3", "Avanti"), testi(corso));
        assertTrue(avanti.isEnabled());
        // The first slide has no back button, so only the counter and next remain.
        tocca(corso.findViewById(R.id.button_prev));
        assertEquals(Arrays.asList("1 / 3", "Avanti"), testi(corso));
        assertTrue(avanti.isEnabled());
        tocca(avanti);
        tocca(avanti);
        assertEquals(Arrays.asList("Indietro", "3 / 3", "Avanti"), testi(corso));
        // On the last slide, next stays disabled until its time has run.
        assertFalse(avanti.isEnabled());
        // Its 5 seconds, and 2 more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds are not enough; the seventh, seven in all, enables the button and turns it
        // into Fine.
        assertFalse(avanti.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Fine", avanti.getText().toString());
        assertTrue(avanti.isEnabled());
        ShadowChoreographer.setPaused(false);
        tocca(avanti);

        // Finishing records all three slide ids and a completion date, then opens the certificate
        // with the enrolment's workflow starter id as extra.
        DocumentoActivity attestato = segui(corso);
        FormazioneRoutes.Iscrizione iscrizione = iscrizione(1003, 701);
        assertEquals(Arrays.asList(8101, 8102, 8103), iscrizione.SlideViste);
        assertNotNull(iscrizione.DataCompletamento);
        assertEquals(iscrizione.IdWFStarterAttestatoEnc, attestato.getIntent().getStringExtra(DocumentoActivity.ARG_ID_WF_STARTER_ENC));
        assertTrue(testi(attestato).containsAll(Arrays.asList("Attestato", "Corso", SICUREZZA)));
        // The certificate is a document of the archive; the unlicensed renderer opens no PDF.
        DocumentiRoutes.Documento documento = null;
        // The certificate is found in the archive by that id; the last match wins, and with none
        // the next line throws.
        for (DocumentiRoutes.Documento d : server.store.lista("documenti", DocumentiRoutes.Documento.class))
            if (iscrizione.IdWFStarterAttestatoEnc.equals(d.IdWorkFlowStarterEnc))
                documento = d;
        // The certificate belongs to the agent who finished the course (1003).
        assertEquals(1003, documento.IdAgente);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/documenti/attestato_formazione.pdf").toPath()),
                DataManager.get(app()).getPdf(documento.FIDDEnc));
        assertEquals("Open Failed: Unknown Error", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Answers an exam in SurveyActivity, from its welcome page to its last one; the options of
     * one answer are separated by ";".
     */
    private static void rispondi(SurveyActivity test, String... risposte) {
        // For example "Freni;Forche e catene" taps both options in the list before submitting that
        // answer; the first and last submits pass the welcome and closing pages.
        tocca(test.findViewById(R.id.button_submit));
        for (String risposta : risposte) {
            for (String opzione : risposta.split(";"))
                tocca((ListView) test.findViewById(R.id.list), opzione);
            tocca(test.findViewById(R.id.button_submit));
        }
        tocca(test.findViewById(R.id.button_submit));
    }

    private static SurveyActivity test(Activity da, View bottone) throws Exception {
        // Taps the button that opens a survey and follows the SurveyActivity it started.
        tocca(bottone);
        return segui(da);
    }

    private static void chiudi(Activity da, SurveyActivity test) {
        // Submitting on the result page finishes the survey. The intent that da started for result
        // then goes to restituisci together with the survey, as the tests use it to bring the
        // answer back to da.
        tocca(test.findViewById(R.id.button_submit));
        assertTrue(test.isFinishing());
        restituisci(da, test, shadowOf(da).getNextStartedActivityForResult().intent);
    }

    @Test
    public void corsoConIlTestDiUnaSlideEIlTestFinaleFinoAllAttestato() throws Exception {
        ViewPager schede = schede("mario.rossi", "Lavoro2024!");
        // The course is first enrolled from the available tab and confirmed, then reopened from
        // the first tab.
        tocca(dettaglio(schede, 1, SOCCORSO).findViewById(R.id.button_submit));
        conferma();
        FormazioneDetailActivity dettaglio = dettaglio(schede, 0, SOCCORSO);
        tocca(dettaglio.findViewById(R.id.button_submit));
        FormazioneCorsoActivity corso = segui(dettaglio);
        Button avanti = (Button) corso.findViewById(R.id.button_next);
        // The second slide carries a test, so next is disabled and a prompt with an open-test
        // button takes its place.
        tocca(avanti);

        assertEquals(Arrays.asList("Per proseguire con il corso completa il test.", "Apri il test", "Indietro", "2 / 3", "Avanti"), testi(corso));
        assertFalse(avanti.isEnabled());
        SurveyActivity verifica = test(corso, corso.findViewById(R.id.button_open_survey));
        // One right answer is enough to pass the slide test.
        rispondi(verifica, "112");
        assertTrue(testi(verifica).contains("Giusto! Puoi proseguire il corso."));
        chiudi(corso, verifica);
        // Back from the test the prompt becomes "Test completato" and next is enabled again.
        assertEquals(Arrays.asList("Test completato", "Indietro", "2 / 3", "Avanti"), testi(corso));
        assertTrue(avanti.isEnabled());
        tocca(avanti);
        assertEquals("Fine", avanti.getText().toString());

        // On the last slide, Fine opens the final test instead of ending the course.
        SurveyActivity finale = test(corso, avanti);
        assertTrue(testi(finale).contains("Test finale del corso di primo soccorso"));
        rispondi(finale, "Chiamo il 112 e inizio il massaggio cardiaco", "Premo sulla ferita con una garza");
        assertTrue(testi(finale).contains("Complimenti, hai concluso il corso!"));
        chiudi(corso, finale);
        // Passing the final test completes the enrolment of agent 1001 in survey 703 and opens its
        // certificate.
        DocumentoActivity attestato = segui(corso);
        FormazioneRoutes.Iscrizione iscrizione = iscrizione(1001, 703);
        assertNotNull(iscrizione.DataCompletamento);
        assertEquals(iscrizione.IdWFStarterAttestatoEnc, attestato.getIntent().getStringExtra(DocumentoActivity.ARG_ID_WF_STARTER_ENC));
        assertTrue(testi(attestato).contains(SOCCORSO));
    }

    @Test
    public void testFinaleDelCorsoConDocenteDopoLaLezioneConUnNuovoTentativoSeNonSuperato() throws Exception {
        ViewPager schede = schede("sara.neri", "Sede2025!");
        FormazioneDetailActivity dettaglio = dettaglio(schede, 0, CARRELLO);
        // A taught course whose lesson is over offers both the final test and the course.
        assertEquals(Arrays.asList("Vai al test", "APRI IL CORSO"), Arrays.asList(bottone(dettaglio, R.id.button_test), bottone(dettaglio, R.id.button_submit)));

        SurveyActivity test = test(dettaglio, dettaglio.findViewById(R.id.button_test));
        // A wrong first attempt is closed normally but sets no completion date.
        rispondi(test, "25 km/h", "Sì, se si va piano", "Colore della carrozzeria");
        chiudi(dettaglio, test);
        assertNull(iscrizione(1003, 702).DataCompletamento);

        // The second attempt, with two options for the last answer, passes. That completes the
        // course and opens the certificate straight from the detail screen.
        test = test(dettaglio, dettaglio.findViewById(R.id.button_test));
        rispondi(test, "6 km/h", "No, mai", "Freni;Forche e catene");
        chiudi(dettaglio, test);
        DocumentoActivity attestato = segui(dettaglio);
        FormazioneRoutes.Iscrizione iscrizione = iscrizione(1003, 702);
        assertNotNull(iscrizione.DataCompletamento);
        assertEquals(iscrizione.IdWFStarterAttestatoEnc, attestato.getIntent().getStringExtra(DocumentoActivity.ARG_ID_WF_STARTER_ENC));
    }

    @Test
    public void corsoCompletatoApreLAttestatoESiRivedeSenzaAttese() throws Exception {
        ViewPager schede = schede("mario.rossi", "Lavoro2024!");
        FormazioneDetailActivity dettaglio = dettaglio(schede, 0, PRIVACY);
        // A completed course offers a review and hides the test button.
        assertEquals("RIVEDI IL CORSO", bottone(dettaglio, R.id.button_submit));
        assertEquals(View.GONE, dettaglio.findViewById(R.id.button_test).getVisibility());

        // The certificate button and the menu item both start the certificate with the same id.
        // clickMenuItem returns true only when the item is handled.
        tocca(dettaglio.findViewById(R.id.button_certificate));
        DocumentoActivity attestato = segui(dettaglio);
        assertEquals("att7001", attestato.getIntent().getStringExtra(DocumentoActivity.ARG_ID_WF_STARTER_ENC));
        assertTrue(testi(attestato).containsAll(Arrays.asList("Attestato", "Corso", PRIVACY)));
        assertTrue(shadowOf(dettaglio).clickMenuItem(R.id.action_certificato));
        assertEquals("att7001", shadowOf(dettaglio).getNextStartedActivity().getStringExtra(DocumentoActivity.ARG_ID_WF_STARTER_ENC));

        // In a review every slide is unlocked at once. The last Fine closes the course without
        // starting another screen.
        tocca(dettaglio.findViewById(R.id.button_submit));
        FormazioneCorsoActivity corso = segui(dettaglio);
        assertEquals(Arrays.asList("1 / 2", "Avanti"), testi(corso));
        assertTrue(corso.findViewById(R.id.button_next).isEnabled());
        tocca(corso.findViewById(R.id.button_next));
        assertEquals("Fine", bottone(corso, R.id.button_next));
        tocca(corso.findViewById(R.id.button_next));
        assertTrue(corso.isFinishing());
        assertNull(shadowOf(corso).getNextStartedActivity());
    }

    @Test
    public void iscrizioneAUnCorsoConDocenteNellaSessioneScelta() throws Exception {
        ViewPager schede = schede("mario.rossi", "Lavoro2024!");
        FormazioneDetailActivity dettaglio = dettaglio(schede, 1, CARRELLO);
        // The detail shows how many sessions the course has in its calendar.
        assertTrue(testi(dettaglio).contains(CARRELLO + "\n\nSessioni in calendario: 2"));

        // The full session is picked and confirmed. The dialog back on the detail says it is full,
        // and no enrolment is made.
        FormazioneSessionActivity sessioni = scegliSessione(dettaglio, "0 posti liberi");
        assertEquals(Arrays.asList("Scegli Sessione", "05/04/2028 09:00", "12 posti liberi", "12/04/2028 14:00", "0 posti liberi", "Salta", "Conferma"), testi(sessioni));
        tocca(sessioni.findViewById(R.id.survey_submit));
        restituisci(dettaglio, sessioni, shadowOf(dettaglio).getNextStartedActivityForResult().intent);
        assertTrue(dialogo().contains("La sessione scelta è al completo"));
        assertNull(iscrizione(1001, 702));

        // A session with free places enrols the user and links the enrolment to meeting 311.
        sessioni = scegliSessione(dettaglio, "12 posti liberi");
        tocca(sessioni.findViewById(R.id.survey_submit));
        restituisci(dettaglio, sessioni, shadowOf(dettaglio).getNextStartedActivityForResult().intent);
        assertEquals("APRI IL CORSO", bottone(dettaglio, R.id.button_submit));
        assertTrue(dettaglio.findViewById(R.id.button_submit).isEnabled());
        assertEquals(311, iscrizione(1001, 702).IdAgenteMeeting);
    }

    private FormazioneSessionActivity scegliSessione(Activity dettaglio, String posti) throws Exception {
        // Opens the session list from the detail and taps the row whose text shows the given
        // number of free places.
        tocca(dettaglio.findViewById(R.id.button_submit));
        FormazioneSessionActivity sessioni = segui(dettaglio);
        tocca((ListView) sessioni.findViewById(R.id.list), posti);
        return sessioni;
    }

    @Test
    public void saltareLaSessionePoiSceglierlaEObbligatorio() throws Exception {
        ViewPager schede = schede("mario.rossi", "Lavoro2024!");
        FormazioneDetailActivity dettaglio = dettaglio(schede, 1, CARRELLO);
        tocca(dettaglio.findViewById(R.id.button_submit));
        FormazioneSessionActivity sessioni = segui(dettaglio);
        // Skipping after confirming still enrols the user, but with no meeting (0), so the detail
        // then asks for a session.
        tocca(sessioni.findViewById(R.id.jump_button));
        conferma();
        restituisci(dettaglio, sessioni, shadowOf(dettaglio).getNextStartedActivityForResult().intent);
        assertEquals("SELEZIONA SESSIONE", bottone(dettaglio, R.id.button_submit));
        assertEquals(0, iscrizione(1001, 702).IdAgenteMeeting);

        tocca(dettaglio.findViewById(R.id.button_submit));
        sessioni = segui(dettaglio);
        // The second time the skip button is hidden, and confirming with no session picked shows a
        // prompt instead of closing.
        assertEquals(View.GONE, sessioni.findViewById(R.id.jump_button).getVisibility());
        tocca(sessioni.findViewById(R.id.survey_submit));
        assertTrue(dialogo().contains("Seleziona l'orario del corso"));
        tocca((ListView) sessioni.findViewById(R.id.list), "12 posti liberi");
        tocca(sessioni.findViewById(R.id.survey_submit));
        restituisci(dettaglio, sessioni, shadowOf(dettaglio).getNextStartedActivityForResult().intent);
        assertEquals("APRI IL CORSO", bottone(dettaglio, R.id.button_submit));
        assertEquals(311, iscrizione(1001, 702).IdAgenteMeeting);
    }

    @Test
    public void corsoConDocenteContaFinoAllInizioPoiApreLaLezione() throws Exception {
        ViewPager schede = schede("giulia.bianchi", "Turno#7");
        // The lesson of meeting 312 is moved to start ten seconds from now, so opening the course
        // shows the countdown first.
        long inizio = System.currentTimeMillis() + 10000;
        for (MeetingRoutes.Meeting meeting : server.store.lista("meeting", MeetingRoutes.Meeting.class))
            if (meeting.IdAgenteMeeting == 312)
                meeting.DataInizio = new Date(inizio);
        FormazioneDetailActivity dettaglio = dettaglio(schede, 0, CARRELLO);
        tocca(dettaglio.findViewById(R.id.button_submit));
        FormazioneCorsoActivity corso = segui(dettaglio);
        CountDownActivity attesa = segui(corso);

        assertTrue(testi(attesa).contains("Il corso inizia tra"));
        String orologio = attesa.findViewById(R.id.digitalClock).getContentDescription().toString();
        // The countdown may already have ticked, so anything from 00:00:00 to 00:00:10 is
        // accepted.
        assertTrue(orologio, orologio.matches("00:00:(0\\d|10)"));
        // The clocks go by whole seconds: the server's time at login and the start.
        Thread.sleep(Math.max(0, inizio + 1000 - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(attesa.isFinishing());
        restituisci(corso, attesa, shadowOf(corso).getNextStartedActivityForResult().intent);

        assertEquals(Arrays.asList("1 / 2", "Avanti"), testi(corso));
        WebView lezione = (WebView) corso.findViewById(R.id.webview);
        // The lesson loads in a WebView at the meeting's page for that meeting id.
        assertEquals("https://www.worker-portal.example/MM/Meeting/MobileMeetingFormazione/mtg312", shadowOf(lezione).getLastLoadedUrl());
        // The teacher's page moves the slides through the bridge, by the slide's picture.
        Object ponte = shadowOf(lezione).getJavascriptInterface("viewModel");
        // getMethod finds the public method, and setAccessible lets invoke call it even where the
        // bridge's class is not accessible from this package. The picture id 6202 brings up the
        // second slide.
        Method vaiAllaSlide = ponte.getClass().getMethod("goToSlide", int.class);
        vaiAllaSlide.setAccessible(true);
        vaiAllaSlide.invoke(ponte, 6202);
        attendi();
        assertEquals(Arrays.asList("Indietro", "2 / 2", "Fine"), testi(corso));
    }

    @Test
    public void corsoConDocenteSenzaLaSuaSessioneSegnalaLErrore() throws Exception {
        ViewPager schede = schede("giulia.bianchi", "Turno#7");
        // Removing the user's meeting leaves the taught course with no session, so loading it
        // fails.
        server.store.lista("meeting", MeetingRoutes.Meeting.class).removeIf(m -> m.IdAgenteMeeting == 312);
        FormazioneDetailActivity dettaglio = dettaglio(schede, 0, CARRELLO);
        tocca(dettaglio.findViewById(R.id.button_submit));
        FormazioneCorsoActivity corso = segui(dettaglio);

        assertTrue(dialogo().contains("Impossibile caricare il corso"));
        assertTrue(corso.isFinishing());
        // The report lists the course's flags with the intent's extras.
        String segnalazione = server.store.lista("segnalazioni", TWRichiestaErrorReportModel.class).get(0).message;
        // The error report sent to the server must list the course flags with their types, such as
        // IsIscritto as a Boolean.
        assertTrue(segnalazione, segnalazione.contains("IsIscritto -> true (Boolean)"));
    }

    @Test
    public void lasciareLAttesaChiudeIlCorso() throws Exception {
        ViewPager schede = schede("giulia.bianchi", "Turno#7");
        FormazioneDetailActivity dettaglio = dettaglio(schede, 0, CARRELLO);
        tocca(dettaglio.findViewById(R.id.button_submit));
        FormazioneCorsoActivity corso = segui(dettaglio);
        CountDownActivity attesa = segui(corso);
        // Without a changed start time the countdown shows hours, minutes and seconds.
        assertTrue(attesa.findViewById(R.id.digitalClock).getContentDescription().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        tocca(attesa.findViewById(R.id.back_button));
        assertTrue(attesa.isFinishing());
        // Going back gives result code -2. Once that result reaches the course, the course
        // finishes too.
        assertEquals(-2, shadowOf(attesa).getResultCode());
        restituisci(corso, attesa, shadowOf(corso).getNextStartedActivityForResult().intent);
        assertTrue(corso.isFinishing());
    }

    @Test
    public void laDashboardContaICorsiDaCompletare() throws Exception {
        utenteSalvato("sara.neri", "Sede2025!");
        home = (HomeActivity) avviaApp();
        GridView griglia = (GridView) home.findViewById(R.id.grid_dashboard);
        List<String> riquadri = testi(griglia);
        // The tile's count comes right after its label among the grid's texts: two courses still
        // to complete, the two listed in the first tab below.
        assertEquals("2", riquadri.get(riquadri.indexOf("Formazione") + 1));

        tocca(griglia, "Formazione");
        ViewPager schede = (ViewPager) segui(home).findViewById(R.id.pager_base);
        assertEquals(Arrays.asList("Corsi con insegnante online", CARRELLO, "Sessione del 06/10/2026 alle 09:00",
                "Corsi in autoapprendimento", SICUREZZA, "Slide viste: 2 di 3"), testi(scheda(schede, 0)));
    }

    @Test
    public void linkAiCorsiDisponibiliEAUnCorsoDellUtente() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        // The available link opens home with the pager on its second tab.
        HomeActivity disponibili = apri("trk://formazione/disponibili");
        assertEquals(1, ((ViewPager) disponibili.findViewById(R.id.pager_base)).getCurrentItem());

        // A detail link with the enrolment's id opens that course's detail, here a completed one.
        FormazioneDetailActivity dettaglio = segui(apri("trk://formazione/dettaglio/4001"));
        assertTrue(testi(dettaglio).containsAll(Arrays.asList("Privacy", "RIVEDI IL CORSO")));
    }

    /**
     * Builds HomeActivity from a VIEW intent with the link and lets its work finish.
     */
    private static HomeActivity apri(String link) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        attendi();
        return home;
    }

    /**
     * Every response passed to a callback from risposta, in the order they arrive; the test reads
     * them all at the end.
     */
    private final List<TWRispostaBaseModel> risposte = new ArrayList<>();

    /**
     * Callback that only records the response, so error answers are gathered as well as good ones.
     */
    private <T extends TWRispostaBaseModel> ViewModelCallbacks<T> risposta() {
        return new ViewModelCallbacks<T>() {
            @Override
            public void onResponse(T response) {
                risposte.add(response);
            }
        };
    }

    /**
     * A slide-check request carrying only the slide id.
     */
    private static TWRichiestaSlideCheckModel slide(int id) {
        TWRichiestaSlideCheckModel slide = new TWRichiestaSlideCheckModel();
        slide.IdAgenteMultimediaPresentazioneSlidePubblica = id;
        return slide;
    }

    @Test
    public void ilServerRifiutaIscrizioniDoppieSessioniDiAltriCorsiEFineAnticipate() throws Exception {
        utenteSalvato("sara.neri", "Sede2025!");
        avviaApp();
        // The four requests go straight through the view models with no screen. attendi between
        // them keeps the answers in request order.
        TWRichiestaFormazioneCorsoIscrizioneModel iscrizione = new TWRichiestaFormazioneCorsoIscrizioneModel();
        iscrizione.IdSurvey = 701;
        // The user is already enrolled in survey 701, so the server answers 710.
        new MeetingViewModel(null).iscrizioneCorso(iscrizione, this.<TWRispostaSurveyFormazioneIscrizioneCorsoModel>risposta());
        attendi();
        TWRIchiestaFormazioneSessioneModel sessione = new TWRIchiestaFormazioneSessioneModel();
        // Meeting 311 belongs to another course than enrolment 4003, so the server answers 711.
        sessione.IdSurveyAgente = 4003;
        sessione.IdAgenteMeeting = 311;
        new MeetingViewModel(null).iscrizioneCorsoWithSession(sessione, risposta());
        attendi();
        // Finishing from the last slide without all slides seen is refused with 712.
        new FormazioneViewModel(null).finishCorso(slide(8103), this.<TWRispostaSurveyFormazioneFinishModel>risposta());
        attendi();
        // All slides of course 702 are marked seen, so only its final test still blocks finishing,
        // which the second 712 reports.
        iscrizione(1003, 702).SlideViste = Arrays.asList(8201, 8202);
        new FormazioneViewModel(null).finishCorso(slide(8202), this.<TWRispostaSurveyFormazioneFinishModel>risposta());
        attendi();

        List<String> errori = new ArrayList<>();
        for (TWRispostaBaseModel risposta : risposte)
            errori.add(risposta.errore + " " + risposta.descrizione);
        assertEquals(Arrays.asList("710 Sei già iscritto a questo corso", "711 Sessione non disponibile per questo corso",
                "712 Per concludere il corso devi vedere tutte le slide", "712 Il corso si conclude con il test finale"), errori);
        // None of the refused requests changed the enrolments.
        assertEquals(0, iscrizione(1003, 701).IdAgenteMeeting);
        assertNull(iscrizione(1003, 701).DataCompletamento);
        assertNull(iscrizione(1003, 702).DataCompletamento);
    }

    /**
     * Finds a course on the server by its survey id, or null.
     */
    private FormazioneRoutes.Corso corso(int idSurvey) {
        for (FormazioneRoutes.Corso corso : server.store.lista("corsi", FormazioneRoutes.Corso.class))
            if (corso.IDSurvey == idSurvey)
                return corso;
        return null;
    }

    @Test
    public void ricaricareIMieiCorsiDopoUnaPausaNonLiRipete() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        // The controller is kept so the home screen can be paused and resumed while the course
        // list may still be loading.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        attendi();
        home = controller.get();
        ((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(R.id.nav_formazione, 0);
        // Only the main looper is run, so the pause and resume come before attendi lets the first
        // load answer. The exact list below shows the courses were not added twice.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        attendi();

        ViewPager schede = (ViewPager) home.findViewById(R.id.pager_base);
        assertEquals(Arrays.asList("Corsi in autoapprendimento", PRIVACY, "Corso completato il 03/09/2026"), testi(scheda(schede, 0)));
    }

    @Test
    public void ilVideoDiUnaSlideChiudeIlCaricamentoSeFallisceERiparteQuandoSiTorna() throws Exception {
        FormazioneRoutes.Slide prima = corso(704).Slides.get(0);
        // The first slide of course 704 is turned into a video slide (attachment type 2) with its
        // own address.
        prima.IDTipoMultimediaAttachment = 2;
        prima.UrlVideo = "https://www.worker-portal.example/video/privacy.mp4";
        FormazioneDetailActivity dettaglio = dettaglio(schede("mario.rossi", "Lavoro2024!"), 0, PRIVACY);
        tocca(dettaglio.findViewById(R.id.button_submit));
        FormazioneCorsoActivity corso = segui(dettaglio);
        // Page fragments of the pager are tagged "android:switcher:" plus the pager id and the
        // position, which is how the first slide's fragment is found.
        VideoView video = (VideoView) corso.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_formazione + ":0").getView().findViewById(R.id.video_slide);
        assertEquals(prima.UrlVideo, shadowOf(video).getVideoURIString());
        // A loading dialog stays up while the video prepares.
        assertTrue(dialogo().contains("Caricamento..."));

        // A video error must close the loading dialog, leaving none shown.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals(new ArrayList<String>(), dialogo());
        // Leaving the slide stops the video, and coming back starts it again.
        tocca(corso.findViewById(R.id.button_next));
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        tocca(corso.findViewById(R.id.button_prev));
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void riprendereDaUnaSlideATempoSbloccaSoloLaSuccessiva() throws Exception {
        FormazioneRoutes.Corso sicurezza = corso(701);
        // The second slide gets five seconds of viewing time and a fourth slide is added. With two
        // seen, the course resumes on slide 2 of 4.
        sicurezza.Slides.get(1).SecondiVisualizzazione = 5;
        FormazioneRoutes.Slide quarta = new FormazioneRoutes.Slide();
        quarta.IDAgenteMultimediaPresentazioneSLIDEPubblica = 8104;
        quarta.IdAgenteMultimediaSplit = 6103;
        sicurezza.Slides.add(quarta);
        FormazioneDetailActivity dettaglio = dettaglio(schede("sara.neri", "Sede2025!"), 0, SICUREZZA);
        ShadowChoreographer.setPaused(true);
        tocca(dettaglio.findViewById(R.id.button_submit));
        FormazioneCorsoActivity corso = segui(dettaglio);
        assertEquals(Arrays.asList("Indietro", "2 / 4", "Avanti"), testi(corso));

        // Eight seconds unlock next, but the pager holds three slides, not four: only the
        // following slide is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        ShadowChoreographer.setPaused(false);
        assertTrue(corso.findViewById(R.id.button_next).isEnabled());
        assertEquals(3, ((ViewPager) corso.findViewById(R.id.pager_formazione)).getAdapter().getCount());
    }

    @Test
    public void laLezioneGiaIniziataReggeIlSaltoPrimaDelleSlideChiedeTuttiIPermessiERendeLAudio() throws Exception {
        ViewPager schede = schede("giulia.bianchi", "Turno#7");
        // The lesson started a minute ago, so there is no countdown. The course is built straight
        // from the detail's intent to keep its controller.
        for (MeetingRoutes.Meeting meeting : server.store.lista("meeting", MeetingRoutes.Meeting.class))
            if (meeting.IdAgenteMeeting == 312)
                meeting.DataInizio = new Date(System.currentTimeMillis() - 60000);
        FormazioneDetailActivity dettaglio = dettaglio(schede, 0, CARRELLO);
        tocca(dettaglio.findViewById(R.id.button_submit));
        ActivityController<FormazioneCorsoActivity> controller = Robolectric.buildActivity(FormazioneCorsoActivity.class,
                shadowOf(dettaglio).getNextStartedActivity()).setup();
        FormazioneCorsoActivity corso = controller.get();
        WebView lezione = (WebView) corso.findViewById(R.id.webview);
        // The WebView gets the client's session cookies for the portal's host.
        assertEquals(TrenkPlusClient.getCookiesHeader(), CookieManager.getInstance().getCookie("https://www.worker-portal.example"));
        Object ponte = shadowOf(lezione).getJavascriptInterface("viewModel");
        Method vaiAllaSlide = ponte.getClass().getMethod("goToSlide", int.class);
        vaiAllaSlide.setAccessible(true);
        // The jump to the second slide's picture arrives before the slides are shown; the course
        // must stay on its first slide without failing.
        vaiAllaSlide.invoke(ponte, 6202);
        attendi();
        assertEquals(Arrays.asList("1 / 2", "Avanti"), testi(corso));

        // The last permission request is answered with its second permission denied. The lesson is
        // not reloaded, and audio goes to the in-call mode.
        ShadowActivity.PermissionsRequest permessi = shadowOf(corso).getLastRequestedPermission();
        corso.onRequestPermissionsResult(permessi.requestCode, permessi.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(0, shadowOf(lezione).getReloadInvocations());
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        // Destroying the course puts the audio mode back to normal.
        controller.pause().stop().destroy();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void lAttestatoDelTestFinaleSiApreTornandoAlCorso() throws Exception {
        tocca(scheda(schede("sara.neri", "Sede2025!"), 0), CARRELLO);
        // The detail is built from home's started intent with its own controller, so it can be
        // paused and resumed.
        ActivityController<FormazioneDetailActivity> controller = Robolectric.buildActivity(FormazioneDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        attendi();
        FormazioneDetailActivity dettaglio = controller.get();
        SurveyActivity test = test(dettaglio, dettaglio.findViewById(R.id.button_test));
        rispondi(test, "6 km/h", "No, mai", "Freni;Forche e catene");
        chiudi(dettaglio, test);
        // Passing the final test starts the certificate at once. getNextStartedActivity removes
        // that intent, so the check below needs a new one.
        assertNotNull(shadowOf(dettaglio).getNextStartedActivity());
        controller.pause().resume();

        // After pause and resume, the certificate button opens the certificate with the
        // enrolment's id.
        tocca(dettaglio.findViewById(R.id.button_certificate));
        Intent attestato = shadowOf(dettaglio).getNextStartedActivity();
        assertNotNull(attestato);
        assertEquals(iscrizione(1003, 702).IdWFStarterAttestatoEnc, attestato.getStringExtra(DocumentoActivity.ARG_ID_WF_STARTER_ENC));
    }
}
