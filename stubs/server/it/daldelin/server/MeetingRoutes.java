package it.daldelin.server;

import it.daldelin.trenkpluslib.models.entity.TWMeetingSettingModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaMeetingSettingModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaMeetingSettingListaModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Video meetings (data/meeting.json). A meeting is a user's when its ElencoPartecipanti
 * ("IdAgente|nome|ruolo|luogo;...") names them; a session of a tutor course (IDSurvey) is also
 * the user's who booked it (FormazioneRoutes). The branches that hold video interviews are
 * NotificheRoutes', beside the interview answers that name them.
 */
public class MeetingRoutes {
    public static final int STATO_CONCLUSO = 2;
    public static final int ERRORE_MEETING_NON_TROVATO = 310;

    public static class Meeting extends TWMeetingSettingModel {
        /**
         * The tutor course this meeting is a session of; 0 for other meetings.
         */
        public int IDSurvey;
        public int MaxPartecipanti;
    }

    private final Store store;

    MeetingRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Meeting/GetListMeetingSetting", this::getListMeetingSetting);
        server.route("/Meeting/GetMeetingSetting", this::getMeetingSetting);
    }

    private Object getListMeetingSetting(TrenkPlusServer.Chiamata chiamata) {
        TWRispostaMeetingSettingListaModel risposta = new TWRispostaMeetingSettingListaModel();
        risposta.Dati = new ArrayList<TWMeetingSettingModel>(inProgramma(store, chiamata.utente()));
        return risposta;
    }

    /**
     * The meetings that name the user and are not concluded, soonest first.
     */
    static List<Meeting> inProgramma(Store store, Utente utente) {
        List<Meeting> lista = new ArrayList<>();
        for (Meeting meeting : store.lista("meeting", Meeting.class))
            if (meeting.Stato != STATO_CONCLUSO && partecipanti(meeting).contains(String.valueOf(utente.IdAgente)))
                lista.add(meeting);
        lista.sort(Comparator.comparing((Meeting m) -> m.DataInizio));
        return lista;
    }

    /**
     * One meeting of the user's; IdAgenteMeeting 0 (a course with no session booked) gives none.
     */
    private Object getMeetingSetting(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        int id = chiamata.corpo(TWRichiestaMeetingSettingModel.class).IdAgenteMeeting;
        TWRispostaMeetingSettingListaModel risposta = new TWRispostaMeetingSettingListaModel();
        risposta.Dati = new ArrayList<>();
        if (id == 0)
            return risposta;
        for (Meeting meeting : store.lista("meeting", Meeting.class)) {
            if (meeting.IdAgenteMeeting == id && (partecipanti(meeting).contains(String.valueOf(utente.IdAgente))
                    || FormazioneRoutes.prenotata(store, utente, id))) {
                risposta.Dati.add(meeting);
                return risposta;
            }
        }
        return TrenkPlusServer.errore(ERRORE_MEETING_NON_TROVATO, "Meeting non trovato");
    }

    /**
     * The ids of ElencoPartecipanti; CountPartecipanti follows them.
     */
    private static List<String> partecipanti(Meeting meeting) {
        List<String> id = new ArrayList<>();
        for (String partecipante : meeting.ElencoPartecipanti.split(";"))
            id.add(partecipante.split("\\|")[0]);
        meeting.CountPartecipanti = id.size();
        return id;
    }
}
