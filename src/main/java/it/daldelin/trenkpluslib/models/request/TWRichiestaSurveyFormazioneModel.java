/*
 * Declares no fields, so an instance carries no request data.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaSurveyFormazioneModel implements Serializable {
}
