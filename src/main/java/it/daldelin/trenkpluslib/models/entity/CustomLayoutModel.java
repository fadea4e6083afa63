/*
 * Public-field data holder with no methods; unlike several sibling models it does not implement
 * Serializable.
 */
package it.daldelin.trenkpluslib.models.entity;

public class CustomLayoutModel {
    public int IdAzienda;
    public String RagioneSociale ;
    public boolean CustomLayoutEnable;
    public String UrlLogo;
    public String CryptLogo;
    public String NomeFileLogo;
    public int IdCMSUploadTipologia;

}
