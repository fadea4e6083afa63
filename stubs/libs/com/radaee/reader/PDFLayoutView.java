// Stand-in for com.radaee.reader.PDFLayoutView of the RadaeePDF SDK (not served): the view that
// shows a document. It keeps the document and the listener it is given; with the library never
// activated no document opens, so it draws nothing and no text can be selected.
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.VPage;

public class PDFLayoutView extends View {

    public interface PDFLayoutListener {
        void OnPDFPageModified(int pageno);
        void OnPDFPageChanged(int pageno);
        void OnPDFAnnotTapped(VPage vpage, Page.Annotation annot);
        void OnPDFBlankTapped();
        void OnPDFSelectEnd(String text);
        void OnPDFOpenURI(String uri);
        void OnPDFOpenJS(String js);
        void OnPDFOpenMovie(String path);
        void OnPDFOpenSound(int[] paras, String path);
        void OnPDFOpenAttachment(String path);
        void OnPDFOpen3D(String path);
        void OnPDFZoomStart();
        void OnPDFZoomEnd();
    }

    private Document doc;
    private PDFLayoutListener listener;

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void PDFOpen(Document doc, PDFLayoutListener listener) {
        this.doc = doc;
        this.listener = listener;
    }

    public void PDFClose() {
        doc = null;
        listener = null;
    }

    public boolean PDFSetSelMarkup(int type) {
        return false;
    }
}
