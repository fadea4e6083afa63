/*
 * Pairs an IDAgente with a Label text in a Serializable record.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWUserDetailModel implements Serializable {
    public int IDAgente;
    public String Label;
}
