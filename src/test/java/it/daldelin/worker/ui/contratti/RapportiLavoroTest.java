/*
 * Drives the work relationships page of the home drawer against the test server's store. It covers
 * the grouped list and its section index, the filter screen, the detail tabs that depend on the
 * contract type, voucher rows that open a document, and deep links. apriRapporti stores the home
 * activity in the home field, which lista, dettaglio and filtra read, so it must run first. Tests
 * that add contracts, vouchers or calls to the store do so before apriRapporti, so the page loads
 * them. tipologieDaScaricare clears a static list of contract types by reflection so the filter
 * has to fetch them again.
 */
package it.daldelin.worker.ui.contratti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import it.daldelin.server.RapportiLavoroRoutes;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.TWAziendaSasMovimentiGetListByIdCTPModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoDipendenteDettaglioIntermittenteChiamateModel;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.documento.DocumentoActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RapportiLavoroTest extends AppTest {

    /**
     * Set by apriRapporti or by the deep link test; the helpers read whichever activity was last
     * stored.
     */
    private Activity home;

    private void apriRapporti() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        home = avviaApp();
        ((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(R.id.nav_rapporti_lavoro, 0);
        attendi();
    }

    /**
     * The wrapped ListView is returned, so row positions and children include the section header
     * rows.
     */
    private ListView lista() {
        return ((StickyListHeadersListView) home.findViewById(R.id.list)).getWrappedList();
    }

    /**
     * Taps the row with that text and returns the detail activity started from home.
     */
    private Activity dettaglio(String riga) throws Exception {
        tocca(lista(), riga);
        return segui(home);
    }

    /**
     * Opens the filter screen, picks a row in each named selector (null leaves it) and sends it.
     */
    private void filtra(String periodo, String tipologia, boolean azzera) throws Exception {
        // Runs one round of the filter screen: opens it, optionally resets it, picks the values,
        // submits, and checks that the screen finishes itself.
        tocca(home.findViewById(R.id.search_parameters_header));
        Activity filtro = segui(home);
        if (azzera)
            tocca(filtro.findViewById(R.id.reset_search));
        if (periodo != null)
            scegli(filtro.findViewById(R.id.query_param_periodo_button), periodo);
        if (tipologia != null)
            scegli(filtro.findViewById(R.id.query_param_tipologia_button), tipologia);
        tocca(filtro.findViewById(R.id.rapportilavoro_submit));
        assertTrue(filtro.isFinishing());
        // getNextStartedActivityForResult consumes the intent, so the next filtra finds the one
        // its own tap started.
        restituisci(home, filtro, shadowOf(home).getNextStartedActivityForResult().intent);
    }

    /**
     * The row is looked for in the latest shown dialog, so the selector tap must have opened its
     * list dialog by then.
     */
    private static void scegli(View pulsante, String voce) {
        tocca(pulsante);
        tocca((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), voce);
    }

    @Test
    public void elencoDeiRapportiRaggruppatoPerTipologia() throws Exception {
        apriRapporti();

        // Each type header is followed by role, company and period; the open-ended contract shows
        // only its start date.
        assertEquals(Arrays.asList("Rapporti di lavoro", "Filtra i rapporti di lavoro",
                "Tempo determinato", "Magazziniere", "Logistica Brianza S.p.A.", "dal 01/03/2023 al 30/06/2024",
                "Lavoro intermittente", "Cameriere di sala", "Ristorante Al Lago S.r.l.", "dal 01/05/2024",
                "Prestazione occasionale", "Giardiniere", "Cooperativa Verde Lario", "dal 01/09/2022 al 31/12/2022",
                "Tempo indeterminato", "Operatore di linea", "Tecnoplast Monza S.r.l.", "dal 13/01/2025"), testi(home));
    }

    @Test
    public void indiceDelleSezioniDiUnElencoLungo() throws Exception {
        // Thirteen more calls of the same kind: the third section starts past the sixteenth row.
        List<RapportiLavoroRoutes.Rapporto> rapporti = server.store.lista("rapportilavoro", RapportiLavoroRoutes.Rapporto.class);
        for (int i = 0; i < 13; i++) {
            // Each copy is a deep copy made by a gson round trip, so giving it its own id from 900
            // to 912 leaves the original unchanged.
            RapportiLavoroRoutes.Rapporto copia = TrenkPlusClient.gson.fromJson(TrenkPlusClient.gson.toJson(rapporti.get(1)), RapportiLavoroRoutes.Rapporto.class);
            copia.IdContrattoDipendente = 900 + i;
            rapporti.add(copia);
        }
        apriRapporti();
        SectionIndexer indice = (SectionIndexer) ((StickyListHeadersListView) home.findViewById(R.id.list)).getAdapter();
        // Thirteen added rows and four originals make 17 contracts, plus one header row for each
        // of the first two sections, filling positions 0 to 16. The third header is therefore at
        // 17 and its first contract at 18.
        assertEquals(17, indice.getPositionForSection(2));
        assertEquals("Prestazione occasionale", indice.getSections()[indice.getSectionForPosition(18)]);
    }

    @Test
    public void filtroPerPeriodoETipologia() throws Exception {
        apriRapporti();

        // Only the two contracts whose periods touch 2024 remain, and the header shows the chosen
        // period.
        filtra("Anno 2024", null, false);
        List<String> schermata = testi(home);
        assertTrue(schermata.containsAll(Arrays.asList("2 rapporti trovati", "Anno 2024", "Magazziniere", "Cameriere di sala")));
        assertFalse(schermata.contains("Operatore di linea"));

        // The dialog opens on the period chosen before; a type that the user has never had
        // leaves nothing.
        filtra(null, "Apprendistato", false);
        schermata = testi(home);
        assertTrue(schermata.containsAll(Arrays.asList("Nessun rapporto trovato", "Apprendistato - Anno 2024", "Non ci sono rapporti di lavoro")));
        assertFalse(schermata.contains("Magazziniere"));

        // The reset comes before the picks, so the period kept from the earlier round does not
        // carry over.
        filtra("Anno 2022", "Prestazione occasionale", true);
        assertTrue(testi(home).containsAll(Arrays.asList("1 rapporti trovati", "Prestazione occasionale - Anno 2022", "Giardiniere")));

        // Resetting with nothing picked brings back the default header and the full list with no
        // count line.
        filtra(null, null, true);
        schermata = testi(home);
        assertTrue(schermata.containsAll(Arrays.asList("Filtra i rapporti di lavoro", "Magazziniere", "Giardiniere", "Operatore di linea")));
        assertFalse(schermata.contains("4 rapporti trovati"));
    }

    @Test
    public void dettaglioConLeSchedeDellaTipologia() throws Exception {
        apriRapporti();

        Activity proroghe = dettaglio("Magazziniere");
        // The tab next to Dettaglio depends on the contract type: Proroghe here, then Chiamate,
        // Voucher, and none for the last contract.
        assertEquals(Arrays.asList("Dettaglio", "Proroghe"), testi(proroghe.findViewById(R.id.tabs_base)));
        List<String> schermata = testi(proroghe);
        assertTrue(schermata.containsAll(Arrays.asList("Numero contratto", "2023/118", "Livello", "5° livello", "Timbra",
                "Fino al 31/12/2023", "Motivo: Picco di fine anno", "Fino al 30/06/2024", "Motivo: Inventario")));

        Activity chiamate = dettaglio("Cameriere di sala");
        assertEquals(Arrays.asList("Dettaglio", "Chiamate"), testi(chiamate.findViewById(R.id.tabs_base)));
        schermata = testi(chiamate);
        assertTrue(schermata.containsAll(Arrays.asList("CCNL Turismo e pubblici esercizi", "Lungolago 3, Como",
                "Dal 15/06/2024 al 16/06/2024 (Ore: 16.0)", "Luogo: Sala banchetti", "Matrimonio", "Dal 10/08/2024 al 10/08/2024", "Ore: 6.5")));
        // Intermittent contracts show no contract number, and this one has no clocking.
        assertFalse(schermata.contains("2024/077"));
        assertFalse(schermata.contains("Timbra"));

        Activity voucher = dettaglio("Giardiniere");
        assertEquals(Arrays.asList("Dettaglio", "Voucher"), testi(voucher.findViewById(R.id.tabs_base)));
        assertTrue(testi(voucher).containsAll(Arrays.asList("Via Valassina 8, Erba", "Data fine", "31/12/2022",
                "Assegnati 10", "Liquidati 4", "Azienda: Cooperativa Verde Lario", "Data: 05/10/2022 11:00")));

        Activity generico = dettaglio("Operatore di linea");
        assertEquals(Arrays.asList("Dettaglio"), testi(generico.findViewById(R.id.tabs_base)));
        schermata = testi(generico);
        assertTrue(schermata.containsAll(Arrays.asList("Voce INAIL", "2190 - Lavorazione materie plastiche", "Viale Lombardia 120, Monza",
                "Tipo di contratto", "Somministrazione a tempo indeterminato", "Timbra")));
        assertFalse(schermata.contains("Numero contratto"));
    }

    @Test
    public void voucherConWorkflowApreIlDocumento() throws Exception {
        apriRapporti();
        Activity voucher = dettaglio("Giardiniere");
        ((android.support.v4.view.ViewPager) voucher.findViewById(R.id.pager_base)).setCurrentItem(1);
        attendi();
        ListView movimenti = (ListView) voucher.findViewById(android.R.id.list);

        tocca(movimenti, "Assegnati 10");
        // The Assegnati row starts nothing, while the Liquidati row starts an activity whose
        // detail extra carries that movement with its workflow id.
        assertNull(shadowOf(voucher).peekNextStartedActivity());

        tocca(movimenti, "Liquidati 4");
        Intent intent = shadowOf(voucher).peekNextStartedActivity();
        assertEquals("wfv7701", ((TWAziendaSasMovimentiGetListByIdCTPModel) intent.getSerializableExtra("detail")).IdWFVoucherDipEnc);
        DocumentoActivity documento = segui(voucher);
        assertTrue(testi(documento).contains("Documento"));
    }

    /**
     * Finds a contract of the store by IdContrattoDipendente and fails the test with
     * AssertionError when none has it; tests edit the result before the app starts.
     */
    private RapportiLavoroRoutes.Rapporto rapporto(int id) {
        for (RapportiLavoroRoutes.Rapporto r : server.store.lista("rapportilavoro", RapportiLavoroRoutes.Rapporto.class))
            if (r.IdContrattoDipendente == id)
                return r;
        throw new AssertionError();
    }

    @Test
    public void unVoucherInFondoAUnaListaLungaApreIlDocumento() throws Exception {
        // Forty movements are appended to contract 503: 1 to 39 are Assegnati with no workflow id,
        // and only the 40th is Liquidati with wfv7740.
        for (int i = 1; i <= 40; i++) {
            TWAziendaSasMovimentiGetListByIdCTPModel movimento = new TWAziendaSasMovimentiGetListByIdCTPModel();
            movimento.TipoMovimento = i < 40 ? "Assegnati" : "Liquidati";
            movimento.QTA = i;
            movimento.DateINS = new Date();
            movimento.IdWFVoucherDipEnc = i < 40 ? null : "wfv7740";
            rapporto(503).VoucherDettagli.add(movimento);
        }
        apriRapporti();
        Activity voucher = dettaglio("Giardiniere");
        ((android.support.v4.view.ViewPager) voucher.findViewById(R.id.pager_base)).setCurrentItem(1);
        attendi();
        ListView movimenti = (ListView) voucher.findViewById(android.R.id.list);
        // With the two earlier movements plus the 40 added, position 41 is the last row, so the
        // tapped row is one bound while scrolling and must still carry its own model.
        movimenti.setSelection(41);
        attendi();

        tocca(movimenti, "Liquidati 40");
        Intent intent = shadowOf(voucher).peekNextStartedActivity();
        assertEquals("wfv7740", ((TWAziendaSasMovimentiGetListByIdCTPModel) intent.getSerializableExtra("detail")).IdWFVoucherDipEnc);
    }

    @Test
    public void scorrendoLeChiamateUnaNotaNonPassaAUnAltraChiamata() throws Exception {
        // Each of the 30 calls is inserted at index 0, so they come in reverse order (30 hours
        // first) ahead of the original calls. Calls 22 to 30 have a note, so the first nine rows
        // show it.
        for (int i = 1; i <= 30; i++) {
            TWContrattoDipendenteDettaglioIntermittenteChiamateModel chiamata = new TWContrattoDipendenteDettaglioIntermittenteChiamateModel();
            chiamata.DataDa = chiamata.DataA = new Date();
            chiamata.TotaleOre = i;
            chiamata.Note = i > 21 ? "Turno di riserva" : null;
            rapporto(502).IntermittenteChiamate.add(0, chiamata);
        }
        apriRapporti();
        Activity chiamate = dettaglio("Cameriere di sala");
        ((android.support.v4.view.ViewPager) chiamate.findViewById(R.id.pager_base)).setCurrentItem(1);
        attendi();
        ListView lista = (ListView) chiamate.findViewById(android.R.id.list);
        assertTrue(testi(lista).contains("Turno di riserva"));
        // Sixty scrolls of 100 pixels reach the original calls at the bottom, binding rows into
        // views that earlier showed a note.
        for (int i = 0; i < 60; i++) {
            lista.scrollListBy(100);
            attendi();
        }
        assertTrue(testi(lista).contains("Matrimonio"));
        // A call without a note keeps none from the view it reuses, while Matrimonio's own note
        // still shows.
        assertFalse(testi(lista).contains("Turno di riserva"));
    }

    @Test
    public void unLinkApreIlDettaglioDiUnRapporto() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        // The custom scheme link and the web address both carry id 501 and must open the same
        // detail.
        for (String link : Arrays.asList("trk://rapportilavoro/dettaglio/501", "http://www.worker-portal.example/PersonalArea/Jobs/DetailJobs/501")) {
            // home is replaced by an activity built with the ACTION_VIEW intent, so segui follows
            // what this one starts.
            home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            attendi();
            Activity dettaglio = segui(home);
            assertEquals(Arrays.asList("Dettaglio"), testi(dettaglio.findViewById(R.id.tabs_base)));
            assertTrue(testi(dettaglio).containsAll(Arrays.asList("Logistica Brianza S.p.A.", "Magazziniere")));
        }
    }

    /**
     * As on a fresh start, the contract types are still to be fetched: the screen keeps them once
     * it has them.
     */
    private static void tipologieDaScaricare() throws Exception {
        // TYPES is static, so setting it to null reaches every later instance in the process;
        // setAccessible lets the test write it whatever its access.
        Field tipologie = RapportiLavoroSearchDialogFragment.class.getDeclaredField("TYPES");
        tipologie.setAccessible(true);
        tipologie.set(null, null);
    }

    /**
     * Counts only the dialogs still showing among all those shown so far.
     */
    private static int dialoghiAperti() {
        int aperti = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                aperti++;
        return aperti;
    }

    @Test
    public void leTipologieScaricateAlPrimoToccoApronoUnSoloElenco() throws Exception {
        tipologieDaScaricare();
        apriRapporti();
        tocca(home.findViewById(R.id.search_parameters_header));
        Activity filtro = segui(home);
        // Types are not yet fetched, so this tap must lead to the type list only once, without a
        // second list left open after the pick.
        scegli(filtro.findViewById(R.id.query_param_tipologia_button), "Apprendistato");
        assertEquals(0, dialoghiAperti());
        assertEquals("Apprendistato", ((android.widget.Button) filtro.findViewById(R.id.query_param_tipologia_button)).getText().toString());
    }

    @Test
    public void lasciatoIlFiltroPrimaDelleTipologieNonLeApreEAlRitornoSi() throws Exception {
        tipologieDaScaricare();
        apriRapporti();
        tocca(home.findViewById(R.id.search_parameters_header));
        // Built by hand so the test can pause and stop the filter while the types are still being
        // fetched.
        ActivityController<?> filtro = Robolectric.buildActivity(RapportiLavoroSearchDialog.class, shadowOf(home).getNextStartedActivity()).setup();
        View tipologia = filtro.get().findViewById(R.id.query_param_tipologia_button);
        tipologia.performClick();
        filtro.pause().stop();
        attendi();
        // The types arrive while the filter is stopped, and no list opens then.
        assertEquals(0, dialoghiAperti());

        filtro.restart().resume();
        tocca(tipologia);
        // Back in front, a single tap opens exactly one list, and it holds the fetched types.
        assertEquals(1, dialoghiAperti());
        assertTrue(dialogo().contains("Apprendistato"));
    }
}
