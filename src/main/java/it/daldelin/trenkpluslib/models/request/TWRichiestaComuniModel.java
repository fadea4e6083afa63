/*
 * Request carrying only a Versione number; TWRispostaComuniModel has a Versione field too.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaComuniModel implements Serializable {
    public int Versione;
}
