/*
 * Login answer with agent ids and name, TipoAgente, the OTP and security card state codes, PinEnc,
 * the server time and a custom layout. A copied base answer leaves all of these at their defaults.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.CustomLayoutModel;

import java.util.Date;

public class TWRispostaLoginModel extends TWRispostaBaseModel {
    public int IdAgente;
    public String IdAgenteString;
    public String IDRegistrazione;
    public String CognomeNome;
    public int TipoAgente;
    public int OTPStato;
    public String PinEnc;
    public int StatoSecurityCard;
    public Date ServerDateTime;
    public CustomLayoutModel CustomLayout;

    public TWRispostaLoginModel() {
    }

    public TWRispostaLoginModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
