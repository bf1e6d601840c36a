/*
 * Runs a keyword search page for orders that returns the chosen keyword to the caller and keeps a
 * list of recent keywords in shared preferences. The caller's current keyword arrives in the same
 * extra key that later carries the result. onCreate loads the stored history into the in-memory
 * list, then draws it as tappable chips. Both submitting typed text and tapping a chip end in
 * finishWith, which moves the keyword to the front of the history, saves it, sets RESULT_OK and
 * closes.
 */
package com.belsatec.app.page.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymFlowLayout;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/** Order search page with a list of recent search keywords. */
public final class MymOrderSearchActivity extends AppCompatActivity {
    /**
     * RESULT_KEYWORD names both the incoming extra and the result extra. The whole history is
     * stored under HISTORY as one comma-joined string in the PREFS file.
     */
    public static final String RESULT_KEYWORD = "keyword"; private static final String PREFS="mym_order_search"; private static final String HISTORY="searchOrderRecently";
    private EditText input; private TextView clear; private MymFlowLayout flow; private final ArrayList<String> history=new ArrayList<>();

    /**
     * Does nothing when the fragment is null or not attached to a context. A null current keyword
     * is sent as an empty string, so onCreate leaves the input blank.
     */
    public static void openForResult(Fragment fragment,int requestCode,String current){ if(fragment==null||fragment.getContext()==null)return; fragment.startActivityForResult(new Intent(fragment.getContext(),MymOrderSearchActivity.class).putExtra(RESULT_KEYWORD,current==null?"":current),requestCode); }

    @Override protected void onCreate(Bundle state){ super.onCreate(state); setContentView(R.layout.activity_mym_order_search); MymRpx.scaleDesignTree(this,findViewById(R.id.mym_order_search_page));
        int primary=MymThemeManager.get().primary(); findViewById(R.id.mym_order_search_toolbar).setBackgroundColor(primary); findViewById(R.id.mym_order_search_back).setOnClickListener(v->finish());
        input=findViewById(R.id.mym_order_search_input); clear=findViewById(R.id.mym_order_search_clear); flow=findViewById(R.id.mym_order_search_history); TextView submit=findViewById(R.id.mym_order_search_submit);
        GradientDrawable submitBackground=new GradientDrawable(); submitBackground.setColor(primary); submitBackground.setCornerRadius(MymRpx.px(this,29)); submit.setBackground(submitBackground);
        // loadHistory has to fill the list before renderHistory builds chips from it; an empty or
        // missing initial keyword leaves the input untouched.
        loadHistory(); String initial=getIntent().getStringExtra(RESULT_KEYWORD); if(!TextUtils.isEmpty(initial)) input.setText(initial); renderHistory();
        input.addTextChangedListener(new TextWatcher(){@Override public void beforeTextChanged(CharSequence s,int i,int c,int a){}@Override public void onTextChanged(CharSequence s,int i,int b,int c){clear.setVisibility(s.length()>0?View.VISIBLE:View.GONE);}@Override public void afterTextChanged(Editable e){}});
        input.setOnEditorActionListener((v,a,e)->{if(a==EditorInfo.IME_ACTION_SEARCH){submit();return true;}return false;});
        // The delete button clears both the in-memory list and the stored key, then re-renders,
        // which hides the recent-search header.
        clear.setOnClickListener(v->input.setText("")); submit.setOnClickListener(v->submit()); findViewById(R.id.mym_order_search_delete).setOnClickListener(v->{history.clear();prefs().edit().remove(HISTORY).apply();renderHistory();});
        // The soft keyboard request is posted to run 180 ms later rather than called at once.
        input.requestFocus(); input.postDelayed(()->((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(input,InputMethodManager.SHOW_IMPLICIT),180);
    }
    /**
     * A missing key reads as an empty string and leaves the history empty; empty pieces such as
     * those from "a,,b" are skipped.
     */
    private SharedPreferences prefs(){return getSharedPreferences(PREFS,MODE_PRIVATE);} private void loadHistory(){String raw=prefs().getString(HISTORY,"");if(TextUtils.isEmpty(raw))return;for(String x:raw.split(","))if(!TextUtils.isEmpty(x))history.add(x);}
    /**
     * Rebuilds every chip on each call. Tapping a chip finishes with that exact stored keyword and
     * skips the trim and empty check that submit applies.
     */
    private void renderHistory(){flow.removeAllViews(); findViewById(R.id.mym_order_search_recent).setVisibility(history.isEmpty()?View.GONE:View.VISIBLE); for(String item:history){TextView chip=new TextView(this);chip.setText(item);chip.setSingleLine(true);chip.setEllipsize(android.text.TextUtils.TruncateAt.END);chip.setMaxWidth(MymRpx.px(this,300));chip.setGravity(Gravity.CENTER);chip.setTextColor(Color.rgb(51,51,51));MymRpx.setTextRpx(chip,24);chip.setPadding(MymRpx.px(this,20),0,MymRpx.px(this,20),0);chip.setBackgroundResource(R.drawable.bg_mym_order_search_chip);ViewGroup.MarginLayoutParams p=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,MymRpx.px(this,58));p.rightMargin=MymRpx.px(this,20);p.bottomMargin=MymRpx.px(this,20);chip.setLayoutParams(p);chip.setOnClickListener(v->finishWith(item));flow.addView(chip);}}
    /**
     * Surrounding whitespace is trimmed; blank input shows a toast and keeps the page open.
     */
    private void submit(){String q=input.getText().toString().trim();if(TextUtils.isEmpty(q)){Toast.makeText(this,"搜索不能为空",Toast.LENGTH_SHORT).show();return;}finishWith(q);}
    /**
     * The LinkedHashSet puts q first and drops a repeat of it. For example, history [a,b,c] with
     * q=b becomes [b,a,c]. The list is capped at 20 entries, so a 21st entry at index 20 is
     * removed before it is saved.
     */
    private void finishWith(String q){LinkedHashSet<String> set=new LinkedHashSet<>();set.add(q);set.addAll(history);history.clear();history.addAll(set);if(history.size()>20)history.subList(20,history.size()).clear();StringBuilder sb=new StringBuilder();for(String x:history){if(sb.length()>0)sb.append(',');sb.append(x);}prefs().edit().putString(HISTORY,sb.toString()).apply();setResult(RESULT_OK,new Intent().putExtra(RESULT_KEYWORD,q));finish();}
}
