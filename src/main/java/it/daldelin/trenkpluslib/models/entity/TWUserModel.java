/*
 * Holds a user's credentials, ids and name; isInterno and isReferente test TipoAgente against the
 * constants 1 and 2.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;

public class TWUserModel implements Serializable {
    public static final int TIPO_INTERNO = 1;
    public static final int TIPO_REFERENTE = 2;

    public String username;
    public String password;
    public int idAgente;
    public String idAgenteEnc;
    public int idAgenteSmart;
    public String CognomeNome;
    public int TipoAgente;

    /**
     * A TipoAgente other than 1 or 2 makes both checks false.
     */
    public boolean isInterno() {
        return TipoAgente == TIPO_INTERNO;
    }

    public boolean isReferente() {
        return TipoAgente == TIPO_REFERENTE;
    }
}
