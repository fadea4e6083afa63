/*
 * Public-field record with two Date bounds and an int id.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.util.Date;

public class TWElaborazioneMensileModel {

    public String RagioneSociale;
    public Date DataInizio;
    public Date FineRapportoEff;
    public int IDElaborazioneMensile;
}
