package it.daldelin.trenkpluslib.models.request;

import java.io.File;
import java.io.Serializable;

public class TWRichiestaUploadMediaModel implements Serializable {
    /**
     * Sent as the file part of a multipart upload, not in the JSON: transient keeps it out of
     * the JSON body.
     */
    public transient File file;
    public int IdCmsAnnunci;
    public int IDTipoMultimedia;
    public boolean ClientSideMultimediaChecked;
    public String mimeType;
}
