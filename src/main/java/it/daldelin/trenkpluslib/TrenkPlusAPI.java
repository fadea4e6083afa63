/*
 * Builds the TrenkPlusConnection values that TrenkPlusClient sends, one static factory per server
 * call; nothing here does any I/O. Each factory fixes three things: the path, the request payload
 * and the class Gson will parse the answer into. A request model makes the connection a POST whose
 * body is that model as JSON, and a null request makes it a GET with no body. Calls that take
 * plain arguments go through parametri and become a POST of a small JSON object. getFotoCV is the
 * one factory that returns a finished URL string instead of a connection, and it needs the server
 * URL set by TrenkPlusClient.registerForApplication first.
 */
package it.daldelin.trenkpluslib;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRIchiestaFormazioneSessioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAgendaEventiModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAggiornaTokenModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnunciModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaAnnuncioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaArchivioDocumentiModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaCandidaturaAnnuncioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaColloquioRispostaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaComuniModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDisconnectModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDocumentiModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaFirmaDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaFormazioneCorsoIscrizioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaMeetingSettingModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNewsFeedModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaNotificheModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPAttivazioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaOTPCheckCodiceAttivazioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaQRCodeActionModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRapportiLavoroModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRapportoLavoroDettaglioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRdc;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRegistraNuovoUtenteModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaRichiesteDisponibilitaSaveModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSaveSurveyRispostaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSlideCheckModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyFormazioneCorsoModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyFormazioneModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyListModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaSurveyModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaTimbraCartellinoModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaUploadMediaModel;
import it.daldelin.trenkpluslib.models.request.TWRispostaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAgendaEventiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnunciModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioCandidaturaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaAnnuncioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiCategorieModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaCandidatureDipendenteModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaCompleteSurveyModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaComuniModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaContatoriModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaDownloadModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFilialiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFirmaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaLoginModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaMeetingSettingListaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNazioniModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsFeedModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNewsModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaNotificheModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaOTPAttivazioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaProvinceModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportiLavoroModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRapportoLavoroDettaglioModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRegistraNuovoUtenteModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaRichiesteDisponibilitaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSalvaRichiestaDisponibilitaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSettoriAziendaModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyCompletamentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneCorsoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneFinishModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneIscrizioneCorsoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyFormazioneModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyListModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaSurveyModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaTipologieContrattualiItemModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaUserDetailModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaVideoUrlModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaWorkflowStarterFirmaModel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The calls to the server. Each path is "/<Area>/<Method>", the method's name with a capital
 * first letter; the JSON names are the request models' field names, and the plain parameters go
 * as a JSON object of their capitalised names.
 */
public class TrenkPlusAPI {

    /**
     * The answer is parsed only as TWRispostaBaseModel, so the caller sees errore and descrizione
     * and nothing the server may add.
     */
    public static TrenkPlusConnection aggiornaToken(TWRichiestaAggiornaTokenModel richiesta) {
        return new TrenkPlusConnection("/Account/AggiornaToken", richiesta, TWRispostaBaseModel.class);
    }

    /**
     * Unlike most calls that act on something, this one gets a model of its own,
     * TWRispostaAnnuncioCandidaturaModel, as its answer.
     */
    public static TrenkPlusConnection candidaturaAnnuncio(TWRichiestaCandidaturaAnnuncioModel richiesta) {
        return new TrenkPlusConnection("/Annunci/CandidaturaAnnuncio", richiesta, TWRispostaAnnuncioCandidaturaModel.class);
    }

    /**
     * Sent as a POST whose body is {"CodiceFiscale": value}. The answer is only the base result,
     * so success or failure shows through errore.
     */
    public static TrenkPlusConnection checkCodiceFiscale(String codiceFiscale) {
        return new TrenkPlusConnection("/Registrazione/CheckCodiceFiscale", parametri("CodiceFiscale", codiceFiscale), TWRispostaBaseModel.class);
    }

