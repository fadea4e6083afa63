/*
 * Clock-in request with company and totem ids, a Tipo code and Coordinate as text.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaTimbraCartellinoModel implements Serializable {
    public int IdAzienda;
    public int IdTotem;
    public int Tipo;
    public String Coordinate;
}
