package com.didichuxing.upgrade;

/**
 * What the host app shows in the upgrade dialog besides the server's texts: its logo, the dialog's
 * title, the label above the new version and a line describing it. The controller hands it to the
 * dialog.
 */
public interface DialogAppearance {

    int getLogo();

    String getTitle();

    String getSubtitle();

    String getDescription();
}
