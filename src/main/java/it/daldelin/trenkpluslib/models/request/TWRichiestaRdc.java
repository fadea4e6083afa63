/*
 * Request naming one availability request by its IdAziendaCollaboratoriRichiestaDisponibilita id.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaRdc implements Serializable {
    public int IdAziendaCollaboratoriRichiestaDisponibilita;
}
