/*
 * Shows a bottom sheet where the user picks a province, city, district and optional street from a
 * region tree in a bundled asset, and returns the choice as one comma-joined string through
 * Callback. show parses the asset on a background thread, then posts to the main thread, where
 * showPicker builds four linked NumberPickers seeded from the current value by findInitial. Each
 * picker's change listener rebuilds every column to its right, so each list always belongs to the
 * parent selected beside it. Confirming either returns the result at once or, for the manual
 * entry, opens showStreetInput, which returns the typed street and closes the picker.
 */
package com.belsatec.app.page.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belsatec.app.ui.MymRpx;

import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static-only helper; the private constructor blocks instances.
 */
public final class MymRegionPickerDialog {
    /**
     * Gets "province,city,district", or that string with a fourth comma-joined street, from a
     * click listener on the main thread.
     */
    public interface Callback {
        void onRegionSelected(String region);
    }

    /**
     * Sentinel that is always the first street row; choosing it gives a result with no street
     * part.
     */
    private static final String NO_STREET = "请选择街道";
    /**
     * Sentinel that is always the last street row; choosing it opens a text prompt instead of
     * returning.
     */
    private static final String MANUAL = "手动填写";
    /**
     * Counts show calls so only the latest one may open a dialog.
     */
    private static final AtomicInteger REQUEST = new AtomicInteger();

    private MymRegionPickerDialog() {}

