/* Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry): a one-wheel option picker over the items' text; confirm reports the chosen index. */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * Shows a single Android NumberPicker and reports only the first index, passing 0 for the second
 * and third, whereas the library draws its own wheel views and can link three levels.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener optionsSelectListener;
    private final NumberPicker wheel;
    private int option1;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int option1,
                             boolean dialogMode, String cancelText, String submitText) {
        super(context, dialogMode, cancelText, submitText);
        this.optionsSelectListener = listener;
        this.option1 = option1;
        wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        wheelsLayout.addView(wheel);
        setPicker(null);
    }

    public void setPicker(List<T> optionsItems) {
        int n = optionsItems == null ? 0 : optionsItems.size();
        String[] labels = new String[Math.max(n, 1)];
        labels[0] = "";
        for (int i = 0; i < n; i++) {
            Object item = optionsItems.get(i);
            labels[i] = item == null ? "" : item.toString();
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setEnabled(n > 0);
        wheel.setValue(Math.max(0, Math.min(option1, labels.length - 1)));
    }

    @Override
    protected void onSubmit(View v) {
        if (optionsSelectListener != null && wheel.isEnabled()) {
            option1 = wheel.getValue();
            optionsSelectListener.onOptionsSelect(option1, 0, 0, v);
        }
    }
}
