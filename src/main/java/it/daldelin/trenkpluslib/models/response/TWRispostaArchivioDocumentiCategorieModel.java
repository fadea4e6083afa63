/*
 * Answer listing document archive categories in Dati. The constructor taking a base answer copies
 * only its status fields and leaves Dati null.
 */
package it.daldelin.trenkpluslib.models.response;

import it.daldelin.trenkpluslib.models.TWRispostaBaseModel;
import it.daldelin.trenkpluslib.models.entity.TWArchivioDocumentiCategoriaModel;

import java.util.List;

public class TWRispostaArchivioDocumentiCategorieModel extends TWRispostaBaseModel {
    public List<TWArchivioDocumentiCategoriaModel> Dati;

    public TWRispostaArchivioDocumentiCategorieModel() {
    }

    public TWRispostaArchivioDocumentiCategorieModel(TWRispostaBaseModel risposta) {
        super(risposta);
    }
}
