package it.daldelin.server;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWAziendaSasMovimentiGetListByIdCTPModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoDipendenteDettaglioDatiGeneraliModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoDipendenteDettaglioIntermittenteChiamateModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoDipendenteDettaglioProrogheModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoPeriodoModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoTipologiaModel;
import it.daldelin.trenkpluslib.models.entity.TWTipologiaContrattualeItemModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRapportiLavoroModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRapportoLavoroDettaglioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaTimbraCartellinoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportiLavoroModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportoLavoroDettaglioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaTipologieContrattualiItemModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * The users' employment contracts (data/rapportilavoro.json, types in
 * data/tipologiecontrattuali.json) and their clockings (the "timbrature" list). The periods of
 * the filter are the years the user's contracts cover: IdPeriodo is the year.
 */
public class RapportiLavoroRoutes {
    public static final int ERRORE_FILTRO = 170;
    public static final int ERRORE_RAPPORTO_NON_TROVATO = 171;
    public static final int ERRORE_TIMBRATURA = 172;

    /**
     * A contract as the list shows it, with its detail.
     */
    public static class Rapporto extends TWContrattoTipologiaModel {
        public TWContrattoDipendenteDettaglioDatiGeneraliModel DatiGenerali;
        public List<TWContrattoDipendenteDettaglioProrogheModel> Proroghe;
        public List<TWContrattoDipendenteDettaglioIntermittenteChiamateModel> IntermittenteChiamate;
        public List<TWAziendaSasMovimentiGetListByIdCTPModel> VoucherDettagli;
    }

    /**
     * A clocking: Tipo 1 entrata, 2 uscita.
     */
    public static class Timbratura {
        public int IdAgente;
        public int IdAzienda;
        public int IdContrattoDipendente;
        public int IdTotem;
        public int Tipo;
        public String Coordinate;
        public Date Data;
    }

    private final Store store;

    RapportiLavoroRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/RapportiLavoro/GetRapportiLavoro", this::getRapportiLavoro);
        server.route("/RapportiLavoro/GetTipologieContrattuali", this::getTipologieContrattuali);
        server.route("/RapportiLavoro/GetRapportoLavoroDettaglio", this::getRapportoLavoroDettaglio);
        server.route("/Timbratore/DipendenteTimbraCartellino", this::timbraCartellino);
    }

    private List<Rapporto> rapporti(Utente utente) {
        List<Rapporto> rapporti = new ArrayList<>();
        for (Rapporto r : store.lista("rapportilavoro", Rapporto.class))
            if (r.IdAgente == utente.IdAgente)
                rapporti.add(r);
        return rapporti;
    }

    /**
     * No date (the end of a contract still open) counts as this year.
     */
    private static int anno(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data == null ? new Date() : data);
        return c.get(Calendar.YEAR);
    }

    /**
     * A type id above 0 and a period above 0 filter the list; the periods are always all of the
     * user's, newest first.
     */
    private Object getRapportiLavoro(TrenkPlusServer.Chiamata chiamata) {
        TWRichiestaRapportiLavoroModel richiesta = chiamata.corpo(TWRichiestaRapportiLavoroModel.class);
        List<Rapporto> rapporti = rapporti(chiamata.utente());
        TreeSet<Integer> anni = new TreeSet<>();
        for (Rapporto r : rapporti)
            for (int a = anno(r.DataInizio); a <= anno(r.FineRapportoEff); a++)
                anni.add(a);
        if (richiesta.IdPeriodo > 0 && !anni.contains(richiesta.IdPeriodo))
            return TrenkPlusServer.errore(ERRORE_FILTRO, "Periodo non valido");
        if (richiesta.TipologiaContrattuale > 0 && tipologia(richiesta.TipologiaContrattuale) == null)
            return TrenkPlusServer.errore(ERRORE_FILTRO, "Tipologia contrattuale non valida");

        TWRispostaRapportiLavoroModel risposta = new TWRispostaRapportiLavoroModel();
        risposta.Dati.contrattoDipendente = new ArrayList<>();
        for (Rapporto r : rapporti) {
            if ((richiesta.TipologiaContrattuale <= 0 || r.TipologiaContrattuale == richiesta.TipologiaContrattuale)
                    && (richiesta.IdPeriodo <= 0 || (anno(r.DataInizio) <= richiesta.IdPeriodo && richiesta.IdPeriodo <= anno(r.FineRapportoEff))))
                risposta.Dati.contrattoDipendente.add(r);
        }
        risposta.Dati.contrattoDipendente.sort(Comparator.comparing((TWContrattoTipologiaModel r) -> r.DataInizio).reversed());
        risposta.Dati.Periodi = new ArrayList<>();
        for (int a : anni.descendingSet()) {
            TWContrattoPeriodoModel periodo = new TWContrattoPeriodoModel();
            periodo.IdPeriodo = a;
            periodo.Periodo = "Anno " + a;
            risposta.Dati.Periodi.add(periodo);
        }
        return risposta;
    }

    private TWTipologiaContrattualeItemModel tipologia(int id) {
        for (TWTipologiaContrattualeItemModel t : store.lista("tipologiecontrattuali", TWTipologiaContrattualeItemModel.class))
            if (t.Id == id)
                return t;
        return null;
    }

    private Object getTipologieContrattuali(TrenkPlusServer.Chiamata chiamata) {
        chiamata.utente();
        TWRispostaTipologieContrattualiItemModel risposta = new TWRispostaTipologieContrattualiItemModel();
        risposta.Dati = store.lista("tipologiecontrattuali", TWTipologiaContrattualeItemModel.class);
        return risposta;
    }

    /**
     * Only the user's own contracts; the lists come empty rather than null.
     */
    private Object getRapportoLavoroDettaglio(TrenkPlusServer.Chiamata chiamata) {
        int id = chiamata.corpo(TWRichiestaRapportoLavoroDettaglioModel.class).IdContrattoDipendente;
        for (Rapporto r : rapporti(chiamata.utente())) {
            if (r.IdContrattoDipendente == id) {
                TWRispostaRapportoLavoroDettaglioModel risposta = new TWRispostaRapportoLavoroDettaglioModel();
                risposta.Dati.DatiGenerali = r.DatiGenerali;
                risposta.Dati.Proroghe = r.Proroghe != null ? r.Proroghe : new ArrayList<TWContrattoDipendenteDettaglioProrogheModel>();
                risposta.Dati.IntermittenteChiamate = r.IntermittenteChiamate != null ? r.IntermittenteChiamate : new ArrayList<TWContrattoDipendenteDettaglioIntermittenteChiamateModel>();
                risposta.Dati.VoucherDettagli = r.VoucherDettagli != null ? r.VoucherDettagli : new ArrayList<TWAziendaSasMovimentiGetListByIdCTPModel>();
                return risposta;
            }
        }
        return TrenkPlusServer.errore(ERRORE_RAPPORTO_NON_TROVATO, "Rapporto di lavoro non trovato");
    }

    /**
     * Allowed only on a contract of the user with that company that is in progress today and has
     * clocking enabled; entrata and uscita alternate.
     */
    private Object timbraCartellino(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        TWRichiestaTimbraCartellinoModel richiesta = chiamata.corpo(TWRichiestaTimbraCartellinoModel.class);
        if (richiesta.Tipo != 1 && richiesta.Tipo != 2)
            return TrenkPlusServer.errore(ERRORE_TIMBRATURA, "Tipo di timbratura non valido");
        Date oggi = new Date();
        Rapporto rapporto = null;
        for (Rapporto r : rapporti(utente)) {
            if (r.IdAziendaUtilizzatrice == richiesta.IdAzienda && !r.DataInizio.after(oggi)
                    && (r.FineRapportoEff == null || oggi.before(new Date(r.FineRapportoEff.getTime() + 24 * 3600 * 1000L))))
                rapporto = r;
        }
        if (rapporto == null)
            return TrenkPlusServer.errore(ERRORE_TIMBRATURA, "Nessun rapporto di lavoro in corso con questa azienda");
        if (!rapporto.TimbriAbilitati)
            return TrenkPlusServer.errore(ERRORE_TIMBRATURA, "La timbratura non è abilitata per questo rapporto di lavoro");

        List<Timbratura> timbrature = store.lista("timbrature", Timbratura.class);
        int ultimo = 2;
        for (Timbratura t : timbrature)
            if (t.IdAgente == utente.IdAgente && t.IdContrattoDipendente == rapporto.IdContrattoDipendente)
                ultimo = t.Tipo;
        if (richiesta.Tipo == ultimo)
            return TrenkPlusServer.errore(ERRORE_TIMBRATURA, ultimo == 1 ? "Hai già timbrato l'entrata: timbra l'uscita" : "Timbra prima l'entrata");

        Timbratura timbratura = new Timbratura();
        timbratura.IdAgente = utente.IdAgente;
        timbratura.IdAzienda = richiesta.IdAzienda;
        timbratura.IdContrattoDipendente = rapporto.IdContrattoDipendente;
        timbratura.IdTotem = richiesta.IdTotem;
        timbratura.Tipo = richiesta.Tipo;
        timbratura.Coordinate = richiesta.Coordinate;
        timbratura.Data = oggi;
        timbrature.add(timbratura);
        return new TWRispostaBaseModel();
    }
}
