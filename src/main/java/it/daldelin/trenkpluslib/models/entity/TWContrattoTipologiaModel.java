/*
 * Row model for a grouped list: implementing ListGroup lets one list mix contract rows with header
 * rows. newHeader builds a header row that carries only a label, and isHeader() and getHeader()
 * report it to list code. Ordinary rows, made by the default constructor, keep isHeader false and
 * header null.
 */
package it.daldelin.trenkpluslib.models.entity;

import it.daldelin.trenkpluslib.models.util.ListGroup;

import java.util.Date;

public class TWContrattoTipologiaModel implements ListGroup {

    public int IdContrattoDipendente;
    public String Dipendente;
    public int IdAgente;
    public String AziendaUtilizzatrice;
    public String NumeroContratto;
    public int IdAziendaUtilizzatrice;
    public int ContrattoTipo;
    public int TipologiaContrattuale;
    public Date DataInizio;
    public Date FineRapportoEff;
    public String CentroDiCosto;
    public String ContrattoTipoDesc;
    public String TipologiaContrattualeDesc;
    public Date DataNascita;
    public String ComuneNascita;
    public String CodFiscale;
    public String Cellulare;
    public String IdMansioni;
    public int IdContrattoTipoOrganico;
    public int NrProroghe;
    public int StatoContratto;
    /**
     * These boxed Integer fields, unlike the int fields, can hold null for an absent value;
     * unboxing a null one into an int throws NullPointerException.
     */
    public Integer IdCentroDiCosto;
    public int StatoIcona;
    public String DescrizioneIcona;
    public int FIDDContratto;
    public String FIDDContrattoEnc;
    public String LabelContratto;

    public int VoucherAL;
    public boolean TimbriAbilitati;

    public Integer VoucherAssegnati;
    public Integer VoucherLiquidati;
    public Integer VoucherAllocati;

    public String ComuneDomicilio;

    /**
     * The field shares its name with the isHeader() method, which Java allows; only newHeader sets
     * it true.
     */
    public boolean isHeader = false;
    public String header;


    /**
     * Returns an otherwise empty instance whose data fields stay 0, false or null, so readers
     * check isHeader() before using them; for example newHeader("A") yields isHeader() true and
     * getHeader() "A".
     */
    public static TWContrattoTipologiaModel newHeader(String header) {
        TWContrattoTipologiaModel model = new TWContrattoTipologiaModel();
        model.header = header;
        model.isHeader = true;
        return model;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    @Override
    public String getHeader() {
        return header;
    }
}
