package it.daldelin.server;

import it.daldelin.trenkpluslib.models.entity.CustomLayoutModel;

/**
 * A user of data/utenti.json: the credentials, the mobile number for the SMS and the fields of
 * the login answer.
 */
public class Utente {
    public String Username;
    public String Password;
    public String CodiceFiscale;
    public String Cellulare;
    public int IdAgente;
    public String IdAgenteString;
    public String CognomeNome;
    public int TipoAgente;
    public int OTPStato;
    public String PinEnc;
    public int StatoSecurityCard;
    public CustomLayoutModel CustomLayout;
}
