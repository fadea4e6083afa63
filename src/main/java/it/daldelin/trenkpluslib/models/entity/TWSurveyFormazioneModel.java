/*
 * Holds one training survey or course row for a grouped list, with its meeting, presentation and
 * certificate ids and the session dates on offer. As a ListGroup the same type also stands for a
 * section header made by newHeader.
 */
package it.daldelin.trenkpluslib.models.entity;

import it.daldelin.trenkpluslib.models.util.ListGroup;

import java.util.List;

public class TWSurveyFormazioneModel implements ListGroup {
    public int IDSurvey;
    public int IDSurveyAgente;
    public int IdSurveyAgenteValutazione;
    public String SurveyTipo;
    public boolean SurveyCompletata;
    public String Descrizione;
    public String MessaggioAlert;
    public String UrlImage;
    public int IdAgenteMeeting;
    public String IdAgenteMeetingEnc;
    public int IdAgenteMeetingTipo;
    public int IdAgenteMultimediaPresentazione;
    public boolean IsIscritto;
    public int IdFirmaDigitaleWFStarterAttestato;
    public String IdFirmaDigitaleWFStarterAttestatoEnc;
    public String IdWFStarterAttestatoEnc;
    /**
     * Each entry is a TWSurveyMeetingInfoModel with a start date and participant counts; it stays
     * null on header rows, since newHeader does not set it.
     */
    public List<TWSurveyMeetingInfoModel> CalendarioDisponibilita;

    /**
     * False by default, so rows filled from the server count as data rows.
     */
    public boolean isHeader = false;
    public String header;

    /**
     * Builds a header-only row for a grouped list; every data field keeps its default.
     */
    public static TWSurveyFormazioneModel newHeader(String header) {
        TWSurveyFormazioneModel model = new TWSurveyFormazioneModel();
        model.header = header;
        model.isHeader = true;
        return model;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    @Override
    public String getHeader() {
        return header;
    }
}
