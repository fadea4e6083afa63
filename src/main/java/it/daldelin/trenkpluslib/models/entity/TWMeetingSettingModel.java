/*
 * Describes one meeting: its id in numeric and encoded form, title, description, start date, a
 * Stato code, the participant count and ElencoPartecipanti text.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;

public class TWMeetingSettingModel implements Serializable {
    public int IdAgenteMeeting;
    public String IdAgenteMeetingEnc;
    public String Titolo;
    public String Descrizione;
    public Date DataInizio;
    public int Stato;
    public int CountPartecipanti;
    public String ElencoPartecipanti;
}
