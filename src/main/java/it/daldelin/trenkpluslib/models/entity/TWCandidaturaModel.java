/*
 * Holds one application row for a grouped list, where the same type also stands for a section
 * header. Through ListGroup a list can tell header rows made by newHeader from data rows filled by
 * the server.
 */
package it.daldelin.trenkpluslib.models.entity;

import it.daldelin.trenkpluslib.models.util.ListGroup;

public class TWCandidaturaModel implements ListGroup {
    public String Annuncio;
    public String Posizione;
    public int IdCmsAnnunci;
    public boolean IsChiusura;
    public int TipoCandidatura;
    public int StatoProfilo;

    /**
     * False for data rows; only newHeader sets it, and isHeader() returns it unchanged.
     */
    public boolean isHeader = false;
    public String header;

    /**
     * Builds a header-only row for a grouped list; every data field keeps its default.
     */
    public static TWCandidaturaModel newHeader(String header) {
        TWCandidaturaModel model = new TWCandidaturaModel();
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
