/*
 * Each test opens a link with apri, which requires the package manager to resolve the ACTION_VIEW
 * intent to HomeActivity and then builds HomeActivity with that very intent. Detail links make the
 * home start a further activity, which segui returns; section, feed and archive links stay on the
 * home screen. utenteSalvato decides whether the link is followed logged in or out.
 */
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
import it.daldelin.worker.ui.mobiletoken.MobileTokenPasswordActivity;
import it.daldelin.worker.ui.util.DataManager;

/**
 * Links from outside (trk:// and the worker portal's http pages) reach the app through the
 * launcher's intent filters, as the system resolves them.
 */
public class DeepLinkTest extends AppTest {

    private static Activity apri(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // With flags 0 the answer comes from the manifest's intent filters; a scheme or path they
        // don't cover yields null, and the next line throws.
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        assertEquals(HomeActivity.class.getName(), info.activityInfo.name);
        // setup() runs the full create-start-resume sequence, so the home handles the link's data
        // as on a real launch.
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
        // The web form of the same link carries the offer id after /Annuncio/ and is followed by a
        // text segment; it opens offer 505 logged out.
        AnnunciDettaglioActivity annuncio = segui(apri("http://www.worker-portal.example/RicercaLavoro/Annuncio/505/Saldatore-a-filo"));
        assertTrue(testi(annuncio).contains("Saldatore a filo"));
    }

    @Test
    public void linkWebAUnaSezione() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        // A section link keeps the user on the home screen, showing the assignments section with
        // its "Richieste" and "Elenco" texts.
        Activity home = apri("http://www.worker-portal.example/Company/Assignments");
        assertTrue(testi(home).contains("Richieste"));
        assertTrue(testi(home).contains("Elenco"));
    }

    @Test
    public void linkAppAlDettaglioDiUnaNotifica() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity notifica = segui(apri("trk://notifiche/dettaglio/302"));
        assertTrue(testi(notifica).contains("Selezione annuncio"));
    }

    @Test
    public void linkAppAUnaNewsApreIlFeed() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        // A news link opens no detail; the home shows the feed list containing that news item.
        Activity home = apri("trk://news/dettaglio/74");
        assertTrue(testi(home.findViewById(android.R.id.list)).contains("Un annuncio adatto a te: magazziniere a Monza"));
    }

    @Test
    public void linkWebAllArchivioDeiDocumenti() throws Exception {
        utenteSalvato("giulia.bianchi", "Turno#7");
        Activity home = apri("http://www.worker-portal.example/Documents/Archive");
        assertTrue(testi(home).contains("Buste paga"));
    }

    @Test
    public void linkAppAlMobileTokenSecondoLoStato() throws Exception {
        // Giulia's earlier session stored that her token is to be activated on this phone.
        utenteSalvato("giulia.bianchi", "Turno#7");
        DataManager.get(app()).saveSettingStatoMobileToken(1);
        // With mobile-token state 1 stored, the link leads to the password screen.
        assertTrue(segui(apri("trk://mobiletoken")) instanceof MobileTokenPasswordActivity);
    }
}
