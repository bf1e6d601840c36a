/*
 * Keeps past search keywords and turns one of them into a search on the results screen. The
 * keywords live in shared preferences under "searchKeys" as one comma-joined string; loadHistory
 * rebuilds the in-memory list from it, and render draws that list as tappable chips. A typed or
 * tapped keyword goes through search(), which moves it to the front of the list, saves the list
 * through join(), redraws, and starts MymSearchActivity with the launch extras passed on. The
 * history list is the state that load, render, search and join all share, so it must be loaded
 * before the first render.
 */
package com.belsatec.app.page.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymFlowLayout;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class MymHistorySearchActivity extends AppCompatActivity {
    /**
     * Newest first, with no duplicates and no blank entries; render and join read only this list,
     * never the stored string directly.
     */
    private final ArrayList<String> history = new ArrayList<>();
    private EditText input;
    private TextView clearInput;
    private MymFlowLayout items;

    public static void open(Context context) { open(context, null); }
    /**
     * Opens with no page source, branch "0", isQcode off and isShowSomeText on; a null keyword
     * leaves the input empty.
     */
    public static void open(Context context, String keyword) { open(context, keyword, "", "0", false, true); }
    /**
     * A null keyword adds no extra, so onCreate's null check skips prefilling; null pageFrom and
     * shopBranchId become "" and "0".
     */
    public static void open(Context context, String keyword, String pageFrom, String shopBranchId, boolean isQcode, boolean isShowSomeText) {
        Intent intent = new Intent(context, MymHistorySearchActivity.class);
        if (keyword != null) intent.putExtra("keyword", keyword);
        intent.putExtra("pageFrom", pageFrom == null ? "" : pageFrom);
        intent.putExtra("shopBranchId", shopBranchId == null ? "0" : shopBranchId);
        intent.putExtra("isQcode", isQcode);
        intent.putExtra("isShowSomeText", isShowSomeText);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mym_history_search);
        MymRpx.scaleDesignTree(this, findViewById(android.R.id.content));
        findViewById(R.id.mym_history_toolbar).setBackgroundColor(MymThemeManager.get().primary());
        findViewById(R.id.mym_history_back).setOnClickListener(v -> finish());
        input = findViewById(R.id.mym_history_input);
        clearInput = findViewById(R.id.mym_history_clear_input);
        items = findViewById(R.id.mym_history_items);
        // Must run before render below, which reads history and needs items already found.
        loadHistory();
        String incoming = getIntent().getStringExtra("keyword");
        if (incoming != null) input.setText(incoming);
        render();
        input.requestFocus();
        // The keyboard request is posted to run 180 ms later rather than right after requestFocus.
        input.postDelayed(new Runnable() { @Override public void run() { ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT); } }, 180L);
        // Only the keyboard's search action is consumed; any other action returns false so the
        // default handling still runs.
        input.setOnEditorActionListener((v, actionId, event) -> { if (actionId == EditorInfo.IME_ACTION_SEARCH) { search(input.getText().toString()); return true; } return false; });
        findViewById(R.id.mym_history_search).setOnClickListener(v -> search(input.getText().toString()));
        clearInput.setOnClickListener(v -> input.setText(""));
        // Removing the key makes the next loadHistory read the default "" and return early with an
        // empty list.
        findViewById(R.id.mym_history_delete).setOnClickListener(v -> { history.clear(); prefs().edit().remove("searchKeys").apply(); render(); });
        input.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { clearInput.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE); }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    private SharedPreferences prefs() { return getSharedPreferences("mym_search", MODE_PRIVATE); }
    /**
     * Reloads and redraws on every return, so keywords saved by another instance of this screen
     * appear here too.
     */
    @Override protected void onResume() { super.onResume(); if (items != null) { loadHistory(); render(); } }
    private void loadHistory() {
        // Example: a stored value of "a, b,,a" splits into "a", " b", "" and "a"; trimming,
        // dropping the blank part and the set's duplicate check leave [a, b].
        history.clear(); String stored = prefs().getString("searchKeys", ""); if (stored.isEmpty()) return;
        LinkedHashSet<String> values = new LinkedHashSet<>(); String[] parts = stored.split(",");
        for (String part : parts) { String key = part.trim(); if (!key.isEmpty()) values.add(key); }
        history.addAll(values);
    }
    private void render() {
        // The header is hidden whenever there is nothing to show under it.
        items.removeAllViews(); findViewById(R.id.mym_history_header).setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
        for (final String key : history) {
            TextView item = new TextView(this); item.setText(key); item.setSingleLine(true); item.setEllipsize(TextUtils.TruncateAt.END);
            item.setMaxWidth(MymRpx.px(this, 300)); item.setTextColor(Color.DKGRAY); item.setGravity(Gravity.CENTER); MymRpx.setTextRpx(item, 24);
            item.setPadding(MymRpx.px(this, 10), 0, MymRpx.px(this, 10), 0); item.setBackgroundResource(R.drawable.bg_mym_search);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MymRpx.px(this, 54));
            params.rightMargin = MymRpx.px(this, 10); params.bottomMargin = MymRpx.px(this, 10); item.setLayoutParams(params);
            // Tapping a chip searches that keyword, which also moves it to the front of the list.
            item.setOnClickListener(v -> search(key)); items.addView(item);
        }
    }
    private void search(String value) {
        String keyword = value == null ? "" : value.trim();
        // A blank or whitespace-only value only shows an error; nothing is stored and no search
        // starts.
        if (keyword.length() == 0) { input.setError("搜索不能为空"); return; }
        // Newest keyword first, duplicates dropped
        LinkedHashSet<String> values = new LinkedHashSet<>(); values.add(keyword); values.addAll(history); history.clear(); history.addAll(values);
        // Example: with history [b, a], searching "a" gives [a, b] and stores "a,b". This screen
        // stays open, so pressing back from the results returns here.
        prefs().edit().putString("searchKeys", join()).apply(); render(); startActivity(new Intent(this, MymSearchActivity.class).putExtra("keyword", keyword).putExtra("pageFrom", getIntent().getStringExtra("pageFrom")).putExtra("shopBranchId", getIntent().getStringExtra("shopBranchId")).putExtra("isQcode", getIntent().getBooleanExtra("isQcode", false)).putExtra("isShowSomeText", getIntent().getBooleanExtra("isShowSomeText", true)));
    }
    /**
     * Commas go only between keys, so an empty history gives "".
     */
    private String join() { StringBuilder out = new StringBuilder(); for (String key : history) { if (out.length() > 0) out.append(','); out.append(key); } return out.toString(); }
}
