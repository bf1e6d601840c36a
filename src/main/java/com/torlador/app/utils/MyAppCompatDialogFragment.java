package com.torlador.app.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AppCompatDialog;

/**
 * Dialog fragment whose setupDialog handles AppCompatDialog itself and only passes other dialog
 * types to the superclass.
 */
public class MyAppCompatDialogFragment extends MyDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getContext(), getTheme());
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setupDialog(Dialog dialog, int i) {
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog appCompatDialog = (AppCompatDialog) dialog;
            switch (i) {
                // Style 3 adds the window flags and then falls through, so it also requests the
                // same window feature as styles 2 and 1.
                case 3:
                    dialog.getWindow().addFlags(24);
                case 2:
                case 1:
                    appCompatDialog.supportRequestWindowFeature(1);
                    return;
                default:
                    return;
            }
        }
        super.setupDialog(dialog, i);
    }
}
