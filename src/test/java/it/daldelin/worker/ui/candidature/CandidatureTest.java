/*
 * Opens pages of the home screen's navigation drawer and checks the applications pager for each
 * stored user. The active tab is a sticky-header list whose rows carry a status icon, and the
 * second tab lists closed ones. apri fires a drawer item inside home and waits, scheda turns the
 * pager to a page before reading it, and icona and titoli read rows back. One test first edits the
 * server store's applications, so the change is in place before the app loads them.
 */
package it.daldelin.worker.ui.candidature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import it.daldelin.server.AnnunciRoutes;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.LoginActivity;

import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CandidatureTest extends AppTest {

    /**
     * The menu item is performed on home itself, so the page opens in the same activity that apri
     * returns.
     */
    private static Activity apri(Activity home, int pagina) {
        ((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(pagina, 0);
        attendi();
        return home;
    }

    private static ViewPager schede(Activity home) {
        return (ViewPager) home.findViewById(R.id.pager_base);
    }

    /**
     * The page is selected and attendi runs before the child at that same index is taken, so index
     * 1 is read as the closed tab only after the pager has laid it out.
     */
    private static View scheda(Activity home, int indice) {
        schede(home).setCurrentItem(indice);
        attendi();
        return schede(home).getChildAt(indice);
    }

    /**
     * Returns the resource id the shadow recorded for the row's icon drawable, so results compare
     * directly with R.drawable ids.
     */
    private static int icona(View riga) {
        return shadowOf(((ImageView) riga.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void laCandidaturaFattaDallAppAppareTraLeAttiveSpontanee() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        Activity home = apri(avviaApp(), R.id.nav_annunci);
        tocca((ListView) home.findViewById(android.R.id.list), "Magazziniere");
        Activity dettaglio = segui(home);
        tocca(dettaglio.findViewById(R.id.apply));
        tocca(dettaglio.findViewById(R.id.dettaglio_annuncio_banner));
        // The banner shown on the detail after applying opens the applications screen.
        Activity candidature = segui(dettaglio);

        assertTrue(testi(candidature).containsAll(Arrays.asList("Le mie candidature", "Attive", "Chiuse")));
        StickyListHeadersListView attive = (StickyListHeadersListView) scheda(candidature, 0).findViewById(R.id.list);
        // Headers are rows of the wrapped list, so child 1 is Magazziniere and child 3 is
        // Saldatore a filo in the icon checks below.
        assertEquals(Arrays.asList("Candidature Spontanee", "Magazziniere", "Candidature Match", "Saldatore a filo"), titoli(attive));
        assertEquals(R.drawable.job_wait, icona(attive.getWrappedList().getChildAt(1)));
        assertEquals(R.drawable.job_yes, icona(attive.getWrappedList().getChildAt(3)));
        assertEquals(Arrays.asList("Carrellista"), titoli((ListView) scheda(candidature, 1).findViewById(android.R.id.list)));
    }

    /**
     * The titles of the rows (and the headers) of a list, in order.
     */
    private static List<String> titoli(Object lista) {
        List<String> titoli = new java.util.ArrayList<>();
        // A StickyListHeadersListView is unwrapped to its inner ListView so header rows appear in
        // order; any other object than the two list types throws ClassCastException.
        ListView righe = lista instanceof ListView ? (ListView) lista : ((StickyListHeadersListView) lista).getWrappedList();
        // Only children currently laid out are read, and each contributes the first text found in
        // it.
        for (int i = 0; i < righe.getChildCount(); i++)
            titoli.add(testi(righe.getChildAt(i)).get(0));
        return titoli;
    }

    @Test
    public void disconnessoChiedeLAccessoEUnaRigaChiusaApreLAnnuncio() throws Exception {
        // With no stored credentials, opening the applications page starts LoginActivity from
        // home.
        utenteSalvato(null, null);
        Activity home = apri(avviaApp(), R.id.nav_candidature);
        LoginActivity login = segui(home);
        ((EditText) login.findViewById(R.id.login_username)).setText("mario.rossi");
        ((EditText) login.findViewById(R.id.login_password)).setText("Lavoro2024!");
        tocca(login.findViewById(R.id.button_login));
        // The intent is only peeked, so it stays queued while restituisci hands the login result
        // back to home.
        restituisci(home, login, shadowOf(home).peekNextStartedActivityForResult().intent);

        tocca((ListView) scheda(home, 1).findViewById(android.R.id.list), "Carrellista");
        List<String> annuncio = testi(segui(home));
        assertTrue(annuncio.containsAll(Arrays.asList("Carrellista", "Torino (TO)", "Ti sei candidato a questo annuncio")));
        // An applied posting shows the applied notice and no apply button.
        assertFalse(annuncio.contains("Candidati"));
    }

    @Test
    public void ogniUtenteVedeLeSueCandidature() throws Exception {
        utenteSalvato("giulia.bianchi", "Turno#7");
        Activity home = apri(avviaApp(), R.id.nav_candidature);
        StickyListHeadersListView attive = (StickyListHeadersListView) scheda(home, 0).findViewById(R.id.list);
        assertEquals(Arrays.asList("Candidature Match", "Operatore socio sanitario"), titoli(attive));
        assertEquals(R.drawable.job_wait, icona(attive.getWrappedList().getChildAt(1)));
        // This user has nothing in the closed tab.
        assertTrue(testi(scheda(home, 1)).contains("Nessun incarico presente"));
    }

    @Test
    public void unoStatoDelProfiloSenzaIconaLasciaLaRigaSenza() throws Exception {
        // Every application of agent 1002 gets StatoProfilo 3 before the app starts, and the row
        // must then have no drawable at all, which icona could not read.
        for (AnnunciRoutes.Candidatura candidatura : server.store.lista("candidature", AnnunciRoutes.Candidatura.class))
            if (candidatura.IdAgente == 1002)
                candidatura.StatoProfilo = 3;
        utenteSalvato("giulia.bianchi", "Turno#7");
        Activity home = apri(avviaApp(), R.id.nav_candidature);
        StickyListHeadersListView attive = (StickyListHeadersListView) scheda(home, 0).findViewById(R.id.list);
        assertEquals(Arrays.asList("Candidature Match", "Operatore socio sanitario"), titoli(attive));
        assertNull(((ImageView) attive.getWrappedList().getChildAt(1).findViewById(android.R.id.icon)).getDrawable());
    }
}
