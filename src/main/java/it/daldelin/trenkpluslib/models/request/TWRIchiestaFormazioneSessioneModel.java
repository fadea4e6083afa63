/*
 * Request that names a meeting and a survey by IdAgenteMeeting and IdSurveyAgente.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRIchiestaFormazioneSessioneModel implements Serializable {
    public int IdAgenteMeeting;
    public int IdSurveyAgente;
}
