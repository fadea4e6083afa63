/*
 * Capitalises the first character and lowercases the rest, so "mARIO" becomes "Mario"; null or
 * empty input gives "".
 */
package it.daldelin.worker.ui.util;

public class StringManager {
    public static String convert(String str){
        String result = "";
        if(str != null && !str.isEmpty())
            result = str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
        return result;
    }
}
