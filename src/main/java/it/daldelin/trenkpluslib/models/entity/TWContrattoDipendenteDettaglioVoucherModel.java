/*
 * Serializable holder of four int counts with no methods.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWContrattoDipendenteDettaglioVoucherModel implements Serializable {

    public int Assegnati;
    public int Liquidati;
    public int Alloccati;
    public int Rimossi;

}
