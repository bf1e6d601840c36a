/*
 * Makes the fragment's dialog an AppCompatDialog built with the fragment's theme and applies the
 * fragment style to it through the support window-feature call. Dialogs of any other type, such as
 * one a subclass creates, skip that branch and go to the parent's setupDialog.
 */
package com.torlador.app.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AppCompatDialog;
import android.view.Window;
import android.view.WindowManager;

public class MyAppCompatDialogFragment extends MyDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(getContext(), getTheme());
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setupDialog(Dialog dialog, int style) {
        // For an AppCompatDialog the style is handled here and super is never reached;
        // STYLE_NORMAL hits default and changes nothing.
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog appCompatDialog = (AppCompatDialog) dialog;
            switch (style) {
                // STYLE_NO_INPUT adds the window flags and then falls through, so it also requests
                // the same window feature as STYLE_NO_FRAME and STYLE_NO_TITLE.
                case STYLE_NO_INPUT:
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                case STYLE_NO_FRAME:
                case STYLE_NO_TITLE:
                    appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
                    return;
                default:
                    return;
            }
        }
        super.setupDialog(dialog, style);
    }
}
