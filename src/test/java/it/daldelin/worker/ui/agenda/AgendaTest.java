package it.daldelin.worker.ui.agenda;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.NavigationManager;

import java.util.Arrays;
import java.util.List;

public class AgendaTest extends AppTest {

    /**
     * Only the old dashboard's Impegni box opens the agenda, as here. The code asks for 2016: the
     * user's events of that year show, by day; those of 2015, 2017 and another user's don't.
     */
    @Test
    public void lagendaMostraGliEventiDel2016() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity home = avviaApp();
        NavigationManager.get().navigate(home, AgendaActivity.class);
        Activity agenda = segui(home);

        List<String> eventi = testi(agenda.findViewById(R.id.agenda_calendar_view));
        assertTrue(eventi.containsAll(Arrays.asList("Colloquio in filiale", "Visita medica", "Corso sicurezza")));
        assertFalse(eventi.contains("Inizio contratto"));
        assertFalse(eventi.contains("Rinnovo contratto"));
        assertFalse(eventi.contains("Turno straordinario"));
        assertTrue(eventi.indexOf("Colloquio in filiale") < eventi.indexOf("Visita medica"));
    }
}
