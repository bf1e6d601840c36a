package com.torlador.app.utils;

import android.support.v4.app.DialogFragment;

/** Base of MyAppCompatDialogFragment; a plain support DialogFragment. */
public class MyDialogFragment extends DialogFragment {
}
