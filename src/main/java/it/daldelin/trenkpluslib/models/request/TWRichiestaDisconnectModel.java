/*
 * Request naming the agent, the app record and the UserToken to disconnect.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaDisconnectModel implements Serializable {
    public int IdAgente;
    public int IdAgenteSmartApp;
    public String UserToken;
}
