/*
 * Holds one availability request row for a grouped list. As a ListGroup the same type also stands
 * for a section header made by newHeader, so a list adapter checks isHeader() before it reads the
 * data fields.
 */
package it.daldelin.trenkpluslib.models.entity;

import it.daldelin.trenkpluslib.models.util.ListGroup;

import java.util.Date;

public class TWRichiestaDisponibilitaModel implements ListGroup {
    public int IdAziendaCollaboratoriRichiestaDisponibilita;
    public String TitoloCampagna;
    public String TestoNotifica;
    public String RagioneSociale;
    public int NumeroLavoratori;
    public String Luogo;
    public Date ScadenzaRichiesta;
    public int Stato;

    /**
     * Defaults to false for rows the server sends; getHeader returns null unless newHeader set it.
     */
    public boolean isHeader = false;
    public String header;

    /**
     * Builds a header-only row for a grouped list; every data field keeps its default.
     */
    public static TWRichiestaDisponibilitaModel newHeader(String header) {
        TWRichiestaDisponibilitaModel model = new TWRichiestaDisponibilitaModel();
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
