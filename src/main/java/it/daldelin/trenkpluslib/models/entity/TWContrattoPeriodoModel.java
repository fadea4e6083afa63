/*
 * Serializable pair of an int IdPeriodo and its String label.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWContrattoPeriodoModel implements Serializable {

    public int IdPeriodo;
    public String Periodo;

}
