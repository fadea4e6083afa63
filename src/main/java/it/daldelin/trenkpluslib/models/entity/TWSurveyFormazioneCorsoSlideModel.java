/*
 * One slide of a presentation: its ids, display seconds, attachment type and encoded id, a video
 * URL, and a linked survey with its completion flag.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWSurveyFormazioneCorsoSlideModel implements Serializable {
    public int IDAgenteMultimediaPresentazioneSLIDEPubblica;
    public int IdAgenteMultimediaSplit;
    public int IdAgenteMeeting;
    public int SecondiVisualizzazione;
    public int IDTipoMultimediaAttachment;
    public String IdAgenteMultimediaAttachmentEnc;
    public String UrlVideo;
    public int idSurveyAgente;
    public boolean IsSurveyCompletata;
}
