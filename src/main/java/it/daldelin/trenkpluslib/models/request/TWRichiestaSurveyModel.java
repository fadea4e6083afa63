/*
 * Request naming one survey by IdSurveyAgente.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaSurveyModel implements Serializable {
    public int IdSurveyAgente;
}
