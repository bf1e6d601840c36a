/*
 * Creates a plain Dialog with the fragment theme instead, so the parent's setupDialog hands it to
 * super.
 */
package com.torlador.app.utils;

import android.app.Dialog;
import android.os.Bundle;

public class MyBottomSheetDialogFragment extends MyAppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getContext(), getTheme());
    }
}
