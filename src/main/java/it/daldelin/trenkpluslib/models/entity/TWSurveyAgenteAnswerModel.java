/*
 * Records one answered survey question: the link and answer ids, with the question, answer and
 * note texts.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWSurveyAgenteAnswerModel implements Serializable {
    public int IDSurveyDomandeLINK;
    public int IDSurveyRisposte;
    public String Domanda;
    public String Risposta;
    public String Note;
}
