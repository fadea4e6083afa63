package it.daldelin.worker.ui.contratti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import it.daldelin.server.RapportiLavoroRoutes;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.TWAziendaSasMovimentiGetListByIdCTPModel;
import it.daldelin.worker.AppTest;
import it.daldelin.worker.R;
import it.daldelin.worker.ui.documento.DocumentoActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.Arrays;
import java.util.List;

public class RapportiLavoroTest extends AppTest {

    private Activity home;

    private void apriRapporti() throws Exception {
        utenteSalvato("mario.rossi", "Lavoro2024!");
        home = avviaApp();
        ((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(R.id.nav_rapporti_lavoro, 0);
        attendi();
    }

    private ListView lista() {
        return ((StickyListHeadersListView) home.findViewById(R.id.list)).getWrappedList();
    }

    private Activity dettaglio(String riga) throws Exception {
        tocca(lista(), riga);
        return segui(home);
    }

    /**
     * Opens the filter screen, picks a row in each named selector (null leaves it) and sends it.
     */
    private void filtra(String periodo, String tipologia, boolean azzera) throws Exception {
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
        restituisci(home, filtro, shadowOf(home).getNextStartedActivityForResult().intent);
    }

    private static void scegli(View pulsante, String voce) {
        tocca(pulsante);
        tocca((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), voce);
    }

    @Test
    public void elencoDeiRapportiRaggruppatoPerTipologia() throws Exception {
        apriRapporti();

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
            RapportiLavoroRoutes.Rapporto copia = TrenkPlusClient.gson.fromJson(TrenkPlusClient.gson.toJson(rapporti.get(1)), RapportiLavoroRoutes.Rapporto.class);
            copia.IdContrattoDipendente = 900 + i;
            rapporti.add(copia);
        }
        apriRapporti();
        SectionIndexer indice = (SectionIndexer) ((StickyListHeadersListView) home.findViewById(R.id.list)).getAdapter();
        assertEquals(17, indice.getPositionForSection(2));
        assertEquals("Prestazione occasionale", indice.getSections()[indice.getSectionForPosition(18)]);
    }

    @Test
    public void filtroPerPeriodoETipologia() throws Exception {
        apriRapporti();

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

        filtra("Anno 2022", "Prestazione occasionale", true);
        assertTrue(testi(home).containsAll(Arrays.asList("1 rapporti trovati", "Prestazione occasionale - Anno 2022", "Giardiniere")));

        filtra(null, null, true);
        schermata = testi(home);
        assertTrue(schermata.containsAll(Arrays.asList("Filtra i rapporti di lavoro", "Magazziniere", "Giardiniere", "Operatore di linea")));
        assertFalse(schermata.contains("4 rapporti trovati"));
    }

    @Test
    public void dettaglioConLeSchedeDellaTipologia() throws Exception {
        apriRapporti();

        Activity proroghe = dettaglio("Magazziniere");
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
        assertNull(shadowOf(voucher).peekNextStartedActivity());

        tocca(movimenti, "Liquidati 4");
        Intent intent = shadowOf(voucher).peekNextStartedActivity();
        assertEquals("wfv7701", ((TWAziendaSasMovimentiGetListByIdCTPModel) intent.getSerializableExtra("detail")).IdWFVoucherDipEnc);
        DocumentoActivity documento = segui(voucher);
        assertTrue(testi(documento).contains("Documento"));
    }
}
