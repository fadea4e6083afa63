/*
 * Report of an error with its message, stack trace text and a map of extra values. The constructor
 * that takes a string sets only message and leaves the other fields null.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;
import java.util.Map;

public class TWRichiestaErrorReportModel implements Serializable {
    public String message;
    public String stacktrace;
    public Map<String, Object> extraInformation;

    public TWRichiestaErrorReportModel() {
    }

    public TWRichiestaErrorReportModel(String message) {
        this.message = message;
    }
}
