/*
 * Carries one IdFiliale with its Nome and Provincia as plain Serializable public fields.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWFilialeModel implements Serializable {
    public int IdFiliale;
    public String Nome;
    public String Provincia;
}
