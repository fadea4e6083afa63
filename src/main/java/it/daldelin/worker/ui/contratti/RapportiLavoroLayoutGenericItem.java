/*
 * Holds an int id fixed at construction and a title that can be set later.
 */
package it.daldelin.worker.ui.contratti;

public class RapportiLavoroLayoutGenericItem
{
    public final int idLabelTitle;
    public String title;

    public RapportiLavoroLayoutGenericItem(int id)
    {
        idLabelTitle = id;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
