/*
 * Filter for work relationships by contract type code, Periodo text and IdPeriodo, and
 * TipoSelezione.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaRapportiLavoroModel implements Serializable {
    public int TipologiaContrattuale;
    public String Periodo;
    public int IdPeriodo;
    public String TipoSelezione;
}
