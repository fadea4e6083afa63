/*
 * Answer listing ads in Annunci together with TotalCount. From a base answer only errore and
 * descrizione are copied, so Annunci is null and TotalCount is 0.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWAnnunciModel;

import java.util.List;

public class TWRispostaAnnunciModel extends TWRispostaBaseModel {
    public List<TWAnnunciModel> Annunci;
    public int TotalCount;

    public TWRispostaAnnunciModel() {
    }

    public TWRispostaAnnunciModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
