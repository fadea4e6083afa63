/*
 * Answer listing archive documents in Dati. When it is built from another answer, only errore and
 * descrizione carry over.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWArchivioDocumentoModel;

import java.util.List;

public class TWRispostaArchivioDocumentiModel extends TWRispostaBaseModel {
    public List<TWArchivioDocumentoModel> Dati;

    public TWRispostaArchivioDocumentiModel() {
    }

    public TWRispostaArchivioDocumentiModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
