/*
 * Serializable holder pairing a Descrizione with an int TipoDoc and a document count.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWArchivioDocumentiCategoriaModel implements Serializable {

    public String Descrizione;
    public int TipoDoc;
    public int NumeroDocumenti;
}
