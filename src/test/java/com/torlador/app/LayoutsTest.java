/*
 * Lists every file in the layout resource directory and maps each file name to its R.layout field
 * by stripping ".xml". It then inflates each layout under AppTheme. Failures are collected, so one
 * run reports every broken layout at once.
 */
package com.torlador.app;

import static org.junit.Assert.assertEquals;

import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout of the app (src/main/res/layout) inflates: its view classes exist and take the attributes given. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        for (String file : new File("src/main/res/layout").list()) {
            // A file with no matching field throws NoSuchFieldException here, outside the try, and
            // fails the test at once.
            Field field = R.layout.class.getField(file.replace(".xml", ""));
            try {
                // The parent gives the root its layout params; false keeps the view unattached.
                inflater.inflate(field.getInt(null), new FrameLayout(inflater.getContext()), false);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        // Comparing with an empty list prints every collected failure in the message.
        assertEquals(new ArrayList<String>(), failed);
    }
}
