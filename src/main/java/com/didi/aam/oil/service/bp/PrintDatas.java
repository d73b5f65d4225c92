/*
 * Builds an ordered list of print items, mixing text entries with named printer commands through
 * chainable add methods that each return this. The list is parcelled as a whole, so every item
 * added must be Parcelable, as the command and text items are.
 */
package com.didi.aam.oil.service.bp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PrintDatas implements Parcelable{
    private List<PrintData> items = new ArrayList<PrintData>(6);

    /**
     * Shared instances whose names match the keys of PrinterCommands.commandMap; the same object
     * may appear in the list many times.
     */
    private static final PrintCommandData alignCenterCommand = new PrintCommandData("command_align_center");
    private static final PrintCommandData alignLeftCommand = new PrintCommandData("command_align_left");
    private static final PrintCommandData resetCommand = new PrintCommandData("COMMAND_RESET_PRINTER");
    private static final PrintCommandData alignRightCommand = new PrintCommandData("command_align_right");
    private static final PrintCommandData nextRowCommand = new PrintCommandData("command_next_row");

    /**
     * An index past the end returns null, but a negative index passes the check and items.get
     * throws.
     */
    public PrintData getItem(int index) {
        if (index < getItemCount()) {
            return items.get(index);
        }
        return null;
    }

    public PrintDatas() {

    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(items);
    }

    public static final Parcelable.Creator<PrintDatas> CREATOR = new Parcelable.Creator<PrintDatas>() {
        public PrintDatas createFromParcel(Parcel in) {
            return new PrintDatas(in);
        }


        public PrintDatas[] newArray(int size) {
            return new PrintDatas[size];
        }
    };

    private PrintDatas(Parcel in) {
        // After unparcelling, each item is a new object rebuilt through its class's CREATOR, so
        // the command instances are no longer shared.
        items = in.readArrayList(PrintData.class.getClassLoader());
    }

    public PrintDatas addReset() {
        addItem(resetCommand);
        return this;
    }

    public PrintDatas addAlignLeft() {
        addItem(alignLeftCommand);
        return this;
    }

    /**
     * A count of zero or below adds nothing; 3 appends the same next-row command three times.
     */
    public PrintDatas addNewRows(int rowCount) {
        for (int i = 0; i < rowCount; i++) {
            addItem(nextRowCommand);
        }
        return this;
    }

    public PrintDatas addItem(PrintData printData) {
        items.add(printData);
        return this;
    }

    public PrintDatas addCenteredItem(PrintData printData) {
        if (printData != null) {
            addItem(alignCenterCommand);
            addItem(printData);
        }
        return this;
    }
}
