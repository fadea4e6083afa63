/*
 * Integer codes grouped by domain, one nested class per domain: news feed item kinds, meeting
 * kinds, survey categories, multimedia kinds, agent kinds and assignment states. The nested
 * classes hold only compile-time constants, so callers read them as $.IncaricoStato.ACCETTATO
 * without creating an instance, as TrkGcmListenerService does when it sends an availability
 * answer.
 */
package it.daldelin.worker.application;

public class $ {
    public class NewsFeedTipo {
        public static final int NEWS = 1;
        public static final int SURVEY = 2;
        public static final int MULTIMEDIA = 3;
        public static final int NOTIFICHE = 4;
        public static final int DOCUMENTI = 5;
        public static final int ANNUNCI = 6;
    }

    public class MeetingTipo {
        public static final int GENERICO = 1;
        public static final int COLLOQUIO = 2;
        public static final int FORMAZIONE_TUTOR = 3;
        public static final int NON_USATO = 4;
        public static final int CHIAMATA_PBX = 5;
        public static final int MEETING_BOG = 6;
        public static final int COLLOQUIO_IN_FILIALE = 7;
        public static final int COLLOQUIO_AD_HON = 8;
        public static final int WELCOME_CALL = 9;
        public static final int FORMAZIONE_AUTOAPPRENDIMENTO = 10;
    }

    public class SurveyCategoria {
        public static final int QUIZ_TEST = 1;
        public static final int TRATTI_PERSONALI = 2;
        public static final int KILLER_QUESTIONS = 3;
        public static final int FORMAZIONE = 4;
        public static final int ESAME_FORMAZIONE = 5;
    }

    /**
     * Codes here run 1 to 4 and then 6; no constant has the value 5.
     */
    public class MultimediaTipo {
        public static final int FOTO = 1;
        public static final int VIDEO = 2;
        public static final int AUDIO_INTERNO = 3;
        public static final int AUDIO = 4;
        public static final int VIDEO_INTERVISTA = 6;
    }

    public class AgenteTipo {
        public static final int INTERNO = 1;
        public static final int REFERENTE = 2;
        public static final int DIPENDENTE = 3;
    }

    /**
     * Unlike the other groups, this one starts at 0. ACCETTATO (1) and RIFIUTATO (2) are the
     * values sent as Stato when an availability request is answered from a notification.
     */
    public class IncaricoStato {
        public static final int IN_ATTESA = 0;
        public static final int ACCETTATO = 1;
        public static final int RIFIUTATO = 2;
        public static final int NON_DISPONIBILE = 3;
    }
}
