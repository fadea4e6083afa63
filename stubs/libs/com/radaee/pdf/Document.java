// Stand-in for com.radaee.pdf.Document of the RadaeePDF SDK (not served). The library is never
// activated (Global.Init refuses every key), so opening fails with the library's unknown-error
// code, and a document is never open for the other calls.
package com.radaee.pdf;

public class Document {

    /** Open's answer while the library is not activated: not one of the codes it names. */
    private static final int ERR_NOT_ACTIVATED = -4;

    public interface PDFFontDelegate {
        String GetExtFont(String collection, String fname, int flag_serif, int[] ret_flags);
    }

    /** A source of PDF bytes other than a file, such as util.PDFAssetStream. */
    public interface PDFStream {
    }

    private PDFFontDelegate fontDelegate;

    public int Open(String path, String password) {
        return ERR_NOT_ACTIVATED;
    }

    public int OpenStream(PDFStream stream, String password) {
        return ERR_NOT_ACTIVATED;
    }

    public boolean SetCache(String path) {
        return false;
    }

    public void SetFontDel(PDFFontDelegate del) {
        fontDelegate = del;
    }

    public float[] GetPagesMaxSize() {
        return null;
    }

    public boolean CanSave() {
        return false;
    }

    public void Close() {
        fontDelegate = null;
    }
}
