/*
 * Holds one news feed item and builds its media addresses: each getter appends IdMasterEnc to a
 * /Media path as a query value and passes the result to TrenkPlusClient.getAbsoluteUri.
 */
package it.daldelin.trenkpluslib.models.entity;

import it.daldelin.trenkpluslib.TrenkPlusClient;

import java.io.Serializable;
import java.util.Date;

public class TWNewsFeedModel implements Serializable {
    public int TipoMaster;
    public int IdMaster;
    public String IdMasterEnc;
    public int IdCmsNews;
    public String Titolo;
    public String Testo;
    public Date DatePublic;
    public int TipoMultimedia;
    public String UrlVideo;

    public String getImageUriNews() {
        return TrenkPlusClient.getAbsoluteUri("/Media/GetImmagineNews?idMasterEnc=" + IdMasterEnc);
    }

    public String getImageUriVideo() {
        return TrenkPlusClient.getAbsoluteUri("/Media/GetAnteprimaVideo?idMasterEnc=" + IdMasterEnc);
    }

    /**
     * Puts TipoMaster first; for example TipoMaster 2 and IdMasterEnc abc give
     * /Media/GetImmagineNewsFeed?tipoMaster=2&idMasterEnc=abc.
     */
    public String getImageUriNewsFeed() {
        return TrenkPlusClient.getAbsoluteUri("/Media/GetImmagineNewsFeed?tipoMaster=" + TipoMaster + "&idMasterEnc=" + IdMasterEnc);
    }
}
