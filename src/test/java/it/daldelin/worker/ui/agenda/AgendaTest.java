package it.daldelin.worker.ui.agenda;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import it.daldelin.server.AgendaRoutes;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.util.NavigationManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AgendaTest extends AppTest {

    /**
     * An event of the user, starting the given number of months from today.
     */
    private void evento(int idAgente, String titolo, int mesi) {
        Calendar giorno = Calendar.getInstance();
        giorno.add(Calendar.MONTH, mesi);
        AgendaRoutes.Evento evento = new AgendaRoutes.Evento();
        evento.IdAgente = idAgente;
        evento.title = titolo;
        evento.DataInizio = new SimpleDateFormat("yyyy-MM-dd'T'10:00:00").format(giorno.getTime());
        server.store.lista("agenda", AgendaRoutes.Evento.class).add(evento);
    }

    /**
     * Only the old dashboard's Impegni box opens the agenda, as here. It asks for the period its
     * calendar shows, six months back to a year ahead: the user's events of that period show, by
     * day; older and later ones (the data's 2016 ones among them) and another user's don't.
     */
    @Test
    public void lagendaMostraGliEventiDelPeriodoDelCalendario() throws Exception {
        evento(1001, "Visita di idoneità", 2);
        evento(1001, "Colloquio di selezione", -3);
        evento(1001, "Vecchio turno", -8);
        evento(1001, "Trasferta a Bergamo", 14);
        evento(1002, "Turno di notte", 1);
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity home = avviaApp();
        NavigationManager.get().navigate(home, AgendaActivity.class);
        Activity agenda = segui(home);

        List<String> eventi = testi(agenda.findViewById(R.id.agenda_calendar_view));
        assertTrue(eventi.containsAll(Arrays.asList("Colloquio di selezione", "Visita di idoneità")));
        assertTrue(eventi.indexOf("Colloquio di selezione") < eventi.indexOf("Visita di idoneità"));
        for (String altro : Arrays.asList("Vecchio turno", "Trasferta a Bergamo", "Turno di notte", "Corso sicurezza"))
            assertFalse(altro, eventi.contains(altro));
    }
}
