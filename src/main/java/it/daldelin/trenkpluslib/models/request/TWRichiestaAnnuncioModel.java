/*
 * Requests one ad by IdAnnuncio and sends UpdateInfoClick along as a flag.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaAnnuncioModel implements Serializable {
    public int IdAnnuncio;
    public boolean UpdateInfoClick;
}
