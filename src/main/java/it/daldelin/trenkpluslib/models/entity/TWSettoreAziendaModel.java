/*
 * Pairs a numeric IdMansione with its Mansione text in a Serializable record.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWSettoreAziendaModel implements Serializable {
    public int IdMansione;
    public String Mansione;
}
