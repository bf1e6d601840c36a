/*
 * Shows a full-width bottom sheet where the user types a free-text remark and taps preset chips,
 * then hands the result to the subclass through getRemark. Chips one and two form a single choice
 * whose text is held in remarkSelectText. Chips three to five each toggle their own text in and
 * out of the remark list given to the constructor, which is edited in place. onCreate lights chips
 * three to five for entries already in that list, and confirm dismisses the dialog before calling
 * getRemark.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.utils.StringUtils;

import java.util.List;

public abstract class RemarkDialog extends Dialog {

    private TextView one;
    private TextView two;
    private TextView three;
    private TextView four;
    private TextView five;
    private Button confirm;
    private ImageView loginClose;
    private RelativeLayout loginTitle;
    private EditText input;


    /**
     * Selection flags for the five chips; isOne and isTwo are never true together, while the other
     * three are independent toggles mirrored in remark.
     */
    private boolean isOne = false;
    private boolean isTwo = false;
    private boolean isThree = false;
    private boolean isFour = false;
    private boolean isFive = false;
    private int selectIndex = 0;
    private String inputVal;
    /**
     * Text of whichever of chips one or two is chosen; empty when neither is, and cleared by every
     * reset.
     */
    private String remarkSelectText = "";

    /**
     * The caller's list of chosen preset remarks; chips three to five add and remove entries on
     * this same object, so the caller sees the edits.
     */
    private List<String> remark;

    public RemarkDialog(@NonNull Context context, String inputVal, List<String> remark) {
        super(context, R.style.BottomDialogStyle);//主题

        this.inputVal = inputVal;
        this.remark = remark;

        // Window layout is set here, before the dialog is shown: zero decor padding plus
        // MATCH_PARENT width makes the sheet span the screen edge to edge, anchored at the bottom.
        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//重力
        win.setAttributes(lp);
    }

    /**
     * val is the typed text joined directly with the chosen chip one or two text and
     * StringUtils.listToString(remark). remark is the edited list itself and inputVal is the typed
     * text alone.
     */
    public abstract void getRemark(String val, List<String> remark, String inputVal);

    /**
     * Clears only the single-choice pair (chips one and two, plus remarkSelectText) and repaints
     * chips three to five from their own flags, so a tap on one or two never changes the toggles.
     */
    private void reset() {

        selectIndex = 0;
        remarkSelectText = "";
        one.setBackgroundResource(R.drawable.remark_unselected);
        two.setBackgroundResource(R.drawable.remark_unselected);
        three.setBackgroundResource(isThree ? R.drawable.remark_selected : R.drawable.remark_unselected);
        four.setBackgroundResource(isFour ? R.drawable.remark_selected : R.drawable.remark_unselected);
        five.setBackgroundResource(isFive ? R.drawable.remark_selected : R.drawable.remark_unselected);
        one.setTextColor(Color.parseColor("#666666"));
        two.setTextColor(Color.parseColor("#666666"));
        three.setTextColor(Color.parseColor(isThree ? "#008FD7" : "#666666"));
        four.setTextColor(Color.parseColor(isFour ? "#008FD7" : "#666666"));
        five.setTextColor(Color.parseColor(isFive ? "#008FD7" : "#666666"));


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remark_dialog);
        initView();


        loginClose.setOnClickListener(v -> {
            dismiss();
        });

        // Prefills the editor with the text given to the constructor.
        input.setText(inputVal);
        // Restores chips three to five by comparing each entry with three fixed texts; entries
        // matching none of them stay in the list but light no chip, and a null or empty list
        // leaves all three unselected.
        if (remark != null && remark.size() > 0) {
            for (int i = 0; i < remark.size(); i++) {
                if (remark.get(i).equals("放外卖柜边上即可")) {
                    isThree = true;
                    three.setBackgroundResource(R.drawable.remark_selected);
                    three.setTextColor(Color.parseColor("#008FD7"));
                } else if (remark.get(i).equals("不要敲门/按铃，电话联系")) {
                    isFour = true;
                    four.setBackgroundResource(R.drawable.remark_selected);
                    four.setTextColor(Color.parseColor("#008FD7"));
                } else if (remark.get(i).equals("人不在放门口")) {
                    isFive = true;
                    five.setBackgroundResource(R.drawable.remark_selected);
                    five.setTextColor(Color.parseColor("#008FD7"));
                }
            }
        }
        // Reset runs before the isOne test, so each tap clears both chips first and then reselects
        // chip one only if it was off. Example: the first tap selects it and stores its text;
        // tapping it again leaves both chips cleared and remarkSelectText empty.
        one.setOnClickListener(v -> {
            selectIndex = 1;
            reset();
            isTwo = false;
            if (!isOne) {
                one.setBackgroundResource(R.drawable.remark_selected);
                one.setTextColor(Color.parseColor("#008FD7"));
                remarkSelectText = String.valueOf(one.getText());
            }
            isOne = !isOne;


        });
        // When on, the chip is repainted off and the loop removes only the first entry equal to
        // its text, then stops; when off, its text is appended to remark.
        three.setOnClickListener(v -> {
            if (isThree) {
                three.setBackgroundResource(R.drawable.remark_unselected);
                three.setTextColor(Color.parseColor("#666666"));
                for (int i = 0; i < remark.size(); i++) {
                    if (remark.get(i).equals(three.getText())) {
                        remark.remove(i);
                        break;
                    }
                }
            } else {
                three.setBackgroundResource(R.drawable.remark_selected);
                three.setTextColor(Color.parseColor("#008FD7"));
                remark.add(String.valueOf(three.getText()));
            }
            isThree = !isThree;


        });
        // Mirror of chip one's handler, so at most one of chips one and two is selected.
        two.setOnClickListener(v -> {
            selectIndex = 2;
            reset();
            isOne = false;
            if (!isTwo) {
                two.setBackgroundResource(R.drawable.remark_selected);
                two.setTextColor(Color.parseColor("#008FD7"));
                remarkSelectText = String.valueOf(two.getText());
            }
            isTwo = !isTwo;


        });
        // Same toggle as chip three, applied to chip four and its text.
        four.setOnClickListener(v -> {
            if (isFour) {
                four.setBackgroundResource(R.drawable.remark_unselected);
                four.setTextColor(Color.parseColor("#666666"));
                for (int i = 0; i < remark.size(); i++) {
                    if (remark.get(i).equals(four.getText())) {
                        remark.remove(i);
                        break;
                    }
                }
            } else {
                four.setBackgroundResource(R.drawable.remark_selected);
                four.setTextColor(Color.parseColor("#008FD7"));
                remark.add(String.valueOf(four.getText()));
            }
            isFour = !isFour;


        });
        five.setOnClickListener(v -> {
            if (isFive) {
                five.setBackgroundResource(R.drawable.remark_unselected);
                five.setTextColor(Color.parseColor("#666666"));
                for (int i = 0; i < remark.size(); i++) {
                    if (remark.get(i).equals(five.getText())) {
                        remark.remove(i);
                        break;
                    }
                }
            } else {
                five.setBackgroundResource(R.drawable.remark_selected);
                five.setTextColor(Color.parseColor("#008FD7"));
                remark.add(String.valueOf(five.getText()));
            }
            isFive = !isFive;


        });
        // Dismisses first, then builds val by joining the typed text, the chosen chip text and
        // listToString(remark) with no separator added here. For input "abc" and no chip chosen,
        // val is "abc" followed directly by the joined list.
        confirm.setOnClickListener(v -> {
            dismiss();
            getRemark(input.getText() + remarkSelectText + StringUtils.listToString(remark), remark, String.valueOf(input.getText()));


        });
    }

    /**
     * Must run after setContentView and before any listener or reset touches these fields.
     */
    private void initView() {
        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        input = (EditText) findViewById(R.id.input);
        one = (TextView) findViewById(R.id.one);
        two = (TextView) findViewById(R.id.two);
        three = (TextView) findViewById(R.id.three);
        four = (TextView) findViewById(R.id.four);
        five = (TextView) findViewById(R.id.five);
        confirm = (Button) findViewById(R.id.confirm);
    }
}
