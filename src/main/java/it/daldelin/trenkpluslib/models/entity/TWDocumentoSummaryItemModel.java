/*
 * Serializable label and text pair.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWDocumentoSummaryItemModel implements Serializable {

    public String Label;
    public String Testo;
}
