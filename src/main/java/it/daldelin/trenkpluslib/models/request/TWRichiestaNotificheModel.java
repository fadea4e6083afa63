/*
 * Request for notifications sent between two dates, with a boolean TipoNotificheToLoad and an
 * IdMessaggiCritici id.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;
import java.util.Date;

public class TWRichiestaNotificheModel implements Serializable {
    public Date DataInvioDal;
    public Date DataInvioAl;
    public boolean TipoNotificheToLoad;
    public int IdMessaggiCritici;
}
