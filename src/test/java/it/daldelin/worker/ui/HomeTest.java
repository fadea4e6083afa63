package it.daldelin.worker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;

import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.intro.IntroActivity;
import it.daldelin.worker.ui.util.DataManager;

import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTest {

    @Test
    public void primoAvvioMostraIntroPoiDashboardSenzaAccesso() throws Exception {
        Activity home = avviaApp();
        IntroActivity intro = segui(home);
        for (int i = 0; i < 4; i++) {
            tocca(intro.findViewById(R.id.button_intro_next));
        }
        tocca(intro.findViewById(R.id.button_intro_finish));
        assertTrue(intro.isFinishing());
        assertTrue(DataManager.get(app()).getSettingIntroShown());

        assertEquals(Arrays.asList("Accedi", "Registrati", "QR code", "Annunci"), testi(home.findViewById(R.id.grid_dashboard)));
        List<String> schermata = testi(home);
        assertTrue(schermata.contains("Corsi di sicurezza gratuiti a gennaio"));
        assertFalse(schermata.contains("Un annuncio adatto a te: magazziniere a Monza"));
    }

    @Test
    public void credenzialiSalvateMostranoDashboardDellUtente() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity home = avviaApp();

        GridView griglia = (GridView) home.findViewById(R.id.grid_dashboard);
        assertEquals(Arrays.asList("Meeting", "Documenti da firmare", "Annunci", "Incarichi", "3", "QR code", "Attiva token"), testi(griglia));
        assertTrue(testi(home).contains("Un annuncio adatto a te: magazziniere a Monza"));
    }
}
