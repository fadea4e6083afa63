/*
 * Seven public int counters with no methods; an unset counter reads 0, the same as a real zero
 * count.
 */
package it.daldelin.trenkpluslib.models.entity;

public class TWContatoriModel {
    public int CountFormazione;
    public int CountNotifiche;
    public int CountIncarichi ;
    public int CountDocumentiDaFirmare;
    public int CountAnnunciUtente;
    public int CountMeeting;
    public int CountRDC;
}
