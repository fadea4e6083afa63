/*
 * Request for agenda events between the Dal and Al dates.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;
import java.util.Date;

public class TWRichiestaAgendaEventiModel implements Serializable {
    public Date Dal;
    public Date Al;
}
