/*
 * Request for one meeting's settings, named by IdAgenteMeeting.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaMeetingSettingModel implements Serializable {
    public int IdAgenteMeeting;
}
