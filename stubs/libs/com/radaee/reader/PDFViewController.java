// Stand-in for com.radaee.reader.PDFViewController of the RadaeePDF SDK (not served): the calls
// the viewer makes on a controller (it never sets one).
package com.radaee.reader;

import com.radaee.pdf.Page;

public interface PDFViewController {

    void OnPageChanged(int pageno);

    void OnAnnotTapped(Page.Annotation annot);

    void OnBlankTapped();

    void OnSelectEnd();
}
