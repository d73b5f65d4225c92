/*
 * Wraps one line of text as a plain print item that parcels as a single string.
 */
package com.didi.aam.oil.service.bp;

import android.os.Parcel;
import android.os.Parcelable;

public class PrintTextData  extends PrintData implements Parcelable{
    public String text;

    public PrintTextData(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the text is parcelled; a null text is written and read back as null by writeString
        // and readString.
        out.writeString(text);
    }


    public static final Parcelable.Creator<PrintTextData> CREATOR = new Parcelable.Creator<PrintTextData>() {
        public PrintTextData createFromParcel(Parcel in) {
            return new PrintTextData(in);
        }
        public PrintTextData[] newArray(int size) {
            return new PrintTextData[size];
        }
    };

    private PrintTextData(Parcel in) {
        text = in.readString();
    }
}
