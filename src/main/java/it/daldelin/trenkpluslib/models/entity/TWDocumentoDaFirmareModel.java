/*
 * Serializable public-field record of a document awaiting signature, with workflow ids, branch and
 * agent fields and Date timestamps.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;

public class TWDocumentoDaFirmareModel implements Serializable {

    public int IdFirmaDigitaleWorkflow;
    public int IdUnitaOrganizzativa;
    public int IdFiliale;
    public String Filiale;
    public String LinkLabel;
    public int IdAgente;
    public String Agente;
    public Date DataFirmaDocumento;
    public Date DateIns;
    public String Tag;
    public int RiferimentoMasterWorkflow;
    public int StatoWorkflow;
    /**
     * FIDD is a String here, unlike the int FIDD in other models, and FIDDEnc is stored beside it
     * rather than derived.
     */
    public String FIDD;
    public String FIDDEnc;
    /**
     * The signed state is an int rather than a boolean, so values other than 0 and 1 are not
     * excluded by the type.
     */
    public int DocumentoIsFirmato;
}
