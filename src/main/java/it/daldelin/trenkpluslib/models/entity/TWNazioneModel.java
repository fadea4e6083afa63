/*
 * Pairs a numeric IDNazione with its NomeNazione in a Serializable record.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWNazioneModel implements Serializable {
    public int IDNazione;
    public String NomeNazione;
}
