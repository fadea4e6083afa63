/*
 * Answer listing TWCandidaturaModel rows in Candidature. A copied base answer brings only errore
 * and descrizione, so Candidature stays null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWCandidaturaModel;

import java.util.List;

public class TWRispostaCandidatureDipendenteModel extends TWRispostaBaseModel {
    public List<TWCandidaturaModel> Candidature;

    public TWRispostaCandidatureDipendenteModel() {
    }

    public TWRispostaCandidatureDipendenteModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
