// Stand-in for com.radaee.pdf.Page of the RadaeePDF SDK (not served): only the annotation type
// the viewer's listener receives.
package com.radaee.pdf;

public class Page {

    public class Annotation {
    }
}
