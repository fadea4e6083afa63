/*
 * Pairs a numeric ID with the Regione name in a Serializable record.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWRegioneModel implements Serializable {
    public int ID;
    public String Regione;
}
