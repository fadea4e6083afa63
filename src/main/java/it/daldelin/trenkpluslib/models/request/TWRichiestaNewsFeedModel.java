/*
 * Request naming one news item by IdCmsNews and a TipoNews code.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaNewsFeedModel implements Serializable {
    public int IdCmsNews;
    public int TipoNews;
}
