/*
 * Answer listing meetings as TWMeetingSettingModel in Dati. Built from a base answer, it keeps
 * only errore and descrizione and leaves Dati null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWMeetingSettingModel;

import java.util.List;

public class TWRispostaMeetingSettingListaModel extends TWRispostaBaseModel {
    public List<TWMeetingSettingModel> Dati;

    public TWRispostaMeetingSettingListaModel() {
    }

    public TWRispostaMeetingSettingListaModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
