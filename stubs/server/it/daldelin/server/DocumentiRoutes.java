package it.daldelin.server;

import it.daldelin.trenkpluslib.TrenkPlusClient;
import it.daldelin.trenkpluslib.models.entity.TWArchivioDocumentiCategoriaModel;
import it.daldelin.trenkpluslib.models.entity.TWArchivioDocumentoModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoAccessoModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoDaFirmareModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoFirmaItemModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoFirmeModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoModel;
import it.daldelin.trenkpluslib.models.entity.TWDocumentoSummaryItemModel;
import it.daldelin.trenkpluslib.models.entity.TWFirmaWorkflowModel;
import it.daldelin.trenkpluslib.models.entity.TWWorkflowStarterFirmaModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaArchivioDocumentiModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaFirmaDocumentoModel;
import it.daldelin.trenkpluslib.models.request.TWRispostaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiCategorieModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaArchivioDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaDocumentiModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaFirmaDocumentoModel;
import it.daldelin.trenkpluslib.models.response.TWRispostaWorkflowStarterFirmaModel;
import it.daldelin.trenkpluslib.utils.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * The user's documents (data/documenti.json, their PDFs in data/documenti/): those waiting for
 * the user's signature, the archive by category (data/documenticategorie.json), the summary, the
 * PDF, and signing or refusing with a code of the mobile token. A signature makes a signed copy
 * that takes the document's place in the archive.
 */
public class DocumentiRoutes {
    public static final int ERRORE_DOCUMENTO = 180;
    public static final int ERRORE_FIRMA = 181;
    public static final int ERRORE_CODICE = 182;

    public static class Documento {
        public int FIDD;
        public String FIDDEnc;
        public int IdAgente;
        public String Titolo;
        public int TipoDoc;
        public Date DataCompetenza;
        public Date DateIns;
        public int IdFiliale;
        public String Filiale;
        /**
         * The PDF, in data/documenti.
         */
        public String File;
        public int IdFirmaDigitaleWorkflow;
        public String IdWorkFlowEnc;
        public String IdWorkFlowStarterEnc;
        public List<TWDocumentoSummaryItemModel> Summaries;
        public List<TWDocumentoAccessoModel> AccessiDocumento;
        public List<TWDocumentoFirmaItemModel> Firme;
        /**
         * After a signature: the token that finds it again, and the signed copy.
         */
        public String TokenFirma;
        public String FIDDEncFirmato;
        /**
         * Of a signed copy: the signature's line, added to the PDF.
         */
        public String NotaFirma;
    }

    private final Store store;

    DocumentiRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/Documenti/GetDocumentiDaFirmare", this::getDocumentiDaFirmare);
        server.route("/Archivio/GetArchivioDocumentiCategorie", this::getArchivioDocumentiCategorie);
        server.route("/Archivio/GetArchivioDocumenti", this::getArchivioDocumenti);
        server.route("/Documenti/GetDocumentSummaryByFIDD", this::getDocumentSummaryByFIDD);
        server.route("/Documenti/GetDocumentSummaryByIdWorkFlow", this::getDocumentSummaryByIdWorkFlow);
        server.route("/Documenti/TryGetDocumentByToken", this::tryGetDocumentByToken);
        server.route("/Documenti/DownloadPDF", this::downloadPDF);
        server.route("/Documenti/FirmaDocumento", this::firmaDocumento);
        server.route("/Documenti/TryGetDocumentByTokenFirma", this::tryGetDocumentByTokenFirma);
    }

    /**
     * The user's signature that the document waits for, or null.
     */
    private static TWDocumentoFirmaItemModel firmaInAttesa(Documento documento, int idAgente) {
        if (documento.IdAgente != idAgente || documento.FIDDEncFirmato != null || documento.Firme == null)
            return null;
        for (TWDocumentoFirmaItemModel firma : documento.Firme)
            if (firma.IdAgenteFirmatario == idAgente && firma.Stato == 0 && !firma.IsFirmaScaduta)
                return firma;
        return null;
    }

    static List<Documento> daFirmare(Store store, Utente utente) {
        List<Documento> documenti = new ArrayList<>();
        for (Documento d : store.lista("documenti", Documento.class))
            if (firmaInAttesa(d, utente.IdAgente) != null)
                documenti.add(d);
        return documenti;
    }

    /**
     * The archive: the user's documents that wait for no signature, signed copies in place of
     * what they copy.
     */
    private List<Documento> archivio(Utente utente) {
        List<Documento> documenti = new ArrayList<>();
        for (Documento d : store.lista("documenti", Documento.class))
            if (d.IdAgente == utente.IdAgente && d.FIDDEncFirmato == null && firmaInAttesa(d, utente.IdAgente) == null)
                documenti.add(d);
        documenti.sort(Comparator.comparing((Documento d) -> d.DataCompetenza).reversed());
        return documenti;
    }

    private Object getDocumentiDaFirmare(TrenkPlusServer.Chiamata chiamata) {
        TWRispostaDocumentiModel risposta = new TWRispostaDocumentiModel();
        risposta.Dati = new ArrayList<>();
        for (Documento d : daFirmare(store, chiamata.utente())) {
            TWDocumentoDaFirmareModel model = new TWDocumentoDaFirmareModel();
            model.IdFirmaDigitaleWorkflow = d.IdFirmaDigitaleWorkflow;
            model.IdFiliale = d.IdFiliale;
            model.Filiale = d.Filiale;
            model.LinkLabel = d.Titolo;
            model.IdAgente = d.IdAgente;
            model.DateIns = d.DateIns;
            model.FIDD = String.valueOf(d.FIDD);
            model.FIDDEnc = d.FIDDEnc;
            risposta.Dati.add(model);
        }
        risposta.Dati.sort(Comparator.comparing((TWDocumentoDaFirmareModel d) -> d.DateIns).reversed());
        return risposta;
    }

    /**
     * The categories that hold some of the user's archive, with their count.
     */
    private Object getArchivioDocumentiCategorie(TrenkPlusServer.Chiamata chiamata) {
        List<Documento> archivio = archivio(chiamata.utente());
        TWRispostaArchivioDocumentiCategorieModel risposta = new TWRispostaArchivioDocumentiCategorieModel();
        risposta.Dati = new ArrayList<>();
        for (TWArchivioDocumentiCategoriaModel categoria : store.lista("documenticategorie", TWArchivioDocumentiCategoriaModel.class)) {
            TWArchivioDocumentiCategoriaModel model = new TWArchivioDocumentiCategoriaModel();
            model.TipoDoc = categoria.TipoDoc;
            model.Descrizione = categoria.Descrizione;
            for (Documento d : archivio)
                if (d.TipoDoc == categoria.TipoDoc)
                    model.NumeroDocumenti++;
            if (model.NumeroDocumenti > 0)
                risposta.Dati.add(model);
        }
        return risposta;
    }

    /**
     * The archive's documents of category TipoDoc (0: all), newest first.
     */
    private Object getArchivioDocumenti(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        int tipoDoc = chiamata.corpo(TWRichiestaArchivioDocumentiModel.class).TipoDoc;
        TWRispostaArchivioDocumentiModel risposta = new TWRispostaArchivioDocumentiModel();
        risposta.Dati = new ArrayList<>();
        for (Documento d : archivio(utente)) {
            if (tipoDoc != 0 && d.TipoDoc != tipoDoc)
                continue;
            TWArchivioDocumentoModel model = new TWArchivioDocumentoModel();
            model.IDDipendente = d.IdAgente;
            model.IdAgente = d.IdAgente;
            model.Descrizione = d.Titolo;
            model.Bookmark = d.Titolo;
            model.FIDD = d.FIDD;
            model.FIDDEnc = d.FIDDEnc;
            model.DataCompetenza = d.DataCompetenza;
            model.TipoDoc = d.TipoDoc;
            model.NumeroDocumenti = 1;
            risposta.Dati.add(model);
        }
        return risposta;
    }

    /**
     * The user's document whose field (read by campo) equals the value, or null.
     */
    private Documento documento(Utente utente, Function<Documento, String> campo, String valore) {
        for (Documento d : store.lista("documenti", Documento.class))
            if (d.IdAgente == utente.IdAgente && valore != null && valore.equals(campo.apply(d)))
                return d;
        return null;
    }

    private Object getDocumentSummaryByFIDD(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        return summary(utente, documento(utente, d -> d.FIDDEnc, chiamata.corpo(TWRichiestaDocumentoModel.class).FiddEnc));
    }

    private Object getDocumentSummaryByIdWorkFlow(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        return summary(utente, documento(utente, d -> d.IdWorkFlowEnc, chiamata.parametro("IdWorkFlowEnc")));
    }

    /**
     * The document as the app shows it; the reading is added to its accesses.
     */
    private Object summary(Utente utente, Documento documento) {
        if (documento == null)
            return TrenkPlusServer.errore(ERRORE_DOCUMENTO, "Documento non trovato");
        TWDocumentoAccessoModel accesso = new TWDocumentoAccessoModel();
        accesso.Utente = utente.CognomeNome;
        accesso.AccessTime = new Date();
        accesso.ModoDiAccesso = "App";
        documento.AccessiDocumento.add(accesso);

        TWDocumentoModel model = new TWDocumentoModel();
        model.FIDDEnc = documento.FIDDEnc;
        model.Summaries = documento.Summaries;
        model.AccessiDocumento = documento.AccessiDocumento;
        if (documento.IdFirmaDigitaleWorkflow > 0) {
            model.FirmaDigitaleWorkFlow = new TWFirmaWorkflowModel();
            model.FirmaDigitaleWorkFlow.IdFirmaDigitaleWorkFlow = documento.IdFirmaDigitaleWorkflow;
            model.Firma = new TWDocumentoFirmeModel();
            model.Firma.FirmeList = documento.Firme;
        }
        TWRispostaDocumentoModel risposta = new TWRispostaDocumentoModel();
        risposta.Dati = model;
        return risposta;
    }

    /**
     * A document made by a workflow starter (a link in a notification): its FIDDEnc.
     */
    private Object tryGetDocumentByToken(TrenkPlusServer.Chiamata chiamata) {
        Documento documento = documento(chiamata.utente(), d -> d.IdWorkFlowStarterEnc, chiamata.parametro("IdWorkFlowStarterEnc"));
        if (documento == null)
            return TrenkPlusServer.errore(ERRORE_DOCUMENTO, "Documento non trovato");
        return starter(true, "Documento disponibile", documento.FIDDEnc);
    }

    private static TWRispostaWorkflowStarterFirmaModel starter(boolean creato, String messaggio, String fiddEnc) {
        TWRispostaWorkflowStarterFirmaModel risposta = new TWRispostaWorkflowStarterFirmaModel();
        risposta.Dati = new TWWorkflowStarterFirmaModel();
        risposta.Dati.IsDocumentoCreato = creato;
        risposta.Dati.Messaggio = messaggio;
        risposta.Dati.FIDDEnc = fiddEnc;
        return risposta;
    }

    /**
     * The PDF's bytes; a signed copy carries its signature's line at the end, as a PDF comment.
     */
    private Object downloadPDF(TrenkPlusServer.Chiamata chiamata) throws IOException {
        Documento documento = documento(chiamata.utente(), d -> d.FIDDEnc, chiamata.parametro("FiddEnc"));
        if (documento == null)
            return TrenkPlusServer.errore(ERRORE_DOCUMENTO, "Documento non trovato");
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write(Files.readAllBytes(new File(new File(store.cartella, "documenti"), documento.File).toPath()));
        if (documento.NotaFirma != null)
            pdf.write(("% " + documento.NotaFirma + "\n").getBytes(StandardCharsets.UTF_8));
        return pdf.toByteArray();
    }

    /**
     * Signs (Approvato) or refuses the user's pending signature IndiceFirma. The code is one of the
     * user's mobile token made for the workflow's last four digits, unless the document asks none
     * for that answer (VerificaFirmaPositivo/Negativo 0); Key is the first half of the user token.
     */
    private Object firmaDocumento(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        TWRichiestaFirmaDocumentoModel richiesta = chiamata.corpo(TWRichiestaFirmaDocumentoModel.class);
        Documento documento = documento(utente, d -> d.FIDDEnc, richiesta.FIDDEnc);
        TWDocumentoFirmaItemModel firma = documento == null ? null : firmaInAttesa(documento, utente.IdAgente);
        if (firma == null || firma.IndiceFirma != richiesta.IndiceFirma)
            return TrenkPlusServer.errore(ERRORE_FIRMA, "Il documento non attende la tua firma");
        if ((richiesta.Approvato ? firma.VerificaFirmaPositivo : firma.VerificaFirmaNegativo) > 0) {
            String userToken = MobileTokenRoutes.servizio(store, utente.IdAgente).UserToken;
            String idWorkflow = String.valueOf(documento.IdFirmaDigitaleWorkflow);
            if (userToken == null || !userToken.substring(0, userToken.length() / 2).equals(richiesta.Key)
                    || !MobileTokenRoutes.codiceValido(store, utente, richiesta.TokenPassCode, idWorkflow.substring(Math.max(0, idWorkflow.length() - 4))))
                return TrenkPlusServer.errore(ERRORE_CODICE, "Il codice non è valido o è scaduto: generane uno nuovo");
        }
        Date adesso = new Date();
        firma.Stato = richiesta.Approvato ? 1 : 2;
        firma.DateTimeFirma = adesso;
        firma.Nota = (richiesta.Approvato ? "Firmato" : "Rifiutato") + " con mobile token il " + DateUtils.toDateTimeString(adesso);
        documento.TokenFirma = UUID.randomUUID().toString().replace("-", "");
        if (richiesta.Approvato) {
            List<Documento> documenti = store.lista("documenti", Documento.class);
            Documento copia = TrenkPlusClient.gson.fromJson(TrenkPlusClient.gson.toJson(documento), Documento.class);
            copia.FIDD = documenti.stream().mapToInt(d -> d.FIDD).max().orElse(0) + 1;
            copia.FIDDEnc = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            copia.IdWorkFlowEnc = null;
            copia.IdWorkFlowStarterEnc = null;
            copia.TokenFirma = null;
            copia.AccessiDocumento = new ArrayList<>();
            copia.NotaFirma = "Firmato digitalmente da " + utente.CognomeNome + " il " + DateUtils.toDateTimeString(adesso);
            documenti.add(copia);
            documento.FIDDEncFirmato = copia.FIDDEnc;
        }
        TWRispostaFirmaDocumentoModel risposta = new TWRispostaFirmaDocumentoModel();
        risposta.Dati.IdFirmaDigitaleWorkflowStarterFirmeEnc = documento.TokenFirma;
        return risposta;
    }

    /**
     * After a signature: the signed copy; after a refusal no copy is made.
     */
    private Object tryGetDocumentByTokenFirma(TrenkPlusServer.Chiamata chiamata) {
        Documento documento = documento(chiamata.utente(), d -> d.TokenFirma, chiamata.parametro("Token"));
        if (documento == null)
            return TrenkPlusServer.errore(ERRORE_DOCUMENTO, "Documento non trovato");
        if (documento.FIDDEncFirmato == null)
            return starter(false, "Hai rifiutato il documento: la tua risposta è stata registrata", null);
        return starter(true, "Documento firmato", documento.FIDDEncFirmato);
    }
}
