/*
 * Serializable public-field record of general contract data, holding ids next to their display
 * Strings and DataInizio and FineRapportoEff as Date values.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;

public class TWContrattoDipendenteDettaglioDatiGeneraliModel implements Serializable {

    public int IdAziendaUtilizzatrice;
    public String RagioneSociale;
    public int IdAziendaIndirizzo;
    public String Indirizzo;
    public int IdDipendente;
    public String Dipendente;
    /**
     * ContrattoTipo is a Java short, range -32768 to 32767, while TipologiaContrattuale is an int;
     * code copying it from an int field must cast it.
     */
    public short ContrattoTipo;
    public String ContrattoTipoDescrizione;
    public int TipologiaContrattuale;
    public String CCNLDescrizione;
    public String CCNLInquadramentoDescrizione;
    public String Profilo;
    public String LivelloDescrizione;
    public String DescrizioneInailcompleta;
    public Date DataInizio;
    public Date FineRapportoEff;
    public String NumeroContratto;
}
