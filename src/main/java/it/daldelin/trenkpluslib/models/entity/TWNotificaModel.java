package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;

public class TWNotificaModel implements Serializable {
    public int _ID;
    public int IdMessaggio;
    public String Messaggio;
    public String DescrizioneTipoNotifica;
    public Date DataInserimento;
    public boolean DaLeggere;
}
