/*
 * Saves one survey answer: the question link, TipoDomanda, a single answer id, an int array of
 * answer ids and a Note.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaSaveSurveyRispostaModel implements Serializable {
    public int IdSurveyAgente;
    public int IDSurveyDomandeLINK;
    public int TipoDomanda;
    public int IDSurveyDomandeLINKRisposte;
    public int[] IDSurveyDomandeLINKRisposteList;
    public String Note;
}
