/*
 * Turns a throwable's whole stack trace, as printStackTrace would print it, into a String; a null
 * throwable throws.
 */
package it.daldelin.trenkpluslib.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
