package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;

public class TWRispostaFileModel extends TWRispostaBaseModel {
    public String filePath;

    public TWRispostaFileModel() {
    }

    public TWRispostaFileModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }

    /**
     * A file saved on the device: an ok answer.
     */
    public TWRispostaFileModel(String filePath) {
        this.filePath = filePath;
    }
}
