/*
 * Request for one work relationship's detail, named by IdContrattoDipendente.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaRapportoLavoroDettaglioModel implements Serializable {
    public int IdContrattoDipendente;
}
