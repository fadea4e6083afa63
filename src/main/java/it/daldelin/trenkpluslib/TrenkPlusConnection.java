package it.daldelin.trenkpluslib;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.request.TWRichiestaUploadMediaModel;

import java.io.File;
import java.io.Serializable;

/**
 * One call to the server, as TrenkPlusAPI builds it and TrenkPlusClient sends it. It can travel in
 * an Intent: the request is kept as its JSON text. A call with a request is a POST of that JSON,
 * one without is a GET.
 */
public class TrenkPlusConnection implements Serializable {
    final String method;
    final String path;
    final String body;
    final Class<? extends TWRispostaBaseModel> responseClass;
    /**
     * Set for an upload: the file goes with the JSON in a multipart body.
     */
    final String filePath;
    final String mimeType;

    TrenkPlusConnection(String path, Object richiesta, Class<? extends TWRispostaBaseModel> responseClass) {
        this.method = richiesta == null ? "GET" : "POST";
        this.path = path;
        this.body = richiesta == null ? null : TrenkPlusClient.gson.toJson(richiesta);
        this.responseClass = responseClass;
        File file = richiesta instanceof TWRichiestaUploadMediaModel ? ((TWRichiestaUploadMediaModel) richiesta).file : null;
        this.filePath = file == null ? null : file.getPath();
        this.mimeType = file == null ? null : ((TWRichiestaUploadMediaModel) richiesta).mimeType;
    }
}
