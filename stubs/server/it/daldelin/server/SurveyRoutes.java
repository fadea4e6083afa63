package it.daldelin.server;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.Enums;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteAnswerModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteHeaderModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteListModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAgenteQuestionModel;
import it.daldelin.trenkpluslib.models.entity.TWSurveyAnswerModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSaveSurveyRispostaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyListModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaCompleteSurveyModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyCompletamentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyListModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tests (survey): data/survey.json holds the tests with their questions, data/surveyagenti.json
 * who has to take which (IDSurveyAgente, the id the app opens), data/surveyrisposte.json the
 * answers given. A test is completed when the user's answers lead to its end; an exam
 * (EsameFormazione) only once it is handed in with CompleteSurvey, which grades it.
 */
public class SurveyRoutes {
    public static final int ERRORE_RISPOSTA_NON_VALIDA = 400;
    public static final int ERRORE_TEST_NON_TROVATO = 404;
    public static final int ERRORE_TEST_CONSEGNATO = 409;

    /**
     * The end of a test: the app shows the recap there (its INDEX_RECAP).
     */
    private static final int FINE = -2;
    private static final int INIZIO = -1;

    /**
     * A test. RisposteCorrette (IDSurveyDomandeLINKRisposte) grade an exam, passed with at least
     * PercentualeSuperamento% of its graded questions right; a passed exam issues the certificate
     * IdWFStarterAttestato(Enc), if the test has one.
     */
    public static class Survey extends TWSurveyAgenteHeaderModel {
        public int IDSurvey;
        public List<TWSurveyAgenteQuestionModel> Questions;
        public List<Integer> RisposteCorrette = new ArrayList<>();
        public int PercentualeSuperamento;
        public int IdWFStarterAttestato;
        public String IdWFStarterAttestatoEnc;
    }

    /**
     * A test given to a user. An exam handed in keeps its result; a failed one names the new
     * attempt given to the user.
     */
    public static class SurveyAgente {
        public int IDSurveyAgente;
        public int IdAgente;
        public int IDSurvey;
        public boolean Consegnato;
        public boolean Superato;
        public int NewIdSurveyAgente;
    }

    /**
     * An answer: a chosen option (IDSurveyDomandeLINKRisposte) or a text (Note, option 0).
     */
    public static class Risposta {
        public int IDSurveyAgente;
        public int IDSurveyDomandeLINK;
        public int IDSurveyDomandeLINKRisposte;
        public String Note;
    }

    private final Store store;

    SurveyRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Survey/GetSurveyList", this::getSurveyList);
        server.route("/Survey/GetSurvey", this::getSurvey);
        server.route("/Survey/SaveSurveyRisposta", this::saveSurveyRisposta);
        server.route("/Survey/GetSurveyCompletamento", this::getSurveyCompletamento);
        server.route("/Survey/CompleteSurvey", this::completeSurvey);
    }

    /**
     * The user's tests of the types asked (SurveyCategoria), all of them or only the completed
     * (Completate true) or the open ones (false).
     */
    private Object getSurveyList(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        TWRichiestaSurveyListModel richiesta = chiamata.corpo(TWRichiestaSurveyListModel.class);
        TWRispostaSurveyListModel risposta = new TWRispostaSurveyListModel();
        risposta.Dati = new ArrayList<>();
        for (SurveyAgente assegnato : store.lista("surveyagenti", SurveyAgente.class)) {
            Survey survey = survey(assegnato.IDSurvey);
            // The enum's ordinal is its number on the wire.
            if (assegnato.IdAgente != utente.IdAgente || richiesta.TipiList == null || !richiesta.TipiList.contains(survey.SurveyCategoria.ordinal()))
                continue;
            if (richiesta.Completate != null && richiesta.Completate != completato(assegnato, survey))
                continue;
            TWSurveyAgenteListModel riga = new TWSurveyAgenteListModel();
            riga.IDSurveyAgente = assegnato.IDSurveyAgente;
            riga.Descrizione = survey.Descrizione;
            risposta.Dati.add(riga);
        }
        return risposta;
    }

    /**
     * The test with its questions and the answers given so far; IdSurveyDomandeLink says where
     * the app goes on: the welcome page, the first question left or the recap.
     */
    private Object getSurvey(TrenkPlusServer.Chiamata chiamata) {
        SurveyAgente assegnato = assegnato(chiamata, chiamata.corpo(TWRichiestaSurveyModel.class).IdSurveyAgente);
        if (assegnato == null)
            return nonTrovato();
        Survey survey = survey(assegnato.IDSurvey);
        TWRispostaSurveyModel risposta = new TWRispostaSurveyModel();
        risposta.UserAnswers = new ArrayList<>();
        int prossima = percorso(assegnato, survey, risposta.UserAnswers);
        risposta.Header = copia(survey, TWSurveyAgenteHeaderModel.class);
        risposta.Header.IDSurveyAgente = assegnato.IDSurveyAgente;
        risposta.Header.IdSurveyDomandeLink = assegnato.Consegnato ? FINE : risposta.UserAnswers.isEmpty() && prossima != FINE ? INIZIO : prossima;
        risposta.Questions = new ArrayList<>();
        for (TWSurveyAgenteQuestionModel domanda : survey.Questions) {
            TWSurveyAgenteQuestionModel copia = copia(domanda, TWSurveyAgenteQuestionModel.class);
            copia.IDSurveyAgente = assegnato.IDSurveyAgente;
            risposta.Questions.add(copia);
        }
        return risposta;
    }

    /**
     * Replaces the answer to a question: the options chosen (one for a single choice) or a text.
     */
    private Object saveSurveyRisposta(TrenkPlusServer.Chiamata chiamata) {
        TWRichiestaSaveSurveyRispostaModel richiesta = chiamata.corpo(TWRichiestaSaveSurveyRispostaModel.class);
        SurveyAgente assegnato = assegnato(chiamata, richiesta.IdSurveyAgente);
        if (assegnato == null)
            return nonTrovato();
        if (assegnato.Consegnato)
            return TrenkPlusServer.errore(ERRORE_TEST_CONSEGNATO, "Il test è già stato consegnato: le risposte non si possono più cambiare");
        TWSurveyAgenteQuestionModel domanda = domanda(survey(assegnato.IDSurvey), richiesta.IDSurveyDomandeLINK);
        if (domanda == null || domanda.IDSurveyDomandeTipo == 4)
            return TrenkPlusServer.errore(ERRORE_RISPOSTA_NON_VALIDA, "Domanda non trovata in questo test");

        List<Risposta> nuove = new ArrayList<>();
        if (domanda.IDSurveyDomandeTipo == 3) {
            if (richiesta.Note == null || richiesta.Note.trim().isEmpty())
                return TrenkPlusServer.errore(ERRORE_RISPOSTA_NON_VALIDA, "Scrivi la tua risposta");
            nuove.add(risposta(assegnato, domanda, 0, richiesta.Note.trim()));
        } else {
            // A 0 in the list, which no option has, is passed over.
            int[] scelte = domanda.IDSurveyDomandeTipo == 1 ? richiesta.IDSurveyDomandeLINKRisposteList : new int[]{richiesta.IDSurveyDomandeLINKRisposte};
            for (int scelta : scelte == null ? new int[0] : scelte) {
                if (opzione(domanda, scelta) != null)
                    nuove.add(risposta(assegnato, domanda, scelta, null));
                else if (scelta != 0)
                    return TrenkPlusServer.errore(ERRORE_RISPOSTA_NON_VALIDA, "Risposta non prevista per questa domanda");
            }
            if (nuove.isEmpty())
                return TrenkPlusServer.errore(ERRORE_RISPOSTA_NON_VALIDA, domanda.IDSurveyDomandeTipo == 1 ? "Seleziona almeno una risposta" : "Seleziona una risposta");
        }
        List<Risposta> risposte = store.lista("surveyrisposte", Risposta.class);
        risposte.removeIf(r -> r.IDSurveyAgente == assegnato.IDSurveyAgente && r.IDSurveyDomandeLINK == domanda.IDSurveyDomandeLINK);
        risposte.addAll(nuove);
        return new TWRispostaBaseModel();
    }

    /**
     * The recap: the answers along the way the user's choices take.
     */
    private Object getSurveyCompletamento(TrenkPlusServer.Chiamata chiamata) {
        SurveyAgente assegnato = assegnato(chiamata, chiamata.corpo(TWRichiestaSurveyModel.class).IdSurveyAgente);
        if (assegnato == null)
            return nonTrovato();
        TWRispostaSurveyCompletamentoModel risposta = new TWRispostaSurveyCompletamentoModel();
        risposta.Dati = new ArrayList<>();
        percorso(assegnato, survey(assegnato.IDSurvey), risposta.Dati);
        return risposta;
    }

    /**
     * Hands a test in and grades it: a question counts as right when the options chosen are
     * exactly its right ones. A failed exam gives the user a new attempt. Handing in again
     * answers with the same result.
     */
    private Object completeSurvey(TrenkPlusServer.Chiamata chiamata) {
        SurveyAgente assegnato = assegnato(chiamata, chiamata.corpo(TWRichiestaSurveyModel.class).IdSurveyAgente);
        if (assegnato == null)
            return nonTrovato();
        Survey survey = survey(assegnato.IDSurvey);
        List<TWSurveyAgenteAnswerModel> date = new ArrayList<>();
        if (!assegnato.Consegnato) {
            if (percorso(assegnato, survey, date) != FINE)
                return TrenkPlusServer.errore(ERRORE_RISPOSTA_NON_VALIDA, "Rispondi a tutte le domande prima di consegnare il test");
            int valutate = 0, giuste = 0;
            for (TWSurveyAgenteQuestionModel domanda : survey.Questions) {
                Set<Integer> corrette = new HashSet<>(), scelte = new HashSet<>();
                for (TWSurveyAnswerModel opzione : domanda.ElencoRisposte)
                    if (survey.RisposteCorrette.contains(opzione.IDSurveyDomandeLINKRisposte))
                        corrette.add(opzione.IDSurveyDomandeLINKRisposte);
                for (Risposta r : store.lista("surveyrisposte", Risposta.class))
                    if (r.IDSurveyAgente == assegnato.IDSurveyAgente && r.IDSurveyDomandeLINK == domanda.IDSurveyDomandeLINK)
                        scelte.add(r.IDSurveyDomandeLINKRisposte);
                if (corrette.isEmpty() || !inPercorso(date, domanda))
                    continue;
                valutate++;
                if (corrette.equals(scelte))
                    giuste++;
            }
            assegnato.Consegnato = true;
            assegnato.Superato = giuste * 100 >= survey.PercentualeSuperamento * valutate;
            if (!assegnato.Superato) {
                List<SurveyAgente> assegnati = store.lista("surveyagenti", SurveyAgente.class);
                SurveyAgente nuovo = new SurveyAgente();
                for (SurveyAgente a : assegnati)
                    nuovo.IDSurveyAgente = Math.max(nuovo.IDSurveyAgente, a.IDSurveyAgente + 1);
                nuovo.IdAgente = assegnato.IdAgente;
                nuovo.IDSurvey = assegnato.IDSurvey;
                assegnati.add(nuovo);
                assegnato.NewIdSurveyAgente = nuovo.IDSurveyAgente;
            }
        }
        TWRispostaCompleteSurveyModel risposta = new TWRispostaCompleteSurveyModel();
        risposta.Dati.isSurveySuperata = assegnato.Superato;
        risposta.Dati.NewIdSurveyAgente = assegnato.NewIdSurveyAgente;
        if (assegnato.Superato) {
            risposta.Dati.IdWFStarterAttestato = survey.IdWFStarterAttestato;
            risposta.Dati.IdWFStarterAttestatoEnc = survey.IdWFStarterAttestatoEnc;
            FormazioneRoutes.testFinaleSuperato(store, assegnato, risposta.Dati);
        }
        return risposta;
    }

    /**
     * Walks the test as the app does, from the first question: an HTML page goes on to the next
     * OrdineDomande; a chosen option with VaiAllaFine ends the test; a single choice's option with
     * an IDSurveyDomandeLINKFiglio goes to that question; else the next OrdineDomande follows, and
     * the end comes after the last. Fills the answers met on the way and returns the first
     * question without an answer, or FINE.
     */
    private int percorso(SurveyAgente assegnato, Survey survey, List<TWSurveyAgenteAnswerModel> date) {
        List<Risposta> risposte = store.lista("surveyrisposte", Risposta.class);
        TWSurveyAgenteQuestionModel domanda = survey.Questions.get(0);
        // A question met twice would be a loop in the test's links.
        for (int passi = 0; domanda != null && passi < survey.Questions.size(); passi++) {
            TWSurveyAgenteQuestionModel prossima = successiva(survey, domanda);
            boolean risposto = false;
            for (Risposta r : risposte) {
                if (r.IDSurveyAgente != assegnato.IDSurveyAgente || r.IDSurveyDomandeLINK != domanda.IDSurveyDomandeLINK)
                    continue;
                risposto = true;
                TWSurveyAnswerModel opzione = opzione(domanda, r.IDSurveyDomandeLINKRisposte);
                TWSurveyAgenteAnswerModel data = new TWSurveyAgenteAnswerModel();
                data.IDSurveyDomandeLINK = domanda.IDSurveyDomandeLINK;
                data.Domanda = domanda.Domanda;
                data.Note = r.Note;
                if (opzione != null) {
                    data.IDSurveyRisposte = opzione.IDSurveyRisposte;
                    data.Risposta = opzione.Risposta;
                    if (opzione.VaiAllaFine)
                        prossima = null;
                    else if (domanda.IDSurveyDomandeTipo == 2 && opzione.IDSurveyDomandeLINKFiglio > 0)
                        prossima = domanda(survey, opzione.IDSurveyDomandeLINKFiglio);
                }
                date.add(data);
            }
            if (!risposto && domanda.IDSurveyDomandeTipo != 4)
                return domanda.IDSurveyDomandeLINK;
            domanda = prossima;
        }
        return FINE;
    }

    private static boolean inPercorso(List<TWSurveyAgenteAnswerModel> date, TWSurveyAgenteQuestionModel domanda) {
        for (TWSurveyAgenteAnswerModel data : date)
            if (data.IDSurveyDomandeLINK == domanda.IDSurveyDomandeLINK)
                return true;
        return false;
    }

    private boolean completato(SurveyAgente assegnato, Survey survey) {
        if (survey.SurveyCategoria == Enums.SurveyCategoria.EsameFormazione)
            return assegnato.Consegnato;
        return percorso(assegnato, survey, new ArrayList<TWSurveyAgenteAnswerModel>()) == FINE;
    }

    private static TWSurveyAgenteQuestionModel successiva(Survey survey, TWSurveyAgenteQuestionModel domanda) {
        for (TWSurveyAgenteQuestionModel q : survey.Questions)
            if (q.OrdineDomande == domanda.OrdineDomande + 1)
                return q;
        return null;
    }

    private static TWSurveyAgenteQuestionModel domanda(Survey survey, int idSurveyDomandeLink) {
        for (TWSurveyAgenteQuestionModel q : survey.Questions)
            if (q.IDSurveyDomandeLINK == idSurveyDomandeLink)
                return q;
        return null;
    }

    private static TWSurveyAnswerModel opzione(TWSurveyAgenteQuestionModel domanda, int idSurveyDomandeLinkRisposte) {
        for (TWSurveyAnswerModel opzione : domanda.ElencoRisposte)
            if (opzione.IDSurveyDomandeLINKRisposte == idSurveyDomandeLinkRisposte)
                return opzione;
        return null;
    }

    private static Risposta risposta(SurveyAgente assegnato, TWSurveyAgenteQuestionModel domanda, int opzione, String note) {
        Risposta risposta = new Risposta();
        risposta.IDSurveyAgente = assegnato.IDSurveyAgente;
        risposta.IDSurveyDomandeLINK = domanda.IDSurveyDomandeLINK;
        risposta.IDSurveyDomandeLINKRisposte = opzione;
        risposta.Note = note;
        return risposta;
    }

    /**
     * The user's test with that id, or null (also for another user's test).
     */
    private SurveyAgente assegnato(TrenkPlusServer.Chiamata chiamata, int idSurveyAgente) {
        Utente utente = chiamata.utente();
        for (SurveyAgente assegnato : store.lista("surveyagenti", SurveyAgente.class))
            if (assegnato.IDSurveyAgente == idSurveyAgente && assegnato.IdAgente == utente.IdAgente)
                return assegnato;
        return null;
    }

    private Survey survey(int idSurvey) {
        for (Survey survey : store.lista("survey", Survey.class))
            if (survey.IDSurvey == idSurvey)
                return survey;
        throw new IllegalStateException("Test " + idSurvey + " non presente in survey.json");
    }

    private static TWRispostaBaseModel nonTrovato() {
        return TrenkPlusServer.errore(ERRORE_TEST_NON_TROVATO, "Test non trovato");
    }

    /**
     * A copy in the wire's model, so the answer carries only the model's fields.
     */
    private static <T> T copia(Object dato, Class<T> classe) {
        return TrenkPlusClient.gson.fromJson(TrenkPlusClient.gson.toJsonTree(dato), classe);
    }
}
