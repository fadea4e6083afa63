/*
 * Answer carrying one TWDocumentoModel in Dati. The copying constructor takes over only errore and
 * descrizione, so Dati stays null on a failure that is handed on.
 */
package it.daldelin.trenkpluslib.models.request;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoModel;

public class TWRispostaDocumentoModel extends TWRispostaBaseModel {
    public TWDocumentoModel Dati;

    public TWRispostaDocumentoModel() {
    }

    public TWRispostaDocumentoModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
