/*
 * Aggregates a document's workflow, access list, summary items and signatures as nested models and
 * lists; each stays null until filled.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.List;

public class TWDocumentoModel implements Serializable {
    public String FIDDEnc;
    public TWFirmaWorkflowModel FirmaDigitaleWorkFlow;
    public List<TWDocumentoAccessoModel> AccessiDocumento;
    public List<TWDocumentoSummaryItemModel> Summaries;
    public TWDocumentoFirmeModel Firma;
}
