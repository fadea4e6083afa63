/*
 * Answer listing documents to sign as TWDocumentoDaFirmareModel in Dati. A copy of a base answer
 * keeps only the status, so Dati is null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoDaFirmareModel;

import java.util.List;

public class TWRispostaDocumentiModel extends TWRispostaBaseModel {
    public List<TWDocumentoDaFirmareModel> Dati;

    public TWRispostaDocumentiModel() {
    }

    public TWRispostaDocumentiModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
