/*
 * Pairs a numeric Id with its TipologiaContrattuale text.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWTipologiaContrattualeItemModel implements Serializable {
    public int Id;
    public String TipologiaContrattuale;
}
