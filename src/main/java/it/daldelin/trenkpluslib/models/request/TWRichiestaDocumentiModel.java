/*
 * Request for documents that carries only the IdAgente.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaDocumentiModel implements Serializable {
    public int IdAgente;
}
