/*
 * Groups three enums used by the models; only SurveyCategoria fixes its JSON form with Gson
 * annotations.
 */
package it.daldelin.trenkpluslib.models.entity;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Enums {
    public enum StatoValutazione {
        DaIniziare, Iniziato, ValutazioneOK, ValutazioneKO
    }

    public enum SurveyCategoria {
        /**
         * Gson reads and writes these constants as the strings "0" to "5", so JSON "3" becomes
         * KillerQuestions whatever the declaration order.
         */
        @SerializedName("0")
        Tutte,
        @SerializedName("1")
        QuizTest,
        @SerializedName("2")
        TrattPersonali,
        @SerializedName("3")
        KillerQuestions,
        @SerializedName("4")
        Formazione,
        @SerializedName("5")
        EsameFormazione
    }

    public enum SurveyDomandeTipo {
        Nessuno, MultipleChoice, SingleChoice, Text, Html
    }
}
