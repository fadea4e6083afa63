/*
 * Request tying an ad id to an IdCmsAnnunciProfiliCandidati record.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaCandidaturaAnnuncioModel implements Serializable {
    public int IdAnnuncio;
    public int IdCmsAnnunciProfiliCandidati;
}
