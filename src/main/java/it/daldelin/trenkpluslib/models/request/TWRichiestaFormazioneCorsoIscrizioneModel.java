/*
 * Request linking an IdAgenteMeeting session to an IdSurvey for enrolment.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaFormazioneCorsoIscrizioneModel implements Serializable {
    public int IdAgenteMeeting;
    public int IdSurvey;
}
