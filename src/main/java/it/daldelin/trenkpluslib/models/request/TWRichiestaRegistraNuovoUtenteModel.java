/*
 * Registration data for a new user. The Integer fields stay null until they are set, while an int
 * would default to 0.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;
import java.util.Date;

public class TWRichiestaRegistraNuovoUtenteModel implements Serializable {
    public String CodiceFiscale;
    public String Cognome;
    public String Nome;
    public Integer Sesso;
    public Date DataNascita;
    public String Email;
    public String Cellulare;
    public Integer IdComuneNascita;
    public Integer IdComuneResidenza;
    public Integer IdComuneDomicilio;
    public Integer IdNazione;
}
