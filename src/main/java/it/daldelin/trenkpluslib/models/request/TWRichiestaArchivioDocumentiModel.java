/*
 * Request naming an IdAgente and a TipoDoc code for the document archive.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaArchivioDocumentiModel implements Serializable {
    public int IdAgente;
    public int TipoDoc;
}
