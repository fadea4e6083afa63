package it.daldelin.worker.ui.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.NavigationManager;

import java.util.Arrays;

public class AgendaTest extends AppTest {

    /**
     * Only the old dashboard's Impegni box opens the agenda, as here. The code asks for 2016 and
     * shows its calendar from six months ago to a year ahead of today, so none of those events
     * reaches the screen.
     */
    @Test
    public void lagendaChiedeGliEventiDel2016() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity home = avviaApp();
        NavigationManager.get().navigate(home, AgendaActivity.class);
        Activity agenda = segui(home);

        assertEquals(Arrays.asList("Agenda"), testi(agenda));
        assertTrue(dialogo().isEmpty());
        assertEquals(0, ((ListView) agenda.findViewById(R.id.agenda_calendar_view)).getCount());
    }
}
