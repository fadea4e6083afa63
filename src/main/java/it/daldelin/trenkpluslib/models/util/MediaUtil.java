package it.daldelin.trenkpluslib.models.util;

import android.webkit.MimeTypeMap;

import java.io.File;

public class MediaUtil {

    /**
     * From the file's extension; null when the extension is missing or unknown.
     */
    public static String getMimeType(File file) {
        String estensione = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        if (estensione == null || estensione.isEmpty())
            return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(estensione.toLowerCase());
    }
}