    /**
     * completeSurvey, getSurvey and getSurveyCompletamento all take the same
     * TWRichiestaSurveyModel and differ only in path and answer class.
     */
    public static TrenkPlusConnection completeSurvey(TWRichiestaSurveyModel richiesta) {
        return new TrenkPlusConnection("/Survey/CompleteSurvey", richiesta, TWRispostaCompleteSurveyModel.class);
    }

    /**
     * Pairs with dipendenteOTPCheckCodiceAttivazione below. That call gets only a base answer
     * back, while this one parses a TWRispostaOTPAttivazioneModel.
     */
    public static TrenkPlusConnection dipendenteOTPAttivaServizio(TWRichiestaOTPAttivazioneModel richiesta) {
        return new TrenkPlusConnection("/MobileToken/DipendenteOTPAttivaServizio", richiesta, TWRispostaOTPAttivazioneModel.class);
    }

    public static TrenkPlusConnection dipendenteOTPCheckCodiceAttivazione(TWRichiestaOTPCheckCodiceAttivazioneModel richiesta) {
        return new TrenkPlusConnection("/MobileToken/DipendenteOTPCheckCodiceAttivazione", richiesta, TWRispostaBaseModel.class);
    }

    /**
     * Null request, so this is a GET with no body. The only caller state that reaches the server
     * is the shared session cookie that TrenkPlusClient attaches to every call.
     */
    public static TrenkPlusConnection dipendenteOTPRichiediServizio() {
        return new TrenkPlusConnection("/MobileToken/DipendenteOTPRichiediServizio", null, TWRispostaBaseModel.class);
    }

    /**
     * The answer is only TWRispostaBaseModel, so the caller learns whether the stamp was accepted
     * and nothing more.
     */
    public static TrenkPlusConnection dipendenteTimbraCartellino(TWRichiestaTimbraCartellinoModel richiesta) {
        return new TrenkPlusConnection("/Timbratore/DipendenteTimbraCartellino", richiesta, TWRispostaBaseModel.class);
    }

    /**
     * The request model goes as JSON. Nothing here touches the local cookie store;
     * TrenkPlusClient.removeCookies is a separate call.
     */
    public static TrenkPlusConnection disconnectMobileUser(TWRichiestaDisconnectModel richiesta) {
        return new TrenkPlusConnection("/Account/DisconnectMobileUser", richiesta, TWRispostaBaseModel.class);
    }

    /**
     * The answer class TWRispostaDownloadModel is what makes TrenkPlusClient keep a non-JSON
     * answer as raw bytes in content. An answer sent as application/json, such as an error object,
     * is still parsed by Gson into the same class.
     */
    public static TrenkPlusConnection downloadPDF(String fiddEnc) {
        return new TrenkPlusConnection("/Documenti/DownloadPDF", parametri("FiddEnc", fiddEnc), TWRispostaDownloadModel.class);
    }

    public static TrenkPlusConnection firmaDocumento(TWRichiestaFirmaDocumentoModel richiesta) {
        return new TrenkPlusConnection("/Documenti/FirmaDocumento", richiesta, TWRispostaFirmaDocumentoModel.class);
    }

    /**
     * POST of the agenda request, parsed into TWRispostaAgendaEventiModel.
     */
    public static TrenkPlusConnection getAgendaEventi(TWRichiestaAgendaEventiModel richiesta) {
        return new TrenkPlusConnection("/Agenda/GetAgendaEventi", richiesta, TWRispostaAgendaEventiModel.class);
    }

    /**
     * A GET with no body. Despite the path, the answer is parsed into TWRispostaUserDetailModel.
     */
    public static TrenkPlusConnection getAgenteLinkList() {
        return new TrenkPlusConnection("/Documenti/GetAgenteLinkList", null, TWRispostaUserDetailModel.class);
    }

    /**
     * getAnnunci returns the list and getAnnuncio returns one item; each has its own request and
     * answer class.
     */
    public static TrenkPlusConnection getAnnunci(TWRichiestaAnnunciModel richiesta) {
        return new TrenkPlusConnection("/Annunci/GetAnnunci", richiesta, TWRispostaAnnunciModel.class);
    }

