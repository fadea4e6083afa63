/*
 * Holds a Username and Password pair as two public Strings, with no methods.
 */
package it.daldelin.trenkpluslib.models.entity;

public class TWAccountUtenteModel {
    public String Username;
    public String Password;
}
