/*
 * Answer for the detail of one work relation, grouped under Dati: DatiGenerali and the lists
 * Proroghe, IntermittenteChiamate and VoucherDettagli. Dati is created with the object, so it is
 * not null right after construction, even when the copy constructor builds an error answer; its
 * four fields start null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWAziendaSasMovimentiGetListByIdCTPModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoDipendenteDettaglioDatiGeneraliModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoDipendenteDettaglioIntermittenteChiamateModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoDipendenteDettaglioProrogheModel;

import java.io.Serializable;
import java.util.List;

public class TWRispostaRapportoLavoroDettaglioModel extends TWRispostaBaseModel {
    /**
     * Never null: an error answer keeps the empty Dati set here.
     */
    public Dati Dati = new Dati();

    /**
     * Serializable because the enclosing answer is, and Java serialization needs the type of every
     * non-transient field to be serializable too.
     */
    public static class Dati implements Serializable {
        public TWContrattoDipendenteDettaglioDatiGeneraliModel DatiGenerali;
        public List<TWContrattoDipendenteDettaglioProrogheModel> Proroghe;
        public List<TWContrattoDipendenteDettaglioIntermittenteChiamateModel> IntermittenteChiamate;
        public List<TWAziendaSasMovimentiGetListByIdCTPModel> VoucherDettagli;
    }

    public TWRispostaRapportoLavoroDettaglioModel() {
    }

    public TWRispostaRapportoLavoroDettaglioModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
