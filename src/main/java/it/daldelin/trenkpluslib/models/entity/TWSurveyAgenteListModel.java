/*
 * One entry of a survey list: the IDSurveyAgente and its Descrizione.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWSurveyAgenteListModel implements Serializable {
    public int IDSurveyAgente;
    public String Descrizione;
}
