/*
 * One course session date, with its meeting id and its maximum and current participant counts.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;

public class TWSurveyMeetingInfoModel implements Serializable {
    public int IdAgenteMeeting;
    public Date DataInizio;
    public int MaxPartecipanti;
    public int NrPartecipanti;
}
