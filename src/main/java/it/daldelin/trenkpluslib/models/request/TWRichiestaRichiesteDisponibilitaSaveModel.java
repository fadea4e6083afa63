/*
 * Saves a new Stato code for one availability request.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaRichiesteDisponibilitaSaveModel implements Serializable {
    public int IdAziendaCollaboratoriRichiestaDisponibilita;
    public int Stato;
}
