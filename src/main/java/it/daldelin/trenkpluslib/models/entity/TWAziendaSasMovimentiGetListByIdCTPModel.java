/*
 * Serializable public-field row of movement data with Date timestamps and an int QTA.
 */
package it.daldelin.trenkpluslib.models.entity;

import java.io.Serializable;
import java.util.Date;

public class TWAziendaSasMovimentiGetListByIdCTPModel implements Serializable {

    public String NomeCodicePagamento;
    public String Agente;
    public String TipoMovimento;
    public Date DataLiquidato;
    public Date DateINS;
    public int QTA;
    /**
     * The int id here and the String IdWFVoucherDipEnc below are separate fields; setting one does
     * not fill the other.
     */
    public int IdWFStarterVoucherDip;
    public String IdWFVoucherDipEnc;
    public String Banca;
    public String FilialeBanca;
}
