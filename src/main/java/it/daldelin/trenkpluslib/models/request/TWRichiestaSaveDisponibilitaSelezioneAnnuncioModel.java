/*
 * Saves a StatoCandidato code for one IdCmsAnnunciProfiliCandidati record.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel implements Serializable {
    public int IdCmsAnnunciProfiliCandidati;
    public int StatoCandidato;
}
