/*
 * Declares how an implementer builds, prepares, stores, shows and closes dialogs, each looked up
 * by an integer id.
 */
package com.jalvivia.android.contracts;

import android.app.Dialog;
import android.util.SparseArray;

public interface TaggedDialogs {

    public Dialog createDialog(int id);

    public void prepareDialog(int id, Dialog dialog);

    public SparseArray<Dialog> getDialogs();

    void presentDialog(int dialogId);

    void finishDialog(int dialogID);

}
