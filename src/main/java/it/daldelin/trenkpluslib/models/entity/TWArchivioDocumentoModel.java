/*
 * Serializable public-field record; FIDD is kept both as an int and, separately, as the String
 * FIDDEnc, and neither is derived from the other.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;

public class TWArchivioDocumentoModel implements Serializable {

    public int IDDipendente;
    public String Descrizione;
    public int FIDD;
    public String FIDDEnc;
    public Date DataCompetenza;
    public int IdAgente;
    public int TipoDoc;
    public int NumeroDocumenti;
    public String Bookmark;
}
