package it.daldelin.trenkpluslib.models;

import java.io.Serializable;

/**
 * The fields every answer of the server has. errore 0 means ok; the library gives transport
 * failures negative codes (TrenkPlusClient.ERRORE_*).
 */
public class TWRispostaBaseModel implements Serializable {
    public static final int ERRORE_GENERICO = -1;

    public int errore;
    public String descrizione;

    public TWRispostaBaseModel() {
    }

    /**
     * Copies errore and descrizione, so a failed answer can be handed on as a concrete response.
     */
    public TWRispostaBaseModel(TWRispostaBaseModel risposta) {
        if (risposta != null) {
            errore = risposta.errore;
            descrizione = risposta.descrizione;
        }
    }

    public boolean isOk() {
        return errore == 0;
    }

    public static TWRispostaBaseModel newError(String descrizione) {
        TWRispostaBaseModel risposta = new TWRispostaBaseModel();
        risposta.errore = ERRORE_GENERICO;
        risposta.descrizione = descrizione;
        return risposta;
    }
}
