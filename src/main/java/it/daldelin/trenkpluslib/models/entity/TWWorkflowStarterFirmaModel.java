/*
 * Reports whether a document was created, with a Messaggio and the encoded FIDDEnc id.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWWorkflowStarterFirmaModel implements Serializable {
    public boolean IsDocumentoCreato;
    public String Messaggio;
    public String FIDDEnc;
}
