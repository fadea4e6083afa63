/*
 * Answer whose Dati is a single TWWorkflowStarterFirmaModel, not a list; the copy constructor
 * leaves it null and copies only errore and descrizione.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWWorkflowStarterFirmaModel;

public class TWRispostaWorkflowStarterFirmaModel extends TWRispostaBaseModel {
    public TWWorkflowStarterFirmaModel Dati;

    public TWRispostaWorkflowStarterFirmaModel() {
    }

    public TWRispostaWorkflowStarterFirmaModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
