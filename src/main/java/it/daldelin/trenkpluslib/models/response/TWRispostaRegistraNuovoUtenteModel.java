/*
 * Answer to registering a new user: the created AccountUtente and the ValidationResults list. When
 * the copy constructor builds it from a base answer, both fields stay null, so test isOk before
 * reading them.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWAccountUtenteModel;
import it.daldelin.trenkpluslib.models.entity.TWValidationResultModel;

import java.util.List;

public class TWRispostaRegistraNuovoUtenteModel extends TWRispostaBaseModel {
    public TWAccountUtenteModel AccountUtente;
    public List<TWValidationResultModel> ValidationResults;

    public TWRispostaRegistraNuovoUtenteModel() {
    }

    public TWRispostaRegistraNuovoUtenteModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
