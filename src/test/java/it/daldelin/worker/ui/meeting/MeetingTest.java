/*
 * Robolectric tests that drive the meeting screens against a test server: the dashboard, the list,
 * the detail page, the web meeting page, the branch choice and the view model. Several tests edit
 * the server store before the list loads. The AppTest helpers used throughout (utenteSalvato,
 * avviaApp, tocca, segui, testi, attendi) handle setup and navigation; here segui turns the screen
 * that started an activity into that new activity. meeting() opens the list and keeps it in the
 * home field, which later steps use to reach the detail screen.
 */
package it.daldelin.worker.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import it.daldelin.server.MeetingRoutes;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaFormazioneCorsoIscrizioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFilialiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneIscrizioneCorsoModel;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.MeetingActivity;
import it.daldelin.worker.viewmodels.ViewModelCallbacks;
import it.daldelin.worker.viewmodels.meeting.MeetingViewModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MeetingTest extends AppTest {

    /**
     * The meeting list screen last opened by meeting(). Tests pass it to segui or shadowOf to
     * reach the activity that a tap on a row started.
     */
    private HomeActivity home;

    /**
     * Saves the credentials, starts the app and taps the "Meeting" dashboard tile. It stores the
     * screen that opens in home and returns that screen's list, so any store edits must come
     * before this call.
     */
    private ListView meeting(String utente, String password) throws Exception {
        utenteSalvato(utente, password);
        HomeActivity dashboard = (HomeActivity) avviaApp();
        tocca((GridView) dashboard.findViewById(R.id.grid_dashboard), "Meeting");
        home = segui(dashboard);
        return (ListView) home.findViewById(android.R.id.list);
    }

    /**
     * Scans only the child views the ListView has laid out, not every adapter item. It fails with
     * the searched title as the message, so a missing row is named in the report.
     */
    private View riga(ListView lista, String titolo) {
        for (int i = 0; i < lista.getChildCount(); i++)
            if (testi(lista.getChildAt(i)).contains(titolo))
                return lista.getChildAt(i);
        throw new AssertionError(titolo);
    }

    @Test
    public void listaDeiMeetingInProgrammaConQuelloImminenteSegnato() throws Exception {
        // Moves meeting 301 to start 20 minutes from now (20 * 60 * 1000 = 1,200,000 ms) so it
        // counts as imminent. This edit must run before meeting() loads the list.
        for (MeetingRoutes.Meeting meeting : server.store.lista("meeting", MeetingRoutes.Meeting.class))
            if (meeting.IdAgenteMeeting == 301)
                meeting.DataInizio = new Date(System.currentTimeMillis() + 20 * 60 * 1000);
        ListView lista = meeting("mario.rossi", "Lavoro2024!");

        List<String> righe = testi(lista);
        // Compares rows 0, 2 and 3 only. With the size check below, this fixes the order and count
        // of the texts and leaves row 1 free.
        assertEquals(Arrays.asList("Colloquio video con la filiale di Monza", "Presentazione di Officine Meccaniche Brianza", "02/03/2028 15:00"),
                Arrays.asList(righe.get(0), righe.get(2), righe.get(3)));
        assertEquals(4, righe.size());
        // The unread icon is the mark that sets the imminent meeting apart; the later meeting
        // keeps it hidden.
        assertEquals(View.VISIBLE, riga(lista, "Colloquio video con la filiale di Monza").findViewById(R.id.icon_unread).getVisibility());
        assertEquals(View.GONE, riga(lista, "Presentazione di Officine Meccaniche Brianza").findViewById(R.id.icon_unread).getVisibility());
    }

    @Test
    public void senzaMeetingInProgrammaLaListaLoDice() throws Exception {
        meeting("luca.verdi", "Referente1");
        // luca.verdi has no scheduled meetings in the store, so the empty-list text must show
        // instead of rows.
        assertTrue(testi(home).contains("Non hai meeting in programma"));
    }

    @Test
    public void dettaglioConIPartecipanti() throws Exception {
        tocca(meeting("giulia.bianchi", "Turno#7"), "Presentazione di Officine Meccaniche Brianza");
        MeetingDettaglioActivity dettaglio = segui(home);

        List<String> schermata = testi(dettaglio);
        assertTrue(schermata.containsAll(Arrays.asList("Presentazione di Officine Meccaniche Brianza",
                "L'azienda presenta i turni e la sede ai lavoratori del nuovo cantiere.", "Partecipa al meeting",
                "Responsabile del personale di Officine Meccaniche Brianza", "Conti Marco",
                "Lavoratore di Cantiere di Vimercate", "Rossi Mario", "Lavoratrice di Cantiere di Vimercate", "Bianchi Giulia")));
    }

    @Test
    public void partecipareApreLaPaginaDelMeetingCheLaChiude() throws Exception {
        tocca(meeting("mario.rossi", "Lavoro2024!"), "Colloquio video con la filiale di Monza");
        MeetingDettaglioActivity dettaglio = segui(home);
        tocca(dettaglio.findViewById(R.id.buttonMeetingAction));
        MeetingActivity meeting = segui(dettaglio);

        // The fragment's root view is the WebView itself, which is why its view is cast directly.
        WebView pagina = (WebView) meeting.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getView();
        assertEquals("https://www.worker-portal.example/MM/Meeting/MobileMeeting/mtg301", shadowOf(pagina).getLastLoadedUrl());
        assertFalse(meeting.isFinishing());
        // Fetches the object the page registered under the JavaScript name "viewModel". Invoking
        // closeMeeting on it by reflection does what the page's script would do. setAccessible
        // lets the call work even if the object's class is not public.
        Object ponte = shadowOf(pagina).getJavascriptInterface("viewModel");
        Method chiudi = ponte.getClass().getMethod("closeMeeting");
        chiudi.setAccessible(true);
        chiudi.invoke(ponte);
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void linkAiMeeting() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        for (String link : Arrays.asList("trk://meetings", "http://www.worker-portal.example/Meetings")) {
            // Each link builds a fresh HomeActivity from an ACTION_VIEW intent, one for the custom
            // scheme and one for the http address. The link is the assertion message, so a failure
            // names which form broke.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            attendi();
            assertTrue(link, testi(home).containsAll(Arrays.asList("Meeting", "Colloquio video con la filiale di Monza")));
        }
    }

    @Test
    public void laPaginaDelMeetingHaLaSessioneSiRicaricaConTuttiIPermessiEChiusaRendeLAudio() throws Exception {
        tocca(meeting("mario.rossi", "Lavoro2024!"), "Colloquio video con la filiale di Monza");
        MeetingDettaglioActivity dettaglio = segui(home);
        tocca(dettaglio.findViewById(R.id.buttonMeetingAction));
        // Builds MeetingActivity through a controller instead of segui, so the test can later
        // drive pause, stop and destroy itself.
        ActivityController<MeetingActivity> controller = Robolectric.buildActivity(MeetingActivity.class, shadowOf(dettaglio).getNextStartedActivity()).setup();
        MeetingActivity meeting = controller.get();
        MeetingActivity.MeetingFragment fragment = (MeetingActivity.MeetingFragment) meeting.getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
        WebView pagina = (WebView) fragment.getView();
        // The session cookie of the library client must also be set in the WebView's CookieManager
        // for the portal domain, so the page opens in the same session.
        assertTrue(TrenkPlusClient.getCookiesHeader().startsWith("TrenkPlusSessione="));
        assertEquals(TrenkPlusClient.getCookiesHeader(), CookieManager.getInstance().getCookie("https://www.worker-portal.example"));

        ShadowActivity.PermissionsRequest permessi = shadowOf(meeting).getLastRequestedPermission();
        int concesso = PackageManager.PERMISSION_GRANTED, negato = PackageManager.PERMISSION_DENIED;
        // Passes only the low 16 bits of the request code, the part the fragment itself chose; the
        // support FragmentActivity keeps fragment routing in the upper bits. With one permission
        // denied, the page must not reload.
        fragment.onRequestPermissionsResult(permessi.requestCode & 0xffff, permessi.requestedPermissions, new int[]{concesso, negato, concesso});
        assertEquals(0, shadowOf(pagina).getReloadInvocations());
        // Delivering the full code to the activity lets it route the result to the fragment. With
        // all three granted, the page reloads exactly once.
        meeting.onRequestPermissionsResult(permessi.requestCode, permessi.requestedPermissions, new int[]{concesso, concesso, concesso});
        assertEquals(1, shadowOf(pagina).getReloadInvocations());

        // While the meeting page is open, audio runs in call mode. Destroying the activity must
        // restore normal mode with the speaker off.
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        controller.pause().stop().destroy();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void ilDettaglioLasciatoMentreCaricaRiprendeAlRitorno() throws Exception {
        tocca(meeting("giulia.bianchi", "Turno#7"), "Presentazione di Officine Meccaniche Brianza");
        // Starts the detail screen and stops it at once, while its data is still loading. attendi
        // lets the load finish in the background before restart and resume.
        ActivityController<MeetingDettaglioActivity> controller = Robolectric.buildActivity(MeetingDettaglioActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        controller.pause().stop();
        attendi();
        controller.restart().resume();
        attendi();

        List<String> schermata = testi(controller.get());
        assertTrue(schermata.containsAll(Arrays.asList("Partecipa al meeting", "Conti Marco", "Bianchi Giulia")));
        // A single "Conti Marco" shows the participants were not added a second time on return.
        assertEquals(1, Collections.frequency(schermata, "Conti Marco"));
    }

    @Test
    public void laFilialeArrivataConLoSchermoInSecondoPianoSiSceglieAlRitornoETornaConLaRisposta() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        // For this user the first screen shows the notification icon. Accepting the "Richiesta di
        // colloquio" notification opens the branch list.
        Activity notifiche = avviaApp();
        tocca(notifiche.findViewById(R.id.cartIconImageView));
        tocca((ListView) notifiche.findViewById(android.R.id.list), "Richiesta di colloquio");
        Activity dettaglio = segui(notifiche);
        tocca(dettaglio.findViewById(R.id.button_notifica_accetta));
        ActivityController<MeetingFilialeListActivity> controller = Robolectric.buildActivity(MeetingFilialeListActivity.class, shadowOf(dettaglio).getNextStartedActivity()).setup();
        Activity filiale = controller.get();

        // Asks for the branches, then saves state and stops the screen. The first attendi lets the
        // branches arrive while the screen is stopped; the choice dialog must appear after the
        // return.
        filiale.findViewById(R.id.meeting_settings_filiali).performClick();
        controller.pause().saveInstanceState(new Bundle()).stop();
        attendi();
        controller.restart().resume();
        attendi();
        tocca((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), "Lecco (LC)");
        tocca(filiale.findViewById(R.id.meeting_send_response));

        Intent risposta = shadowOf(filiale).getResultIntent();
        // Both extras default to 0, so a missing extra fails. The expected values are 1 for the
        // response and 15 as the id of the chosen Lecco branch.
        assertEquals(1, risposta.getIntExtra(MeetingFilialeListActivity.ARG_RESP_FILALE_MEETING, 0));
        assertEquals(15, risposta.getIntExtra(MeetingFilialeListActivity.ARG_ID_FILALE_MEETING, 0));
    }

    @Test
    public void unErroreDIscrizioneArrivaAChiSiIscriveAncheDopoLeFiliali() throws Exception {
        utenteSalvato("sara.neri", "Sede2025!");
        avviaApp();
        final List<TWRispostaBaseModel> filiali = new ArrayList<>(), iscrizioni = new ArrayList<>();
        // Uses one view model for two calls in a row. Each callback must fire exactly once, and
        // the enrollment error must reach its own callback even after the branch call.
        MeetingViewModel viewModel = new MeetingViewModel(null);
        viewModel.getFilialiAbilitate(new ViewModelCallbacks<TWRispostaFilialiModel>() {
            @Override
            public void onResponse(TWRispostaFilialiModel response) {
                filiali.add(response);
            }
        });
        attendi();
        TWRichiestaFormazioneCorsoIscrizioneModel iscrizione = new TWRichiestaFormazioneCorsoIscrizioneModel();
        // The server answers survey 701 for sara.neri with an already-enrolled error, whose
        // description is checked below.
        iscrizione.IdSurvey = 701;
        viewModel.iscrizioneCorso(iscrizione, new ViewModelCallbacks<TWRispostaSurveyFormazioneIscrizioneCorsoModel>() {
            @Override
            public void onResponse(TWRispostaSurveyFormazioneIscrizioneCorsoModel response) {
                iscrizioni.add(response);
            }
        });
        attendi();

        assertEquals(1, filiali.size());
        assertEquals(1, iscrizioni.size());
        assertEquals("Sei già iscritto a questo corso", iscrizioni.get(0).descrizione);
    }
}
