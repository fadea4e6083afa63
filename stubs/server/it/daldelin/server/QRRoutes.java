package it.daldelin.server;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaQRCodeActionModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The QR codes the agency puts up (data/qrcode.json): a clocking totem records that the user
 * passed by it. Any other code is refused.
 */
public class QRRoutes {
    public static final int ERRORE_CODICE_SCONOSCIUTO = 170;

    public static class Totem {
        public String Codice;
        public String Luogo;
    }

    public static class Passaggio {
        public int IdAgente;
        public String Codice;
        public Date Data;
    }

    private final Store store;

    QRRoutes(TrenkPlusServer server) {
        store = server.store;
        server.route("/QRCode/QrCodeAction", this::qrCodeAction);
    }

    private Object qrCodeAction(TrenkPlusServer.Chiamata chiamata) {
        Utente utente = chiamata.utente();
        String codice = chiamata.corpo(TWRichiestaQRCodeActionModel.class).QrCode;
        for (Totem totem : store.lista("qrcode", Totem.class)) {
            if (totem.Codice.equals(codice)) {
                Passaggio passaggio = new Passaggio();
                passaggio.IdAgente = utente.IdAgente;
                passaggio.Codice = codice;
                passaggio.Data = new Date();
                store.lista("passaggi", Passaggio.class).add(passaggio);

                TWRispostaBaseModel risposta = new TWRispostaBaseModel();
                risposta.descrizione = "Presenza registrata presso " + totem.Luogo + " alle "
                        + new SimpleDateFormat("HH:mm", Locale.ITALY).format(passaggio.Data);
                return risposta;
            }
        }
        return TrenkPlusServer.errore(ERRORE_CODICE_SCONOSCIUTO, "Codice QR non riconosciuto");
    }
}
