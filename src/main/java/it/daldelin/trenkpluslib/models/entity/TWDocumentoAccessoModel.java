/*
 * Serializable record of one access: user, Date timestamp and access mode.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;

public class TWDocumentoAccessoModel implements Serializable {

    public String Utente;
    public Date AccessTime;
    public String ModoDiAccesso;
}
