/*
 * Answer to an application that returns the IDSurveyAgente to fill in, from which getSurveyUrl
 * builds the web address.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

public class TWRispostaAnnuncioCandidaturaModel extends TWRispostaBaseModel {
    public int IDSurveyAgente;

    public TWRispostaAnnuncioCandidaturaModel() {
    }

    public TWRispostaAnnuncioCandidaturaModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }

    /**
     * The survey page of the web portal for IDSurveyAgente.
     */
    public String getSurveyUrl() {
        // For example, IDSurveyAgente 42 gives getServerMeetingUrl() followed by
        // /Survey/Compila/42?isNativeApp=true; a copied error leaves 0 in that place.
        return TrenkPlusClient.getServerMeetingUrl() + "/Survey/Compila/" + IDSurveyAgente + "?isNativeApp=true";
    }
}
