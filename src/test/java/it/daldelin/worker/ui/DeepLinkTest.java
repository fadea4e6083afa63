package it.daldelin.worker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.daldelin.worker.AppTest;
import it.daldelin.worker.ui.announces.AnnunciDettaglioActivity;

/**
 * Links from outside (trk:// and the worker portal's http pages) reach the app through the
 * launcher's intent filters, as the system resolves them.
 */
public class DeepLinkTest extends AppTest {

    private static Activity apri(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(HomeActivity.class.getName(), info.activityInfo.name);
        Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        attendi();
        return home;
    }

    @Test
    public void linkAppAlDettaglioDiUnAnnuncio() throws Exception {
        utenteSalvato(null, null);
        AnnunciDettaglioActivity annuncio = segui(apri("trk://annunci/dettaglio/503"));
        assertTrue(testi(annuncio).contains("Cuoco"));
    }

    @Test
    public void linkWebAlDettaglioDiUnAnnuncio() throws Exception {
        utenteSalvato(null, null);
        AnnunciDettaglioActivity annuncio = segui(apri("http://www.worker-portal.example/RicercaLavoro/Annuncio/505/Saldatore-a-filo"));
        assertTrue(testi(annuncio).contains("Saldatore a filo"));
    }

    @Test
    public void linkWebAUnaSezione() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity home = apri("http://www.worker-portal.example/Company/Assignments");
        assertTrue(testi(home).contains("Richieste"));
        assertTrue(testi(home).contains("Elenco"));
    }
}
