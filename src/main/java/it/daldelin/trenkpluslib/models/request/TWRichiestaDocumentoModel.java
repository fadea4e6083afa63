/*
 * Request for one document, named by its encoded FiddEnc id.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaDocumentoModel implements Serializable {
    public String FiddEnc;
}
