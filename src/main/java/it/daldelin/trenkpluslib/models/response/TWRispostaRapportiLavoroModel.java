/*
 * Answer for the list of work relations: Dati groups contrattoDipendente and Periodi. Dati starts
 * as an empty object, so an error answer made by the copy constructor still has it, though both
 * lists in it stay null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoPeriodoModel;
import it.daldelin.trenkpluslib.models.entity.TWContrattoTipologiaModel;

import java.io.Serializable;
import java.util.List;

public class TWRispostaRapportiLavoroModel extends TWRispostaBaseModel {
    /**
     * Never null: an error answer keeps the empty Dati set here.
     */
    public Dati Dati = new Dati();

    public static class Dati implements Serializable {
        public List<TWContrattoTipologiaModel> contrattoDipendente;
        public List<TWContrattoPeriodoModel> Periodi;
    }

    public TWRispostaRapportiLavoroModel() {
    }

    public TWRispostaRapportiLavoroModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
