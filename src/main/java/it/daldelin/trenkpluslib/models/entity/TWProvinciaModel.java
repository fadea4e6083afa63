/*
 * Links a province, given by IDProvincia and PVNome, to a region through IDRegione.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWProvinciaModel implements Serializable {
    public int IDProvincia;
    public String PVNome;
    public int IDRegione;
}
