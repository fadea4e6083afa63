/*
 * Public-field event record; DataInizio and DataFine are raw Strings rather than Date, so any date
 * parsing is left to the code that reads them.
 */
package it.daldelin.trenkpluslib.models.entity;

public class TWAgendaEventiModel {

    public int IDAgenteMeeting;
    public String Fidd;
    public String title;
    public String DataInizio;
    public String DataFine;
    public boolean IsVisibleDipendente;
    public boolean IsConfermato;
    public String Descrizione;
    public String TooltipText;
    public String NumeroDaRichiamare;
}