    /**
     * A GET with no body, parsed into TWRispostaSettoriAziendaModel.
     */
    public static TrenkPlusConnection getAnnunciSettori() {
        return new TrenkPlusConnection("/Annunci/GetAnnunciSettori", null, TWRispostaSettoriAziendaModel.class);
    }

    public static TrenkPlusConnection getAnnuncio(TWRichiestaAnnuncioModel richiesta) {
        return new TrenkPlusConnection("/Annunci/GetAnnuncio", richiesta, TWRispostaAnnuncioModel.class);
    }

    /**
     * The same TWRichiestaArchivioDocumentiModel also feeds getArchivioDocumentiCategorie; only
     * the path and the answer class differ.
     */
    public static TrenkPlusConnection getArchivioDocumenti(TWRichiestaArchivioDocumentiModel richiesta) {
        return new TrenkPlusConnection("/Archivio/GetArchivioDocumenti", richiesta, TWRispostaArchivioDocumentiModel.class);
    }

    public static TrenkPlusConnection getArchivioDocumentiCategorie(TWRichiestaArchivioDocumentiModel richiesta) {
        return new TrenkPlusConnection("/Archivio/GetArchivioDocumentiCategorie", richiesta, TWRispostaArchivioDocumentiCategorieModel.class);
    }

    /**
     * A GET with no body: the server picks the employee from the session cookie alone.
     */
    public static TrenkPlusConnection getCandidatureDipendente() {
        return new TrenkPlusConnection("/Candidature/GetCandidatureDipendente", null, TWRispostaCandidatureDipendenteModel.class);
    }

    /**
     * getComuni, getNazioni and getProvince all take TWRichiestaComuniModel, each with its own
     * answer class.
     */
    public static TrenkPlusConnection getComuni(TWRichiestaComuniModel richiesta) {
        return new TrenkPlusConnection("/Anagrafica/GetComuni", richiesta, TWRispostaComuniModel.class);
    }

    /**
     * A GET with no body, parsed into TWRispostaContatoriModel.
     */
    public static TrenkPlusConnection getCounters() {
        return new TrenkPlusConnection("/Dashboard/GetCounters", null, TWRispostaContatoriModel.class);
    }

    /**
     * Both document summaries parse into TWRispostaDocumentoModel, which sits in the request
     * package. This one sends a model, and the next one sends {"IdWorkFlowEnc": value}.
     */
    public static TrenkPlusConnection getDocumentSummaryByFIDD(TWRichiestaDocumentoModel richiesta) {
        return new TrenkPlusConnection("/Documenti/GetDocumentSummaryByFIDD", richiesta, TWRispostaDocumentoModel.class);
    }

    public static TrenkPlusConnection getDocumentSummaryByIdWorkFlow(String idWorkFlowEnc) {
        return new TrenkPlusConnection("/Documenti/GetDocumentSummaryByIdWorkFlow", parametri("IdWorkFlowEnc", idWorkFlowEnc), TWRispostaDocumentoModel.class);
    }

    /**
     * POST of TWRichiestaDocumentiModel; the answer is a TWRispostaDocumentiModel.
     */
    public static TrenkPlusConnection getDocumentiDaFirmare(TWRichiestaDocumentiModel richiesta) {
        return new TrenkPlusConnection("/Documenti/GetDocumentiDaFirmare", richiesta, TWRispostaDocumentiModel.class);
    }

    /**
     * A GET with no body, parsed into TWRispostaFilialiModel.
     */
    public static TrenkPlusConnection getFilialiVideoColloquio() {
        return new TrenkPlusConnection("/Meeting/GetFilialiVideoColloquio", null, TWRispostaFilialiModel.class);
    }

    /**
     * Not a call: the URL of the CV photo, for the image loader.
     */
    public static String getFotoCV(String idAgenteEnc) {
        // No request is made. With serverUrl "base", an id "x" gives
        // "base/Media/GetFotoCV?idAgenteEnc=x". The id is appended exactly as given, and a null
        // serverUrl makes getAbsoluteUri throw.
        return TrenkPlusClient.getAbsoluteUri("/Media/GetFotoCV?idAgenteEnc=" + idAgenteEnc);
    }

