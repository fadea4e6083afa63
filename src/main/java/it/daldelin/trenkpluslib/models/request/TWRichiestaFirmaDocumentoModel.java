/*
 * Request that approves or declines signing document FIDDEnc, with signer and workflow ids,
 * signature index, token pass code, client timestamp, Key and ExtraInfo.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaFirmaDocumentoModel implements Serializable {
    public String FIDDEnc;
    public boolean Approvato;
    public int IdAgente;
    public int IdAgenteFirmatario;
    public int VerificaFirmaNegativo;
    public int VerificaFirmaPositivo;
    public int IdFirmaDigitaleWorkFlow;
    public int IndiceFirma;
    public String TokenPassCode;
    public long ClientTimestamp;
    public String Key;
    public String ExtraInfo;
}
