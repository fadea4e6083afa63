/*
 * One answer option with its ids and text, plus the VaiAllaFine flag and a child
 * IDSurveyDomandeLINKFiglio id.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWSurveyAnswerModel implements Serializable {
    public int IDSurveyDomandeLINKRisposte;
    public int IDSurveyRisposte;
    public String Risposta;
    public boolean VaiAllaFine;
    public int IDSurveyDomandeLINKFiglio;
}
