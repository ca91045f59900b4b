/*
 * Holds one help entry that can be passed between screens in an Intent or Bundle through
 * Parcelable.
 */
package com.calteto.radiofx_kernel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One help article: a title and its text.
 */
public class HelpItem implements Parcelable {

    public final String title;
    public final String text;

    public HelpItem(String title, String text) {
        this.title = title;
        this.text = text;
    }

    /**
     * Reads title then text, the same order writeToParcel writes. Changing one order without the
     * other swaps the two fields.
     */
    protected HelpItem(Parcel in) {
        title = in.readString();
        text = in.readString();
    }

    /**
     * Android looks up this static field by the exact name CREATOR to rebuild items from a Parcel.
     */
    public static final Creator<HelpItem> CREATOR = new Creator<HelpItem>() {
        @Override
        public HelpItem createFromParcel(Parcel in) {
            return new HelpItem(in);
        }

        @Override
        public HelpItem[] newArray(int size) {
            return new HelpItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
    }
}
