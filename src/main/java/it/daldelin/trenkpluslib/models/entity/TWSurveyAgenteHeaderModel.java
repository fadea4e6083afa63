/*
 * Heads one IDSurveyAgente: its Enums.SurveyCategoria category, description, info text and the
 * welcome and thank-you messages.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWSurveyAgenteHeaderModel implements Serializable {
    public int IDSurveyAgente;
    public int IdSurveyDomandeLink;
    public Enums.SurveyCategoria SurveyCategoria;
    public String Descrizione;
    public String InfoSurvey;
    public String MessaggioBenvenuto;
    public String MessaggioRingraziamento;
}