    /**
     * getListMeetingSetting and getMeetingSetting share both the request and the answer class, so
     * only the path tells them apart.
     */
    public static TrenkPlusConnection getListMeetingSetting(TWRichiestaMeetingSettingModel richiesta) {
        return new TrenkPlusConnection("/Meeting/GetListMeetingSetting", richiesta, TWRispostaMeetingSettingListaModel.class);
    }

    /**
     * Uses the Formazione area. getSurveyFormazioneCorso below takes a different request model.
     */
    public static TrenkPlusConnection getListSurveyFormazione(TWRichiestaSurveyFormazioneModel richiesta) {
        return new TrenkPlusConnection("/Formazione/GetListSurveyFormazione", richiesta, TWRispostaSurveyFormazioneModel.class);
    }

    public static TrenkPlusConnection getMeetingSetting(TWRichiestaMeetingSettingModel richiesta) {
        return new TrenkPlusConnection("/Meeting/GetMeetingSetting", richiesta, TWRispostaMeetingSettingListaModel.class);
    }

    public static TrenkPlusConnection getNazioni(TWRichiestaComuniModel richiesta) {
        return new TrenkPlusConnection("/Anagrafica/GetNazioni", richiesta, TWRispostaNazioniModel.class);
    }

    /**
     * A GET with no body. getNewsFeed, by contrast, posts a TWRichiestaNewsFeedModel.
     */
    public static TrenkPlusConnection getNews() {
        return new TrenkPlusConnection("/News/GetNews", null, TWRispostaNewsModel.class);
    }

    public static TrenkPlusConnection getNewsFeed(TWRichiestaNewsFeedModel richiesta) {
        return new TrenkPlusConnection("/News/GetNewsFeed", richiesta, TWRispostaNewsFeedModel.class);
    }

    /**
     * POST of the notification request. notificaIsRead marks a single one by its int id.
     */
    public static TrenkPlusConnection getNotifiche(TWRichiestaNotificheModel richiesta) {
        return new TrenkPlusConnection("/Notifiche/GetNotifiche", richiesta, TWRispostaNotificheModel.class);
    }

    public static TrenkPlusConnection getProvince(TWRichiestaComuniModel richiesta) {
        return new TrenkPlusConnection("/Anagrafica/GetProvince", richiesta, TWRispostaProvinceModel.class);
    }

    /**
     * The list call. getRapportoLavoroDettaglio takes its own detail request model.
     */
    public static TrenkPlusConnection getRapportiLavoro(TWRichiestaRapportiLavoroModel richiesta) {
        return new TrenkPlusConnection("/RapportiLavoro/GetRapportiLavoro", richiesta, TWRispostaRapportiLavoroModel.class);
    }

    public static TrenkPlusConnection getRapportoLavoroDettaglio(TWRichiestaRapportoLavoroDettaglioModel richiesta) {
        return new TrenkPlusConnection("/RapportiLavoro/GetRapportoLavoroDettaglio", richiesta, TWRispostaRapportoLavoroDettaglioModel.class);
    }

    /**
     * The request type TWRichiestaRdc has no Model suffix, unlike the other request types; it is
     * serialised the same way.
     */
    public static TrenkPlusConnection getRichiesteDisponibilita(TWRichiestaRdc richiesta) {
        return new TrenkPlusConnection("/Rdc/GetRichiesteDisponibilita", richiesta, TWRispostaRichiesteDisponibilitaModel.class);
    }

    public static TrenkPlusConnection getSurvey(TWRichiestaSurveyModel richiesta) {
        return new TrenkPlusConnection("/Survey/GetSurvey", richiesta, TWRispostaSurveyModel.class);
    }

    public static TrenkPlusConnection getSurveyCompletamento(TWRichiestaSurveyModel richiesta) {
        return new TrenkPlusConnection("/Survey/GetSurveyCompletamento", richiesta, TWRispostaSurveyCompletamentoModel.class);
    }

