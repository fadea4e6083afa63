/*
 * Request naming a course by its meeting, survey and presentation ids.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaSurveyFormazioneCorsoModel implements Serializable {
    public int IdAgenteMeeting;
    public int IdSurveyAgente;
    public int IdAgenteMultimediaPresentazione;
}
