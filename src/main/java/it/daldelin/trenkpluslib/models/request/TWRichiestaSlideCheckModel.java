/*
 * Request naming one slide of a meeting by the meeting id and the slide id.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaSlideCheckModel implements Serializable {
    public int IdAgenteMeeting;
    public int IdAgenteMultimediaPresentazioneSlidePubblica;
}
