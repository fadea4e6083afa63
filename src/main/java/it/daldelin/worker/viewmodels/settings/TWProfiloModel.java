/*
 * Carries a profile's description and three URI strings for an image, a video and its preview, and
 * flattens them into an Android Parcel so the model can be passed between components.
 * writeToParcel and the Parcel constructor exchange the four fields as strings in one fixed order,
 * and CREATOR rebuilds an instance through that constructor.
 */
package it.daldelin.worker.viewmodels.settings;

import android.os.Parcel;
import android.os.Parcelable;

import it.daldelin.worker.ui.util.LoginManager;

public class TWProfiloModel implements Parcelable {
    /**
     * This initializer runs in every constructor, the Parcel one included, before the constructor
     * body, so LoginManager.currentUser must be set whenever an instance is created. The Parcel
     * constructor then overwrites the value.
     */
    private String descrizione = LoginManager.currentUser.CognomeNome;
    private String uriImage;
    private String uriVideo;
    private String uriVideoPreview;


    public TWProfiloModel(){}
    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    public TWProfiloModel(Parcel in){
        descrizione = in.readString();
        uriImage = in.readString();
        uriVideo = in.readString();
        uriVideoPreview = in.readString();
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getImage() {
        return uriImage;
    }

    public void setImage(String image) {
        this.uriImage = image;
    }

    public String getVideo() {
        return uriVideo;
    }

    public void setVideo(String video) {
        this.uriVideo = video;
    }

    public String getVideoPreview() {
        return uriVideoPreview;
    }

    public void setVideoPreview(String videoPreview) {
        this.uriVideoPreview = videoPreview;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no file descriptors, since only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read back in the same position in the Parcel constructor.
        dest.writeString(descrizione);
        dest.writeString(uriImage);
        dest.writeString(uriVideo);
        dest.writeString(uriVideoPreview);
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator CREATOR
            = new Creator() {
        public TWProfiloModel createFromParcel(Parcel in) {
            return new TWProfiloModel(in);
        }

        public TWProfiloModel[] newArray(int size) {
            return new TWProfiloModel[size];
        }
    };
}
