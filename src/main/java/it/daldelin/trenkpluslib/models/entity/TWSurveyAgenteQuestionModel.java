/*
 * Holds one survey question with its order, text, helper text and media ids, and the answers
 * offered for it, each a TWSurveyAnswerModel in ElencoRisposte.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.List;

public class TWSurveyAgenteQuestionModel implements Serializable {
    public int IDSurveyAgente;
    public int IDSurveyDomandeLINK;
    public int IDSurveyDomandeTipo;
    public int OrdineDomande;
    public String Domanda;
    public String HelperDomanda;
    public int IdAgenteMultimedia;
    public String IdAgenteMultimediaEnc;
    public List<TWSurveyAnswerModel> ElencoRisposte;
}