    /**
     * TWRichiestaSurveyFormazioneCorsoModel in, TWRispostaSurveyFormazioneCorsoModel out.
     */
    public static TrenkPlusConnection getSurveyFormazioneCorso(TWRichiestaSurveyFormazioneCorsoModel richiesta) {
        return new TrenkPlusConnection("/Formazione/GetSurveyFormazioneCorso", richiesta, TWRispostaSurveyFormazioneCorsoModel.class);
    }

    /**
     * TWRichiestaSurveyListModel in, TWRispostaSurveyListModel out.
     */
    public static TrenkPlusConnection getSurveyList(TWRichiestaSurveyListModel richiesta) {
        return new TrenkPlusConnection("/Survey/GetSurveyList", richiesta, TWRispostaSurveyListModel.class);
    }

    /**
     * A GET with no body, parsed into TWRispostaTipologieContrattualiItemModel, a class named as a
     * single item.
     */
    public static TrenkPlusConnection getTipologieContrattuali() {
        return new TrenkPlusConnection("/RapportiLavoro/GetTipologieContrattuali", null, TWRispostaTipologieContrattualiItemModel.class);
    }

    /**
     * A GET with no body; the URL comes back inside TWRispostaVideoUrlModel.
     */
    public static TrenkPlusConnection getVideoPredefinitoMediaRemoteUrlUtente() {
        return new TrenkPlusConnection("/Media/GetVideoPredefinitoMediaRemoteUrlUtente", null, TWRispostaVideoUrlModel.class);
    }

    public static TrenkPlusConnection login(String username, String password, String deviceId, String idAgenteSmartApp) {
        // The body keeps the argument order thanks to the LinkedHashMap, e.g.
        // {"Username":"u","Password":"p","DeviceId":"d","IdAgenteSmartApp":"i"}. Any session
        // cookie in the answer is stored by TrenkPlusClient for later calls.
        return new TrenkPlusConnection("/Account/Login", parametri("Username", username, "Password", password, "DeviceId", deviceId, "IdAgenteSmartApp", idAgenteSmartApp), TWRispostaLoginModel.class);
    }

