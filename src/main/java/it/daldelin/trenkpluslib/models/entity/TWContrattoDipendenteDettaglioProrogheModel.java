/*
 * Serializable record of one extension with its end Date, reason text and a counter.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;

public class TWContrattoDipendenteDettaglioProrogheModel implements Serializable {

    public int IdContrattoDipendenteProroghe;
    public int IdFirmaDigitaleWorkFlow;
    public Date DataFineProroga;
    public String Motivo;
    /**
     * CounterProroghe is a signed Java byte, range -128 to 127.
     */
    public byte CounterProroghe;
}
