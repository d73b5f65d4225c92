package com.didi.unifylogin.utils.choice;

/**
 * Another way offered on the code page: 1 voice code, 2 retrieve the account.
 */
public class ChoiceItem {
    public final int id;
    public final String text;

    public ChoiceItem(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
