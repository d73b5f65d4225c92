/*
 * Base for print items, treated as plain text unless overridden.
 */
package com.didi.aam.oil.service.bp;

public abstract class PrintData {
    public abstract String getText();
    public boolean isCommand() {
        return false;
    }
}