    /**
     * If the load yields no provinces (missing asset, parse error or empty array), nothing is
     * shown and callback never runs.
     */
    public static void show(Context context, String current, Callback callback) {
        Context appContext = context.getApplicationContext();
        int requestId = REQUEST.incrementAndGet();
        new Thread(() -> {
            List<Node> provinces = loadRegions(appContext);
            if (provinces.isEmpty()) {
                return;
            }
            // The dialog is built on the main thread, and the check there drops superseded calls:
            // two quick calls get ids 1 and 2, so when the first load ends REQUEST is 2 and only
            // the second dialog opens. A finishing or destroyed Activity is skipped as well.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (requestId != REQUEST.get() || (context instanceof Activity
                        && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))) {
                    return;
                }
                showPicker(context, provinces, current, callback);
            });
        }, "mym-region-load").start();
    }

    /**
     * Needs a non-empty province list; if current is null or unmatched, every column starts at its
     * first entry and no street is chosen.
     */
    private static void showPicker(Context context, List<Node> provinces, String current, Callback callback) {
        NumberPicker province = picker(context);
        NumberPicker city = picker(context);
        NumberPicker district = picker(context);
        NumberPicker street = picker(context);
        // initial holds province, city and district indexes, each 0 when unmatched, and a street
        // index that is -1 when there is none.
        int[] initial = findInitial(provinces, current);

        setPickerValues(province, names(provinces), initial[0]);
        // Shared by refreshStreet and the confirm listener, which maps the street picker's index
        // back to its text here.
        List<String> streetNames = new ArrayList<>();
        // Walks the province and city values down to the chosen district and lists its streets
        // between the two sentinels, so this column always has at least two rows.
        Runnable refreshStreet = () -> {
            List<Node> districts = childrenOf(nodeAt(childrenOf(nodeAt(provinces,
                    province.getValue())), city.getValue()));
            streetNames.clear();
            streetNames.add(NO_STREET);
            for (Node streetNode : childrenOf(nodeAt(districts, district.getValue()))) {
                streetNames.add(streetNode.name);
            }
            streetNames.add(MANUAL);
            setPickerValues(street, streetNames, 0);
        };
        Runnable refreshDistrict = () -> {
            List<Node> districts = childrenOf(nodeAt(childrenOf(nodeAt(provinces,
                    province.getValue())), city.getValue()));
            setPickerValues(district, names(districts), 0);
            refreshStreet.run();
        };
        // Each refresh fills its own column, resets it to row 0 and cascades to the columns on its
        // right.
        Runnable refreshCity = () -> {
            setPickerValues(city, names(childrenOf(nodeAt(provinces, province.getValue()))), 0);
            refreshDistrict.run();
        };
        province.setOnValueChangedListener((picker, oldVal, newVal) -> refreshCity.run());
        city.setOnValueChangedListener((picker, oldVal, newVal) -> refreshDistrict.run());
        district.setOnValueChangedListener((picker, oldVal, newVal) -> refreshStreet.run());
        // Seeding goes column by column because each refresh replaces the list and resets it to 0,
        // so setValue has to come after it. For initial {3,2,5,-1}: fill the cities of province 3,
        // select 2, fill that city's districts, select 5. setValue does not fire the change
        // listeners, so the cascades are run by hand.
        refreshCity.run();
        city.setValue(Math.min(initial[1], city.getMaxValue()));
        refreshDistrict.run();
        district.setValue(Math.min(initial[2], district.getMaxValue()));
        refreshStreet.run();
        // The street list starts with the "no street" entry, so real streets are shifted by one.
        street.setValue(initial[3] >= 0 ? Math.min(initial[3] + 1, street.getMaxValue()) : 0);

        // The window settings below turn this untitled dialog into a full-width sheet pinned to
        // the bottom.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(Color.WHITE);
        int radius = MymRpx.px(context, 24);
        // Radii come in x/y pairs clockwise from the top-left, so only the top two corners are
        // rounded.
        panel.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        root.setBackground(panel);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = actionText(context, "取消", 0xFF777777, 28);
        TextView title = actionText(context, "选择所在地区", 0xFF222222, 30);
        title.setTypeface(null, Typeface.BOLD);
        TextView confirm = actionText(context, "确定", 0xFFFF5548, 28);
        // Weights 1:2:1 give the title half the header width and each action a quarter.
        header.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        header.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                MymRpx.px(context, 96)));
        // The divider is at least 1px tall, so it stays visible even if MymRpx.px rounds to 0.
        root.addView(line(context, 0xFFEEEEEE), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, MymRpx.px(context, 1))));

        LinearLayout tabs = new LinearLayout(context);
        tabs.setPadding(MymRpx.px(context, 14), 0, MymRpx.px(context, 14), 0);
        // Static column captions with no click handling, one equal-weight cell each.
        String[] labels = {"省/直辖市", "城市", "区/县", "街道/乡镇"};
        for (String label : labels) {
            tabs.addView(actionText(context, label, 0xFF999999, 22), new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                MymRpx.px(context, 54)));

        FrameLayout pickerArea = new FrameLayout(context);
        // A fixed band centred behind the picker row; it is drawn independently and does not
        // follow any picker's state.
        View selection = new View(context);
        GradientDrawable selectedBg = new GradientDrawable();
        selectedBg.setColor(0xFFFFF7F5);
        selectedBg.setCornerRadius(MymRpx.px(context, 8));
        selectedBg.setStroke(Math.max(1, MymRpx.px(context, 1)), 0xFFFFDDD7);
        selection.setBackground(selectedBg);
        FrameLayout.LayoutParams selectionParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, MymRpx.px(context, 82), Gravity.CENTER_VERTICAL);
        selectionParams.leftMargin = MymRpx.px(context, 20);
        selectionParams.rightMargin = MymRpx.px(context, 20);
        pickerArea.addView(selection, selectionParams);
        LinearLayout pickerRow = new LinearLayout(context);
        pickerRow.setPadding(MymRpx.px(context, 10), 0, MymRpx.px(context, 10), 0);
        pickerRow.addView(province, pickerParams());
        pickerRow.addView(city, pickerParams());
        pickerRow.addView(district, pickerParams());
        pickerRow.addView(street, pickerParams());
        pickerArea.addView(pickerRow, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(pickerArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                MymRpx.px(context, 300)));

        cancel.setOnClickListener(v -> dialog.dismiss());
        // Reads the nodes again from the picker values. nodeAt clamps indexes and nameOf turns
        // missing levels into empty text, so a province with no cities gives "Name,,".
        confirm.setOnClickListener(v -> {
            Node provinceNode = nodeAt(provinces, province.getValue());
            Node cityNode = nodeAt(childrenOf(provinceNode), city.getValue());
            Node districtNode = nodeAt(childrenOf(cityNode), district.getValue());
            String base = nameOf(provinceNode) + "," + nameOf(cityNode) + "," + nameOf(districtNode);
            // Street row 0 is NO_STREET, and later rows match streetNames one to one; the min
            // keeps the index inside the list.
            String selected = streetNames.get(Math.min(street.getValue(), streetNames.size() - 1));
            // The manual path leaves this dialog open; showStreetInput closes it only after a
            // non-empty street is entered.
            if (MANUAL.equals(selected)) {
                showStreetInput(context, dialog, base, callback);
                return;
            }
            callback.onRegionSelected(NO_STREET.equals(selected) ? base : base + "," + selected);
            dialog.dismiss();
        });

        dialog.setContentView(root);
        // getWindow may return null, and then the styling is skipped. The transparent window
        // background lets the rounded panel's corners show.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Blank or whitespace-only input closes only the prompt, without a callback, and leaves the
     * picker open for another try.
     */
    private static void showStreetInput(Context context, Dialog parent, String base, Callback callback) {
        EditText input = new EditText(context);
        input.setHint("请输入街道或乡镇名称");
        input.setSingleLine(true);
        input.setPadding(MymRpx.px(context, 24), MymRpx.px(context, 16), MymRpx.px(context, 24), MymRpx.px(context, 16));
        new AlertDialog.Builder(context)
                .setTitle("填写街道/乡镇")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    if (!text.isEmpty()) {
                        callback.onRegionSelected(base + "," + text);
                        parent.dismiss();
                    }
                })
                .show();
    }

    /**
     * Blocking descendant focus stops the picker's inner text field from taking focus or typing,
     * so values change only by scrolling.
     */
    private static NumberPicker picker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        picker.setBackgroundColor(Color.TRANSPARENT);
        return picker;
    }

    private static LinearLayout.LayoutParams pickerParams() {
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    /**
     * The old displayed values are cleared before the range changes, so NumberPicker never checks
     * them against the new bounds. Null or empty input shows a single "-" row, so every column has
     * something selected. The value is clamped to 0..size-1.
     */
    private static void setPickerValues(NumberPicker picker, List<String> values, int value) {
        List<String> safeValues = values == null || values.isEmpty()
                ? Collections.singletonList("-") : values;
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, safeValues.size() - 1));
        picker.setDisplayedValues(safeValues.toArray(new String[0]));
        picker.setValue(Math.max(0, Math.min(value, safeValues.size() - 1)));
        // Changing the range can turn wrapping back on, so it is switched off again.
        picker.setWrapSelectorWheel(false);
    }

    private static TextView actionText(Context context, String value, int color, int fontRpx) {
        TextView textView = new TextView(context);
        textView.setText(value);
        textView.setTextColor(color);
        MymRpx.setTextRpx(textView, fontRpx);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        return textView;
    }

    private static View line(Context context, int color) {
        View view = new View(context);
        view.setBackgroundColor(color);
        return view;
    }

    /**
     * Matches each part by exact name, level by level. An unmatched province, city or district
     * falls back to 0 and the search goes on beneath that fallback, while an unmatched street
     * stays -1. Fewer than three parts keeps every default. For example, "A,B,Z" with no district
     * Z under B gives {iA, iB, 0, -1}.
     */
    private static int[] findInitial(List<Node> provinces, String value) {
        int[] result = new int[]{0, 0, 0, -1};
        if (value == null) {
            return result;
        }
        String[] parts = splitCurrent(value);
        if (parts.length < 3) {
            return result;
        }
        result[0] = Math.max(0, indexOf(provinces, parts[0]));
        List<Node> cities = childrenOf(nodeAt(provinces, result[0]));
        result[1] = Math.max(0, indexOf(cities, parts[1]));
        List<Node> districts = childrenOf(nodeAt(cities, result[1]));
        result[2] = Math.max(0, indexOf(districts, parts[2]));
        if (parts.length > 3 && !parts[3].isEmpty()) {
            result[3] = indexOf(childrenOf(nodeAt(districts, result[2])), parts[3]);
        }
        return result;
    }

    /**
     * Full-width commas become ASCII ones. If there is a comma, the text splits on commas with
     * nearby spaces dropped; otherwise it splits on runs of whitespace. So "A, B，C" and "A B C"
     * both give [A, B, C].
     */
    private static String[] splitCurrent(String value) {
        if (value == null) {
            return new String[0];
        }
        String trimmed = value.trim().replace('，', ',');
        return trimmed.contains(",") ? trimmed.split("\\s*,\\s*") : trimmed.split("\\s+");
    }

    /**
     * Exact, case-sensitive, first match wins; returns -1 if none. A node with a null name
     * compares as empty text.
     */
    private static int indexOf(List<Node> nodes, String name) {
        for (int i = 0; i < nodes.size(); i++) {
            if (name.equals(nameOf(nodes.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> names(List<Node> nodes) {
        List<String> result = new ArrayList<>(nodes.size());
        for (Node node : nodes) {
            result.add(nameOf(node));
        }
        return result;
    }

    /**
     * Returns null only for an empty list; indexes out of range snap to the nearest end, so index
     * 7 in a 3-item list gives item 2.
     */
    private static Node nodeAt(List<Node> nodes, int index) {
        if (nodes.isEmpty()) {
            return null;
        }
        int safeIndex = Math.max(0, Math.min(index, nodes.size() - 1));
        return nodes.get(safeIndex);
    }

    /**
     * A null node yields an empty list, so chains of nodeAt and childrenOf never throw at a
     * missing level.
     */
    private static List<Node> childrenOf(Node node) {
        return node == null ? Collections.<Node>emptyList() : node.childList();
    }

    private static String nameOf(Node node) {
        return node == null || node.name == null ? "" : node.name;
    }

    /**
     * The asset is script text wrapping a JSON array. Everything before the first '[' is skipped,
     * and lenient mode accepts looser syntax. Parsing stops at the closing bracket, so trailing
     * text is never read. Any exception gives an empty list, which show treats as "don't open".
     */
    private static List<Node> loadRegions(Context context) {
        InputStream inputStream = null;
        JsonReader reader = null;
        try {
            inputStream = context.getAssets().open("mym_region_picker.js");
            // A one-character pushback buffer is enough to put the '[' found by the scan back in
            // front of JsonReader.
            PushbackReader source = new PushbackReader(new InputStreamReader(inputStream, "UTF-8"), 1);
            // Skip any script prefix up to the start of the JSON array.
            int next;
            do {
                next = source.read();
            } while (next != -1 && next != '[');
            if (next == -1) {
                return Collections.emptyList();
            }
            source.unread(next);
            reader = new JsonReader(source);
            reader.setLenient(true);
            List<Node> provinces = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                provinces.add(readNode(reader));
            }
            reader.endArray();
            return provinces;
        } catch (Exception e) {
            return Collections.emptyList();
        } finally {
            // Closing the reader also closes the wrapped stream; inputStream is closed on its own
            // for when the reader was never created.
            close(reader);
            close(inputStream);
        }
    }

    /**
     * Reads one object, keeping name and, recursively, children, and skipping any other key. A
     * node without a children key keeps children null, which childList reads as empty.
     */
    private static Node readNode(JsonReader reader) throws Exception {
        Node node = new Node();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("name".equals(name)) {
                node.name = reader.nextString();
            } else if ("children".equals(name)) {
                node.children = readChildren(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return node;
    }

    private static List<Node> readChildren(JsonReader reader) throws Exception {
        List<Node> children = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            children.add(readNode(reader));
        }
        reader.endArray();
        return children;
    }

    /**
     * Close failures are swallowed so cleanup in loadRegions never throws over its result.
     */
    private static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * One tree level: provinces hold cities, cities hold districts, districts hold streets.
     */
    private static final class Node {
        String name;
        List<Node> children;

        List<Node> childList() {
            return children == null ? Collections.<Node>emptyList() : children;
        }
    }
}
