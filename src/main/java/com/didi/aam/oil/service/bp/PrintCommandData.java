/*
 * Carries one printer command name as a print item that reports itself as a command and parcels as
 * a single string.
 */
package com.didi.aam.oil.service.bp;

import android.os.Parcel;
import android.os.Parcelable;

public class PrintCommandData extends PrintData implements Parcelable {
    public String command;

    public PrintCommandData(String command) {
        this.command = command;
    }

    @Override
    public boolean isCommand() {
        return true;
    }

    @Override
    public String getText() {
        return command;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the command string is parcelled; the private Parcel constructor reads it back, so a
        // copy holds an equal name but is a new object.
        out.writeString(command);
    }

    public static final Parcelable.Creator<PrintCommandData> CREATOR = new Parcelable.Creator<PrintCommandData>() {
        public PrintCommandData createFromParcel(Parcel in) {
            return new PrintCommandData(in);
        }


        public PrintCommandData[] newArray(int size) {
            return new PrintCommandData[size];
        }
    };

    private PrintCommandData(Parcel in) {
        command = in.readString();
    }
}
