/*
 * Serializable public-field record of one call entry, with status codes, location fields and a
 * time span; there is no behaviour, so consistency between fields is up to its users.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;

public class TWContrattoDipendenteDettaglioIntermittenteChiamateModel implements Serializable {

    public int IdDipendenteIntermittenteChiamate;
    public int IdFirmaDigitaleWorkflowStarter;
    public int IDAziendaIndirizzo;
    public String NrProtocolloChiamata;
    public String Note;
    /**
     * The int status code travels with two Strings, detail and label, that are stored separately
     * and not derived from the code.
     */
    public int StatoComunicazione;
    public String StatoComunicazioneDetail;
    public String StatoComunicazioneLabel;
    public int IDAgenteMatricola;
    /**
     * Each end of the span is split into a Date and a String time (DataA with OraA, DataDa with
     * OraDA), so a reader needs both fields to rebuild one moment.
     */
    public Date DataA;
    public String OraA;
    public Date DataDa;
    public String OraDA;
    public int Stato;
    public String StatoDesc;
    public boolean Annullamento;
    public int FIDD;
    public String LuogoLavoro;
    public int IdComune;
    public String Indirizzo;
    public String Comune;
    /**
     * TotaleOre is a double, so fractional hours such as 7.5 fit.
     */
    public double TotaleOre;
    public int IdAgente;
}
