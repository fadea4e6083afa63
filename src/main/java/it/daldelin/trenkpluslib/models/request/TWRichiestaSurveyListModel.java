/*
 * Filters surveys by type codes and by a Completate flag that can be null; setTipiList keeps the
 * caller's list itself, not a copy.
 */
package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TWRichiestaSurveyListModel implements Serializable {
    public List<Integer> TipiList;
    public Boolean Completate;

    public void setTipiList(ArrayList<Integer> tipi) {
        TipiList = tipi;
    }
}
