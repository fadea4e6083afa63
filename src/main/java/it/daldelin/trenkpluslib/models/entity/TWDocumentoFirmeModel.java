/*
 * Serializable pairing of a signature item list with an int approval state.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.List;

public class TWDocumentoFirmeModel implements Serializable {

    public List<TWDocumentoFirmaItemModel> FirmeList;
    public int StatoApprovazione;
}
