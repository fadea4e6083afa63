// Stand-in for com.radaee.view.VPage of the RadaeePDF SDK (not served): the page shown by the
// view, as the viewer's listener receives it.
package com.radaee.view;

public class VPage {
}
