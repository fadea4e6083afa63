/*
 * Answer listing the user's notifications in Notifiche; when the copy constructor builds it from a
 * base answer, Notifiche stays null, so check isOk first.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWNotificaModel;

import java.util.List;

public class TWRispostaNotificheModel extends TWRispostaBaseModel {
    public List<TWNotificaModel> Notifiche;

    public TWRispostaNotificheModel() {
    }

    public TWRispostaNotificheModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
