/*
 * Query fields for a list of ads: a take count and filters by ad id, mansione, region and
 * province.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaAnnunciModel implements Serializable {
    public int take;
    public int idAnnuncio;
    public String mansione;
    public int idMansione;
    public String regione;
    public String provincia;
}
