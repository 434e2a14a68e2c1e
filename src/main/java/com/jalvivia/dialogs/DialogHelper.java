/*
 * Shows and dismisses dialogs kept by id in the host's dialog collection, creating a dialog when
 * none is stored for that id.
 */
package com.jalvivia.dialogs;

import android.app.Dialog;

import com.jalvivia.android.contracts.TaggedDialogs;

public class DialogHelper {
    /**
     * Show or create and show a dialog
     */

    public static void showDialog(TaggedDialogs act, int dlgId) {
         // createDialog runs on every call because it is the fallback argument of get, even when a
         // dialog is already stored. prepareDialog runs before each show.
         Dialog dialog = act.getDialogs().get( dlgId, act.createDialog(dlgId) );
        act.getDialogs().append(dlgId, dialog);
        act.prepareDialog(dlgId, dialog);
        dialog.show();
    }


    public static void dismissDialog(TaggedDialogs act, int dlgId) {
        Dialog dialog = act.getDialogs().get( dlgId, null);
        if(dialog != null)
            dialog.dismiss();

        // The entry is removed even when no dialog was stored, so the next show creates a new one.
        act.getDialogs().remove(dlgId);
    }
}
