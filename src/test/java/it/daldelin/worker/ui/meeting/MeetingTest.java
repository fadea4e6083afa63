package it.daldelin.worker.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.daldelin.server.MeetingRoutes;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.MeetingActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MeetingTest extends AppTest {

    private HomeActivity home;

    private ListView meeting(String utente, String password) throws Exception {
        utenteSalvato(utente, password);
        HomeActivity dashboard = (HomeActivity) avviaApp();
        tocca((GridView) dashboard.findViewById(R.id.grid_dashboard), "Meeting");
        home = segui(dashboard);
        return (ListView) home.findViewById(android.R.id.list);
    }

    private View riga(ListView lista, String titolo) {
        for (int i = 0; i < lista.getChildCount(); i++)
            if (testi(lista.getChildAt(i)).contains(titolo))
                return lista.getChildAt(i);
        throw new AssertionError(titolo);
    }

    @Test
    public void listaDeiMeetingInProgrammaConQuelloImminenteSegnato() throws Exception {
        for (MeetingRoutes.Meeting meeting : server.store.lista("meeting", MeetingRoutes.Meeting.class))
            if (meeting.IdAgenteMeeting == 301)
                meeting.DataInizio = new Date(System.currentTimeMillis() + 20 * 60 * 1000);
        ListView lista = meeting("mario.rossi", "Lavoro2024!");

        List<String> righe = testi(lista);
        assertEquals(Arrays.asList("Colloquio video con la filiale di Monza", "Presentazione di Officine Meccaniche Brianza", "02/03/2028 15:00"),
                Arrays.asList(righe.get(0), righe.get(2), righe.get(3)));
        assertEquals(4, righe.size());
        assertEquals(View.VISIBLE, riga(lista, "Colloquio video con la filiale di Monza").findViewById(R.id.icon_unread).getVisibility());
        assertEquals(View.GONE, riga(lista, "Presentazione di Officine Meccaniche Brianza").findViewById(R.id.icon_unread).getVisibility());
    }

    @Test
    public void senzaMeetingInProgrammaLaListaLoDice() throws Exception {
        meeting("luca.verdi", "Referente1");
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

        WebView pagina = (WebView) meeting.getSupportFragmentManager().findFragmentById(R.id.item_detail_container).getView();
        assertEquals("https://www.worker-portal.example/MM/Meeting/MobileMeeting/mtg301", shadowOf(pagina).getLastLoadedUrl());
        assertFalse(meeting.isFinishing());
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
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            attendi();
            assertTrue(link, testi(home).containsAll(Arrays.asList("Meeting", "Colloquio video con la filiale di Monza")));
        }
    }
}
