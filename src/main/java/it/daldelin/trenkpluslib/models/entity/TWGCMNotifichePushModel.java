/*
 * Holds the text fields of a push notification, plus masterRecordType and idMasterRecord, both
 * kept as strings.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWGCMNotifichePushModel implements Serializable {
    public String titolo;
    public String message;
    public String info;
    public String masterRecordType;
    public String idMasterRecord;
}
