/*
 * Serializable public-field record with no behaviour, mixing int ids, boolean flags, counters,
 * Strings and Date timestamps; nothing in the class checks or links its values, so every rule
 * about them lives in the code that fills or reads it.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;

public class TWAnnunciModel implements Serializable {

    /**
     * Reference fields stay null until assigned, while int and boolean fields default to 0 and
     * false, so an absent id or flag cannot be told apart from a real zero or false.
     */
    public int IDAnnunci;
    public int IDAzienda;
    public int IDSettoreAzienda;
    public int IDFiliale;
    public String LuoghiLavoro;
    public int NumeroLavoratori;
    public String Posizione;
    public String Annuncio;
    public int IDLivelloIstruzione;
    public int IDQualificaProFISTAT;
    public String Introduzione1;
    public String IntroduzioneAnnuncio;
    public String Introduzione2;
    public String UrlVideo;

    public String InformativaPrivacyText;
    public String InformativaPrivacyLink;

    public boolean Visible;
    public boolean EnableImpostazioni;
    public int IDTipoMultimedia;
    public int IDUserIns;
    public int IDUserUpd;
    public Date DateIns;
    public Date DateUpd;
    public int NrCandidatiTOT;
    public int StatoComunicazioneHelpLavoro;
    public int StatoComunicazioneMonster;
    public int StatoComunicazione;
    public String Azienda;
    public int IDTipoSelezione;
    public int IDAgenteRiferimento;
    public boolean AziendaIsSchermata;
    public String QualificaProFISTAT;
    public String Contatti;
    public boolean IsRicercaInterna;
    public boolean IsAnnuncioTEST;
    public int IdMansione;
    public int IdAgenteMultimedia;
    public String IdAnnuncioEnc;
    public String FilialeNome;
    /**
     * DataDal and DataAl are independent Date fields; no code here checks that DataDal comes
     * before DataAl.
     */
    public Date DataDal;
    public Date DataAl;
}
