/*
 * Checks the work-contract routes on requests the app's screens never build: unknown filters,
 * another user's contract, and clockings that the contract doesn't allow. Each test gets a fresh
 * in-process server from AppTest. invia sends through TrenkPlusClient and runs attendi() so the
 * queued request and its answer are processed before it returns, and the small builders rapporti
 * and timbra fill one request model each. The clocking test also reads the server's store to show
 * that no refused clocking was saved.
 */
package it.daldelin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.daldelin.trenkpluslib.TrenkPlusAPI;
import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.TrenkPlusConnection;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRapportiLavoroModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRapportoLavoroDettaglioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaTimbraCartellinoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportiLavoroModel;

import org.junit.Test;

import it.daldelin.worker.AppTest;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the routes that the app's screens never reach: filters it doesn't offer, other
 * users' contracts, clockings on contracts whose screen has no Timbra button.
 */
public class RapportiLavoroRoutesTest extends AppTest {

    private static TWRispostaBaseModel invia(TrenkPlusConnection connessione) {
        // Answers are collected in a list, and get(0) fails with an index exception if none came
        // back within attendi's rounds.
        final List<TWRispostaBaseModel> risposte = new ArrayList<>();
        new TrenkPlusClient(app(), new TrenkPlusClient.Handler() {
            @Override
            public void onTrenkPlusResponse(TrenkPlusClient.Response response) {
                risposte.add(response.response);
            }
        }).request(connessione);
        attendi();
        return risposte.get(0);
    }

    /**
     * Builds the contracts request from a contract-type filter and a period id and sends it.
     */
    private static TWRispostaBaseModel rapporti(int tipologia, int periodo) {
        TWRichiestaRapportiLavoroModel richiesta = new TWRichiestaRapportiLavoroModel();
        richiesta.TipologiaContrattuale = tipologia;
        richiesta.IdPeriodo = periodo;
        return invia(TrenkPlusAPI.getRapportiLavoro(richiesta));
    }

    /**
     * Builds a clocking request for a company id and a clocking type and sends it.
     */
    private static TWRispostaBaseModel timbra(int idAzienda, int tipo) {
        TWRichiestaTimbraCartellinoModel richiesta = new TWRichiestaTimbraCartellinoModel();
        richiesta.IdAzienda = idAzienda;
        richiesta.Tipo = tipo;
        return invia(TrenkPlusAPI.dipendenteTimbraCartellino(richiesta));
    }

    /**
     * Both the code and the text are checked, because the filter rejections share one code and
     * differ only in their description.
     */
    private static void erroreAtteso(int codice, String descrizione, TWRispostaBaseModel risposta) {
        assertEquals(codice, risposta.errore);
        assertEquals(descrizione, risposta.descrizione);
    }

    @Test
    public void ogniUtenteVedeISuoiRapportiEIFiltriSconosciutiSonoRifiutati() throws Exception {
        // With no login the route refuses as not authenticated.
        assertEquals(TrenkPlusServer.ERRORE_NON_AUTENTICATO, rapporti(0, 0).errore);

        assertTrue(invia(TrenkPlusAPI.login("giulia.bianchi", "Turno#7", "device-g", "0")).isOk());
        // Type -1 with period 0 is accepted and gives exactly one contract, with its label and its
        // first period.
        TWRispostaRapportiLavoroModel giulia = (TWRispostaRapportiLavoroModel) rapporti(-1, 0);
        assertEquals(1, giulia.Dati.contrattoDipendente.size());
        assertEquals("Tornitore", giulia.Dati.contrattoDipendente.get(0).LabelContratto);
        assertEquals("Anno 2027", giulia.Dati.Periodi.get(0).Periodo);
        // An unknown period id and an unknown contract type are each refused with ERRORE_FILTRO.
        erroreAtteso(RapportiLavoroRoutes.ERRORE_FILTRO, "Periodo non valido", rapporti(0, 2022));
        erroreAtteso(RapportiLavoroRoutes.ERRORE_FILTRO, "Tipologia contrattuale non valida", rapporti(9, 0));

        TWRichiestaRapportoLavoroDettaglioModel altrui = new TWRichiestaRapportoLavoroDettaglioModel();
        altrui.IdContrattoDipendente = 504;
        // Contract 504 is not this user's, and the answer is the same as for a contract that does
        // not exist.
        erroreAtteso(RapportiLavoroRoutes.ERRORE_RAPPORTO_NON_TROVATO, "Rapporto di lavoro non trovato",
                invia(TrenkPlusAPI.getRapportoLavoroDettaglio(altrui)));
    }

    @Test
    public void timbratureCheIlRapportoNonConsente() throws Exception {
        assertTrue(invia(TrenkPlusAPI.login("mario.rossi", "Lavoro2024!", "device-m", "0")).isOk());

        // Clocking type 3 is refused before the company is looked at.
        erroreAtteso(RapportiLavoroRoutes.ERRORE_TIMBRATURA, "Tipo di timbratura non valido", timbra(450, 3));
        // Giulia's company, and an intermittent contract without clocking.
        erroreAtteso(RapportiLavoroRoutes.ERRORE_TIMBRATURA, "Nessun rapporto di lavoro in corso con questa azienda", timbra(310, 1));
        erroreAtteso(RapportiLavoroRoutes.ERRORE_TIMBRATURA, "La timbratura non è abilitata per questo rapporto di lavoro", timbra(430, 1));
        // After the three refusals the store holds no clocking.
        assertTrue(server.store.lista("timbrature", RapportiLavoroRoutes.Timbratura.class).isEmpty());
    }
}
