package com.jalvivia.dialogs;

import android.app.Dialog;

import com.jalvivia.android.contracts.TaggedDialogs;

public class DialogHelper {
    /**
     * Show or create and show a dialog
     */

    public static void showDialog(TaggedDialogs act, int dlgId) {
         // createDialog runs on every call, even when a stored dialog exists, because Java
         // evaluates the default argument before get.
         Dialog d = act.getDialogs().get( dlgId, act.createDialog(dlgId) );
        act.getDialogs().append(dlgId, d);
        act.prepareDialog(dlgId, d);
        d.show();
    }


    public static void dismissDialog(TaggedDialogs act, int dlgId) {
        Dialog d = act.getDialogs().get( dlgId, null);
        if(d != null)
            d.dismiss();

        // Removed even when no dialog was stored.
        act.getDialogs().remove(dlgId);
    }
}
