/*
 * Request sending a DeviceId and Token, with the OS and app versions, for one IdAgente and
 * IdAgenteSmartApp.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaAggiornaTokenModel implements Serializable {
    public int IdAgente;
    public int IdAgenteSmartApp;
    public String DeviceId;
    public String Token;
    public String VersioneOS;
    public String VersioneApp;
}
