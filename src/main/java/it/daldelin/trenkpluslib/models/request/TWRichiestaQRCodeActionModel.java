/*
 * Request carrying the text of a QR code in QrCode.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaQRCodeActionModel implements Serializable {
    public String QrCode;
}
