/*
 * Serializable public-field record of one signature slot: who signs, when, its state codes and
 * flags, plus the list of allowed signers. Values are stored as given; nothing here derives flags
 * from dates.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TWDocumentoFirmaItemModel implements Serializable {

    public int IdAgente;
    public int IndiceFirma;
    public int IdAgenteFirmatario;
    public int IdFirmaDigitaleImage;
    public int Stato;
    public int TipoFirma;
    public String Firmatario;
    public Date DateTimeFirma;
    public Date DataInserimentoFirma;
    public Date DataScadenzaFirma;
    /**
     * IsFirmaScaduta is stored, not computed from DataScadenzaFirma, so the two can disagree if
     * only one is set.
     */
    public boolean IsFirmaScaduta;
    public int StatoAgenteDisplayCard;
    public boolean IsFirmaTradizionale;
    /**
     * Stays null until assigned, so code iterating it must check for null first.
     */
    public List<TWFirmatarioModel> FirmatariAbilitati;
    public boolean IsAutorizzatoAnnullamento;
    public int LivelloAutorizzazione;
    public int VerificaFirmaPositivo;
    public int VerificaFirmaNegativo;
    public boolean IsFirmaRemote;
    public String Nota;

}