    public static TrenkPlusConnection logout() {
        // A GET with no body. Whatever the server does, the local cookie store is left as it is.
        return new TrenkPlusConnection("/Account/Logout", null, TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection notificaIsRead(int idNotifica) {
        // The int is boxed, so Gson writes a JSON number: 42 becomes {"IdNotifica":42}, not a
        // string.
        return new TrenkPlusConnection("/Notifiche/NotificaIsRead", parametri("IdNotifica", idNotifica), TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection qrCodeAction(TWRichiestaQRCodeActionModel richiesta) {
        // The QR request model is sent as JSON; the answer is only the base result.
        return new TrenkPlusConnection("/QRCode/QrCodeAction", richiesta, TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection recuperaPassword(String username) {
        // The same body shape as checkCodiceFiscale, with the key "Username" instead.
        return new TrenkPlusConnection("/Account/RecuperaPassword", parametri("Username", username), TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection registraNuovoUtente(TWRichiestaRegistraNuovoUtenteModel richiesta) {
        // The answer has its own class, TWRispostaRegistraNuovoUtenteModel, rather than the base
        // result.
        return new TrenkPlusConnection("/Registrazione/RegistraNuovoUtente", richiesta, TWRispostaRegistraNuovoUtenteModel.class);
    }

    public static TrenkPlusConnection rispostaRichiestaColloquio(TWRichiestaColloquioRispostaModel richiesta) {
        return new TrenkPlusConnection("/Notifiche/RispostaRichiestaColloquio", richiesta, TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection saveAnnunciVideo(TWRichiestaUploadMediaModel richiesta) {
        // An upload: when the model's file is set, TrenkPlusConnection records its path and mime
        // type, and TrenkPlusClient sends the JSON and the file as two multipart parts.
        return new TrenkPlusConnection("/Media/SaveAnnunciVideo", richiesta, TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection saveDisponibilitaSelezioneAnnuncio(TWRichiestaSaveDisponibilitaSelezioneAnnuncioModel richiesta) {
        return new TrenkPlusConnection("/Notifiche/SaveDisponibilitaSelezioneAnnuncio", richiesta, TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection saveMediaUtente(TWRichiestaUploadMediaModel richiesta) {
        // Same upload path as saveAnnunciVideo, with the same request model and multipart
        // handling; only the server path differs.
        return new TrenkPlusConnection("/Media/SaveMediaUtente", richiesta, TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection saveRichiesteDisponibilitaRisposta(TWRichiestaRichiesteDisponibilitaSaveModel richiesta) {
        // The answer is TWRispostaSalvaRichiestaDisponibilitaModel, not the base result.
        return new TrenkPlusConnection("/Rdc/SaveRichiesteDisponibilitaRisposta", richiesta, TWRispostaSalvaRichiestaDisponibilitaModel.class);
    }

    public static TrenkPlusConnection saveSessionCorso(TWRIchiestaFormazioneSessioneModel richiesta) {
        // The request type's name is spelled TWRIchiesta…, with a capital I, unlike the others.
        return new TrenkPlusConnection("/Formazione/SaveSessionCorso", richiesta, TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection saveSurveyRisposta(TWRichiestaSaveSurveyRispostaModel richiesta) {
        return new TrenkPlusConnection("/Survey/SaveSurveyRisposta", richiesta, TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection setNewsFeedLog(TWRichiestaNewsFeedModel richiesta) {
        // Shares TWRichiestaNewsFeedModel with getNewsFeed; here the answer is only the base
        // result.
        return new TrenkPlusConnection("/News/SetNewsFeedLog", richiesta, TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection surveyFormazioneCorsoIscrizione(TWRichiestaFormazioneCorsoIscrizioneModel richiesta) {
        // The answer is TWRispostaSurveyFormazioneIscrizioneCorsoModel.
        return new TrenkPlusConnection("/Formazione/SurveyFormazioneCorsoIscrizione", richiesta, TWRispostaSurveyFormazioneIscrizioneCorsoModel.class);
    }

    public static TrenkPlusConnection surveyFormazioneFinish(TWRichiestaSlideCheckModel richiesta) {
        // surveyFormazioneFinish and surveyFormazioneSlideCheckIn share
        // TWRichiestaSlideCheckModel. Only this one parses a richer answer.
        return new TrenkPlusConnection("/Formazione/SurveyFormazioneFinish", richiesta, TWRispostaSurveyFormazioneFinishModel.class);
    }

    public static TrenkPlusConnection surveyFormazioneSlideCheckIn(TWRichiestaSlideCheckModel richiesta) {
        // Same request model as surveyFormazioneFinish; the answer is only the base result.
        return new TrenkPlusConnection("/Formazione/SurveyFormazioneSlideCheckIn", richiesta, TWRispostaBaseModel.class);
    }

    public static TrenkPlusConnection tryGetDocumentByToken(String idWorkFlowStarterEnc) {
        // Both token lookups parse into TWRispostaWorkflowStarterFirmaModel. They differ in path
        // and in the key sent: IdWorkFlowStarterEnc here, Token in the next call.
        return new TrenkPlusConnection("/Documenti/TryGetDocumentByToken", parametri("IdWorkFlowStarterEnc", idWorkFlowStarterEnc), TWRispostaWorkflowStarterFirmaModel.class);
    }

    public static TrenkPlusConnection tryGetDocumentByTokenFirma(String token) {
        // Sent as {"Token": value}.
        return new TrenkPlusConnection("/Documenti/TryGetDocumentByTokenFirma", parametri("Token", token), TWRispostaWorkflowStarterFirmaModel.class);
    }

    /**
     * Takes alternating names and values. ("A",1,"B",2) gives {"A":1,"B":2} in that order. An odd
     * count throws ArrayIndexOutOfBoundsException, and a name that is not a String throws
     * ClassCastException. A repeated name keeps the later value in the first position. No
     * arguments gives an empty map, which still makes the call a POST with body {}.
     */
    private static Map<String, Object> parametri(Object... nomiValori) {
        Map<String, Object> parametri = new LinkedHashMap<>();
        for (int i = 0; i < nomiValori.length; i += 2)
            parametri.put((String) nomiValori[i], nomiValori[i + 1]);
        return parametri;
    }
}
