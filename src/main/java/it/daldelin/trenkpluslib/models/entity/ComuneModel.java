/*
 * Holds one ComuneModel record as public fields with no behaviour; implementing Serializable lets
 * instances be written and read with Java serialization.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class ComuneModel implements Serializable {
    public int IdComune;
    public String Nome;
    public String Provincia;
    public String CAP;
    public String CodiceCF;
    public int ISComune;
    public int ISComuneNascita;

    public boolean ISComuneAnnuncio;
    public int IsComunePadre;


}
