/*
 * Holds the drawable and string resource ids of one intro page. It can travel in a Bundle either
 * as Serializable or as Parcelable.
 */
package it.daldelin.worker.ui.intro;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class IntroPage implements Serializable, Parcelable {
    public int textId;
    public int icona;

    /**
     * Arguments come icon first, then text, the opposite of the field order.
     */
    public IntroPage(int icona, int textId) {
        this.textId = textId;
        this.icona = icona;
    }

    /**
     * Reads textId then icona, the same order writeToParcel writes them; changing one order
     * without the other swaps the two ids.
     */
    protected IntroPage(Parcel in) {
        textId = in.readInt();
        icona = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(textId);
        dest.writeInt(icona);
    }

    public static final Parcelable.Creator<IntroPage> CREATOR = new Parcelable.Creator<IntroPage>() {
        @Override
        public IntroPage createFromParcel(Parcel in) {
            return new IntroPage(in);
        }

        @Override
        public IntroPage[] newArray(int size) {
            return new IntroPage[size];
        }
    };
}
