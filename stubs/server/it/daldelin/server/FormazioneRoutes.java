package it.daldelin.server;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoSummaryItemModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneCorsoSlideModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyFormazioneModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyMeetingInfoModel;
import it.daldelin.trenkpluslib.models.request.TWRIchiestaFormazioneSessioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaFormazioneCorsoIscrizioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSlideCheckModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyFormazioneCorsoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaCompleteSurveyModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneCorsoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneFinishModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneIscrizioneCorsoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Training courses (data/corsi.json, slide pictures in data/slide/<IdAgenteMultimediaSplit>.png)
 * and the users' enrolments (data/iscrizioni.json): the session booked, the slides checked in and
 * the certificate issued at the end. The sessions of a tutor course are the meetings of
 * data/meeting.json with its IDSurvey; the tests of a slide and the final test are exams of
 * SurveyRoutes, each user taking their own (the latest attempt).
 */
public class FormazioneRoutes {
    public static final int TIPO_TUTOR = 3;
    public static final int ERRORE_CORSO = 710;
    public static final int ERRORE_SESSIONE = 711;
    public static final int ERRORE_CORSO_NON_CONCLUSO = 712;

    public static class Corso {
        public int IDSurvey;
        public String SurveyTipo;
        public String Descrizione;
        public String UrlImage;
        public int IdAgenteMeetingTipo;
        public int IdAgenteMultimediaPresentazione;
        /**
         * The exam that ends the course; 0 when the last slide does.
         */
        public int IdSurveyValutazione;
        public List<Slide> Slides;
    }

    /**
     * A slide; one with an IDSurvey is the exam the user passes to go on.
     */
    public static class Slide extends TWSurveyFormazioneCorsoSlideModel {
        public int IDSurvey;
    }

    /**
     * A user's enrolment in a course; IDSurveyAgente is its number.
     */
    public static class Iscrizione {
        public int IDSurveyAgente;
        public int IdAgente;
        public int IDSurvey;
        public int IdAgenteMeeting;
        public Date DataIscrizione;
        public List<Integer> SlideViste;
        public Date DataCompletamento;
        public int IdWFStarterAttestato;
        public String IdWFStarterAttestatoEnc;
    }

    private final Store store;

    FormazioneRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Formazione/GetListSurveyFormazione", this::getListSurveyFormazione);
        server.route("/Formazione/SurveyFormazioneCorsoIscrizione", this::iscrizione);
        server.route("/Formazione/SaveSessionCorso", this::saveSessionCorso);
        server.route("/Formazione/GetSurveyFormazioneCorso", this::getSurveyFormazioneCorso);
        server.route("/Formazione/SurveyFormazioneSlideCheckIn", this::slideCheckIn);
        server.route("/Formazione/SurveyFormazioneFinish", this::finish);
        server.route("/Media/GetMediaSplit", this::getMediaSplit);
    }

    private Object getListSurveyFormazione(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        TWRispostaSurveyFormazioneModel risposta = new TWRispostaSurveyFormazioneModel();
        risposta.Dati = new ArrayList<>();
        for (Corso corso : store.lista("corsi", Corso.class))
            risposta.Dati.add(formazione(corso, iscrizione(utente, corso.IDSurvey, 0)));
        return risposta;
    }

    /**
     * The course as the user sees it, with or without their enrolment.
     */
    private TWSurveyFormazioneModel formazione(Corso corso, Iscrizione iscrizione) {
        TWSurveyFormazioneModel formazione = new TWSurveyFormazioneModel();
        formazione.IDSurvey = corso.IDSurvey;
        formazione.SurveyTipo = corso.SurveyTipo;
        formazione.Descrizione = corso.Descrizione;
        formazione.UrlImage = corso.UrlImage;
        formazione.IdAgenteMeetingTipo = corso.IdAgenteMeetingTipo;
        formazione.IdAgenteMultimediaPresentazione = corso.IdAgenteMultimediaPresentazione;
        boolean tutor = corso.IdAgenteMeetingTipo == TIPO_TUTOR;
        if (tutor)
            formazione.CalendarioDisponibilita = sessioni(corso);
        if (iscrizione == null) {
            formazione.MessaggioAlert = tutor ? "Sessioni in calendario: " + formazione.CalendarioDisponibilita.size()
                    : "Corso in autoapprendimento, " + corso.Slides.size() + " slide";
            return formazione;
        }
        formazione.IsIscritto = true;
        formazione.IDSurveyAgente = iscrizione.IDSurveyAgente;
        formazione.IdAgenteMeeting = iscrizione.IdAgenteMeeting;
        formazione.SurveyCompletata = iscrizione.DataCompletamento != null;
        formazione.IdFirmaDigitaleWFStarterAttestato = iscrizione.IdWFStarterAttestato;
        formazione.IdFirmaDigitaleWFStarterAttestatoEnc = iscrizione.IdWFStarterAttestatoEnc;
        formazione.IdWFStarterAttestatoEnc = iscrizione.IdWFStarterAttestatoEnc;
        if (corso.IdSurveyValutazione > 0)
            formazione.IdSurveyAgenteValutazione = test(store, iscrizione.IdAgente, corso.IdSurveyValutazione).IDSurveyAgente;
        MeetingRoutes.Meeting sessione = null;
        for (MeetingRoutes.Meeting meeting : store.lista("meeting", MeetingRoutes.Meeting.class))
            if (meeting.IdAgenteMeeting == iscrizione.IdAgenteMeeting)
                sessione = meeting;
        if (sessione != null)
            formazione.IdAgenteMeetingEnc = sessione.IdAgenteMeetingEnc;
        if (formazione.SurveyCompletata)
            formazione.MessaggioAlert = "Corso completato il " + new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN).format(iscrizione.DataCompletamento);
        else if (sessione != null)
            formazione.MessaggioAlert = "Sessione del " + new SimpleDateFormat("dd/MM/yyyy 'alle' HH:mm", Locale.ITALIAN).format(sessione.DataInizio);
        else if (tutor)
            formazione.MessaggioAlert = "Scegli una sessione per partecipare al corso";
        else
            formazione.MessaggioAlert = "Slide viste: " + iscrizione.SlideViste.size() + " di " + corso.Slides.size();
        return formazione;
    }

    /**
     * The sessions of a tutor course still to come, with the seats booked.
     */
    private List<TWSurveyMeetingInfoModel> sessioni(Corso corso) {
        List<TWSurveyMeetingInfoModel> sessioni = new ArrayList<>();
        for (MeetingRoutes.Meeting meeting : store.lista("meeting", MeetingRoutes.Meeting.class)) {
            if (meeting.IDSurvey == corso.IDSurvey && meeting.Stato != MeetingRoutes.STATO_CONCLUSO && meeting.DataInizio.after(new Date())) {
                TWSurveyMeetingInfoModel sessione = new TWSurveyMeetingInfoModel();
                sessione.IdAgenteMeeting = meeting.IdAgenteMeeting;
                sessione.DataInizio = meeting.DataInizio;
                sessione.MaxPartecipanti = meeting.MaxPartecipanti;
                for (Iscrizione iscrizione : store.lista("iscrizioni", Iscrizione.class))
                    if (iscrizione.IdAgenteMeeting == meeting.IdAgenteMeeting)
                        sessione.NrPartecipanti++;
                sessioni.add(sessione);
            }
        }
        return sessioni;
    }

    /**
     * The user's enrolment in the course, or the one with that number when idSurveyAgente > 0.
     */
    private Iscrizione iscrizione(Utente utente, int idSurvey, int idSurveyAgente) {
        for (Iscrizione iscrizione : store.lista("iscrizioni", Iscrizione.class))
            if (iscrizione.IdAgente == utente.IdAgente && (idSurveyAgente > 0 ? iscrizione.IDSurveyAgente == idSurveyAgente : iscrizione.IDSurvey == idSurvey))
                return iscrizione;
        return null;
    }

    private static Corso corso(Store store, int idSurvey) {
        for (Corso corso : store.lista("corsi", Corso.class))
            if (corso.IDSurvey == idSurvey)
                return corso;
        return null;
    }

    /**
     * The user's latest attempt at an exam, given to them on first asking.
     */
    private static SurveyRoutes.SurveyAgente test(Store store, int idAgente, int idSurvey) {
        List<SurveyRoutes.SurveyAgente> assegnati = store.lista("surveyagenti", SurveyRoutes.SurveyAgente.class);
        SurveyRoutes.SurveyAgente test = null;
        int ultimo = 0;
        for (SurveyRoutes.SurveyAgente assegnato : assegnati) {
            ultimo = Math.max(ultimo, assegnato.IDSurveyAgente);
            if (assegnato.IdAgente == idAgente && assegnato.IDSurvey == idSurvey && (test == null || assegnato.IDSurveyAgente > test.IDSurveyAgente))
                test = assegnato;
        }
        if (test == null) {
            test = new SurveyRoutes.SurveyAgente();
            test.IDSurveyAgente = ultimo + 1;
            test.IdAgente = idAgente;
            test.IDSurvey = idSurvey;
            assegnati.add(test);
        }
        return test;
    }

    /**
     * A final test passed completes the user's course (once) and answers with its certificate.
     */
    static void testFinaleSuperato(Store store, SurveyRoutes.SurveyAgente assegnato, TWRispostaCompleteSurveyModel.Dati dati) {
        for (Iscrizione iscrizione : store.lista("iscrizioni", Iscrizione.class)) {
            if (iscrizione.IdAgente == assegnato.IdAgente && corso(store, iscrizione.IDSurvey).IdSurveyValutazione == assegnato.IDSurvey) {
                if (iscrizione.DataCompletamento == null)
                    completa(store, iscrizione);
                dati.IdWFStarterAttestato = iscrizione.IdWFStarterAttestato;
                dati.IdWFStarterAttestatoEnc = iscrizione.IdWFStarterAttestatoEnc;
            }
        }
    }

    static boolean prenotata(Store store, Utente utente, int idAgenteMeeting) {
        for (Iscrizione iscrizione : store.lista("iscrizioni", Iscrizione.class))
            if (iscrizione.IdAgente == utente.IdAgente && iscrizione.IdAgenteMeeting == idAgenteMeeting)
                return true;
        return false;
    }

    /**
     * The courses the user is enrolled in and hasn't completed.
     */
    static int daCompletare(Store store, Utente utente) {
        int corsi = 0;
        for (Iscrizione iscrizione : store.lista("iscrizioni", Iscrizione.class))
            if (iscrizione.IdAgente == utente.IdAgente && iscrizione.DataCompletamento == null)
                corsi++;
        return corsi;
    }

    /**
     * Null when the user can book that session of the course, else the error answer.
     */
    private TWRispostaBaseModel sessioneNonPrenotabile(Corso corso, int idAgenteMeeting) {
        for (TWSurveyMeetingInfoModel sessione : sessioni(corso))
            if (sessione.IdAgenteMeeting == idAgenteMeeting)
                return sessione.NrPartecipanti < sessione.MaxPartecipanti ? null
                        : TrenkPlusServer.errore(ERRORE_SESSIONE, "La sessione scelta è al completo");
        return TrenkPlusServer.errore(ERRORE_SESSIONE, "Sessione non disponibile per questo corso");
    }

    /**
     * Enrols the user, in the session IdAgenteMeeting when it is > 0.
     */
    private Object iscrizione(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        TWRichiestaFormazioneCorsoIscrizioneModel richiesta = chiamata.corpo(TWRichiestaFormazioneCorsoIscrizioneModel.class);
        Corso corso = corso(store, richiesta.IdSurvey);
        if (corso == null)
            return TrenkPlusServer.errore(ERRORE_CORSO, "Corso non trovato");
        if (iscrizione(utente, corso.IDSurvey, 0) != null)
            return TrenkPlusServer.errore(ERRORE_CORSO, "Sei già iscritto a questo corso");
        if (richiesta.IdAgenteMeeting > 0 && sessioneNonPrenotabile(corso, richiesta.IdAgenteMeeting) != null)
            return sessioneNonPrenotabile(corso, richiesta.IdAgenteMeeting);
        List<Iscrizione> iscrizioni = store.lista("iscrizioni", Iscrizione.class);
        Iscrizione iscrizione = new Iscrizione();
        for (Iscrizione altra : iscrizioni)
            iscrizione.IDSurveyAgente = Math.max(iscrizione.IDSurveyAgente, altra.IDSurveyAgente);
        iscrizione.IDSurveyAgente++;
        iscrizione.IdAgente = utente.IdAgente;
        iscrizione.IDSurvey = corso.IDSurvey;
        iscrizione.IdAgenteMeeting = richiesta.IdAgenteMeeting;
        iscrizione.DataIscrizione = new Date();
        iscrizione.SlideViste = new ArrayList<>();
        iscrizioni.add(iscrizione);
        TWRispostaSurveyFormazioneIscrizioneCorsoModel risposta = new TWRispostaSurveyFormazioneIscrizioneCorsoModel();
        risposta.Dati.Formazione = formazione(corso, iscrizione);
        return risposta;
    }

    private Object saveSessionCorso(TrenkPlusServer.Chiamata chiamata) {
        TWRIchiestaFormazioneSessioneModel richiesta = chiamata.corpo(TWRIchiestaFormazioneSessioneModel.class);
        Iscrizione iscrizione = iscrizione(chiamata.utente(), 0, richiesta.IdSurveyAgente);
        if (iscrizione == null)
            return TrenkPlusServer.errore(ERRORE_CORSO, "Non sei iscritto a questo corso");
        TWRispostaBaseModel errore = sessioneNonPrenotabile(corso(store, iscrizione.IDSurvey), richiesta.IdAgenteMeeting);
        if (errore != null)
            return errore;
        iscrizione.IdAgenteMeeting = richiesta.IdAgenteMeeting;
        return new TWRispostaBaseModel();
    }

    /**
     * The slides of the user's course, from the furthest one seen (from the first once the course
     * is completed).
     */
    private Object getSurveyFormazioneCorso(TrenkPlusServer.Chiamata chiamata) {
        TWRichiestaSurveyFormazioneCorsoModel richiesta = chiamata.corpo(TWRichiestaSurveyFormazioneCorsoModel.class);
        Iscrizione iscrizione = iscrizione(chiamata.utente(), 0, richiesta.IdSurveyAgente);
        if (iscrizione == null)
            return TrenkPlusServer.errore(ERRORE_CORSO, "Non sei iscritto a questo corso");
        TWRispostaSurveyFormazioneCorsoModel risposta = new TWRispostaSurveyFormazioneCorsoModel();
        risposta.Dati.Slides = new ArrayList<>();
        for (Slide slide : corso(store, iscrizione.IDSurvey).Slides) {
            TWSurveyFormazioneCorsoSlideModel copia = TrenkPlusClient.gson.fromJson(TrenkPlusClient.gson.toJson(slide), TWSurveyFormazioneCorsoSlideModel.class);
            if (slide.IDSurvey > 0) {
                SurveyRoutes.SurveyAgente test = test(store, iscrizione.IdAgente, slide.IDSurvey);
                copia.idSurveyAgente = test.IDSurveyAgente;
                copia.IsSurveyCompletata = test.Superato;
            }
            risposta.Dati.Slides.add(copia);
            if (iscrizione.DataCompletamento == null && iscrizione.SlideViste.contains(slide.IDAgenteMultimediaPresentazioneSLIDEPubblica))
                risposta.Dati.IdSlidePartenza = slide.IDAgenteMultimediaPresentazioneSLIDEPubblica;
        }
        return risposta;
    }

    /**
     * The user's enrolment in the course that holds the slide, or null.
     */
    private Iscrizione iscrizionePerSlide(Utente utente, int idSlide) {
        for (Corso corso : store.lista("corsi", Corso.class))
            for (Slide slide : corso.Slides)
                if (slide.IDAgenteMultimediaPresentazioneSLIDEPubblica == idSlide)
                    return iscrizione(utente, corso.IDSurvey, 0);
        return null;
    }

    private Object slideCheckIn(TrenkPlusServer.Chiamata chiamata) {
        int idSlide = chiamata.corpo(TWRichiestaSlideCheckModel.class).IdAgenteMultimediaPresentazioneSlidePubblica;
        Iscrizione iscrizione = iscrizionePerSlide(chiamata.utente(), idSlide);
        if (iscrizione == null)
            return TrenkPlusServer.errore(ERRORE_CORSO, "Slide di un corso a cui non sei iscritto");
        if (!iscrizione.SlideViste.contains(idSlide))
            iscrizione.SlideViste.add(idSlide);
        return new TWRispostaBaseModel();
    }

    /**
     * Completes the course once every slide is checked in, and issues its certificate (the same
     * one when asked again).
     */
    private Object finish(TrenkPlusServer.Chiamata chiamata) {
        Iscrizione iscrizione = iscrizionePerSlide(chiamata.utente(), chiamata.corpo(TWRichiestaSlideCheckModel.class).IdAgenteMultimediaPresentazioneSlidePubblica);
        if (iscrizione == null)
            return TrenkPlusServer.errore(ERRORE_CORSO, "Slide di un corso a cui non sei iscritto");
        if (iscrizione.DataCompletamento == null) {
            for (Slide slide : corso(store, iscrizione.IDSurvey).Slides) {
                if (!iscrizione.SlideViste.contains(slide.IDAgenteMultimediaPresentazioneSLIDEPubblica))
                    return TrenkPlusServer.errore(ERRORE_CORSO_NON_CONCLUSO, "Per concludere il corso devi vedere tutte le slide");
                if (slide.IDSurvey > 0 && !test(store, iscrizione.IdAgente, slide.IDSurvey).Superato)
                    return TrenkPlusServer.errore(ERRORE_CORSO_NON_CONCLUSO, "Per concludere il corso devi superare i test delle slide");
            }
            if (corso(store, iscrizione.IDSurvey).IdSurveyValutazione > 0)
                return TrenkPlusServer.errore(ERRORE_CORSO_NON_CONCLUSO, "Il corso si conclude con il test finale");
            completa(store, iscrizione);
        }
        TWRispostaSurveyFormazioneFinishModel risposta = new TWRispostaSurveyFormazioneFinishModel();
        risposta.Dati.IdWFStarterAttestato = iscrizione.IdWFStarterAttestato;
        risposta.Dati.IdWFStarterAttestatoEnc = iscrizione.IdWFStarterAttestatoEnc;
        return risposta;
    }

    /**
     * Completes the enrolment with its certificate: a document of the user's archive
     * (DocumentiRoutes, TipoDoc 5), which DocumentoActivity finds by its IdWorkFlowStarterEnc.
     */
    private static void completa(Store store, Iscrizione iscrizione) {
        for (Iscrizione altra : store.lista("iscrizioni", Iscrizione.class))
            iscrizione.IdWFStarterAttestato = Math.max(iscrizione.IdWFStarterAttestato, altra.IdWFStarterAttestato);
        iscrizione.IdWFStarterAttestato++;
        iscrizione.IdWFStarterAttestatoEnc = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        iscrizione.DataCompletamento = new Date();
        List<DocumentiRoutes.Documento> documenti = store.lista("documenti", DocumentiRoutes.Documento.class);
        DocumentiRoutes.Documento attestato = new DocumentiRoutes.Documento();
        for (DocumentiRoutes.Documento documento : documenti)
            attestato.FIDD = Math.max(attestato.FIDD, documento.FIDD);
        attestato.FIDD++;
        attestato.FIDDEnc = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        attestato.IdAgente = iscrizione.IdAgente;
        TWDocumentoSummaryItemModel voce = new TWDocumentoSummaryItemModel();
        voce.Label = "Corso";
        voce.Testo = corso(store, iscrizione.IDSurvey).Descrizione;
        attestato.Titolo = "Attestato: " + voce.Testo;
        attestato.TipoDoc = 5;
        attestato.DataCompetenza = iscrizione.DataCompletamento;
        attestato.DateIns = iscrizione.DataCompletamento;
        attestato.File = "attestato_formazione.pdf";
        attestato.IdWorkFlowStarterEnc = iscrizione.IdWFStarterAttestatoEnc;
        attestato.Summaries = new ArrayList<>(Collections.singletonList(voce));
        attestato.AccessiDocumento = new ArrayList<>();
        documenti.add(attestato);
    }

    /**
     * The picture of a slide, as the app's image loader asks for it.
     */
    private Object getMediaSplit(TrenkPlusServer.Chiamata chiamata) throws IOException {
        File immagine = new File(new File(System.getProperty(TrenkPlusServer.PROPERTY_DATA, "stubs/server/data"), "slide"),
                Integer.parseInt(chiamata.parametro("idAgenteMultimediaSplit")) + ".png");
        if (!immagine.isFile())
            return TrenkPlusServer.errore(ERRORE_CORSO, "Immagine non trovata");
        return Files.readAllBytes(immagine.toPath());
    }
}
