/*
 * Edits one profile field chosen by the launching intent: gender through two tappable rows, or
 * job, location or nickname through a text box. onCreate looks up the views, then initData reads
 * the "sign" and "data" extras to pick the mode, fill in the starting value and set the title and
 * hints, and then initBind wires the buttons. Save returns the chosen gender code or the typed
 * text under the "data" extra, with the mode code as the result code. Closing finishes without
 * calling setResult.
 */
package com.torlador.app.view.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;

/**
 * 设置性别
 * 职业、所在地、昵称
 */

public class InfoCommonActivity extends AppCompatActivity {

    private RelativeLayout regCompleteTitle;
    private ImageView inforClose;
    private TextView title;
    private TextView save;
    private TextView notice;
    private RelativeLayout inputBox;
    private EditText editview;
    private ImageView clearText;
    private RelativeLayout setMale;
    private ImageView maleChoosed;
    private RelativeLayout setFemale;
    private LinearLayout setSexBox;
    /**
     * Mode code from the "sign" extra, compared against the Constant.Sign codes; -1 when the extra
     * is absent, and any code other than sex, job or place falls to the nickname branch of
     * initData.
     */
    private int type;
    /**
     * Gender code being edited: "1" from the male row and "2" from the female row, seeded from the
     * incoming data and returned unchanged on save.
     */
    private String sex;
    /**
     * Starting value passed in by the caller, used either as the gender code or as the text box
     * contents.
     */
    private String data;
    private ImageView femaleChoosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_common);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"), true);
        // Views must be looked up first, because initData and initBind both read the view fields.
        initView();
        initData();
        initBind();
    }

    private void initBind() {
        inforClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // In gender mode the text box stays hidden, so the stored code is returned rather
                // than the edit text.
                if (type == Constant.Sign.SEX.getCode()) {
                    intent.putExtra("data", sex);
                    Log.e("data", sex);
                } else {
                    intent.putExtra("data", String.valueOf(editview.getText()));
                    Log.e("data", editview.getText() + "");
                }
                // the result code tells the caller which field was edited
                setResult(type, intent);
                finish();
            }
        });
        setMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row records its own code and swaps which checkmark is visible, so after a
                // tap only that row's checkmark shows.
                sex = "1";
                femaleChoosed.setVisibility(View.GONE);
                maleChoosed.setVisibility(View.VISIBLE);
            }
        });
        setFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "2";
                femaleChoosed.setVisibility(View.VISIBLE);
                maleChoosed.setVisibility(View.GONE);
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editview.setText("");
            }
        });
        editview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box holds text; after clearText empties
                // the box, this fires again and hides the button.
                if (String.valueOf(editview.getText()).equals("")) {
                    clearText.setVisibility(View.GONE);
                } else {
                    clearText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData() {
        type = getIntent().getIntExtra("sign", -1);
        data = getIntent().getStringExtra("data");
        // Gender mode shows only the choice box; the other modes show the notice and the text box
        // instead.
        if (type == Constant.Sign.SEX.getCode()) {
            setSexBox.setVisibility(View.VISIBLE);
            sex = data;
            title.setText(Constant.Sign.SEX.getContent());
            // Any incoming value other than "1", such as "2", marks the female row as chosen.
            if (data.equals("1")) {
                femaleChoosed.setVisibility(View.GONE);
                maleChoosed.setVisibility(View.VISIBLE);
            } else {
                femaleChoosed.setVisibility(View.VISIBLE);
                maleChoosed.setVisibility(View.GONE);
            }
        } else {
            notice.setVisibility(View.VISIBLE);
            inputBox.setVisibility(View.VISIBLE);
            // Prefills the box with the incoming value when there is one, otherwise leaves it
            // empty.
            if (!data.equals(""))
                editview.setText(data);
            else
                editview.setText("");
            // Job and place put the same prompt on the notice and the hint; nickname puts the
            // allowed-character rule on the notice and a shorter prompt on the hint.
            if (type == Constant.Sign.JOB.getCode()) {
                title.setText(Constant.Sign.JOB.getContent());
                notice.setText("请输入您的职业");
                // From here to the end of the block the local SpannableString hides the notice
                // field, so the setText line above still targets the TextView.
                SpannableString notice = new SpannableString("请输入您的职业");
                editview.setHint(notice);
            } else if (type == Constant.Sign.PLACE.getCode()) {
                notice.setText("请输入您的所在地");
                title.setText(Constant.Sign.PLACE.getContent());
                SpannableString notice = new SpannableString("请输入您的所在地");
                editview.setHint(notice);
            } else {
                title.setText(Constant.Sign.NICKNAME.getContent());
                notice.setText("请输入新昵称，仅限中文、英文或数字");
                SpannableString notice = new SpannableString("请输入您的新昵称");
                editview.setHint(notice);
            }
        }
    }

    private void initView() {
        regCompleteTitle = (RelativeLayout) findViewById(R.id.reg_complete_title);
        inforClose = (ImageView) findViewById(R.id.infor_close);
        title = (TextView) findViewById(R.id.title);
        save = (TextView) findViewById(R.id.save);
        notice = (TextView) findViewById(R.id.notice);
        inputBox = (RelativeLayout) findViewById(R.id.input_box);
        editview = (EditText) findViewById(R.id.editview);
        clearText = (ImageView) findViewById(R.id.clear_text);
        setMale = (RelativeLayout) findViewById(R.id.set_male);
        maleChoosed = (ImageView) findViewById(R.id.male_choosed);
        setFemale = (RelativeLayout) findViewById(R.id.set_female);
        femaleChoosed = (ImageView) findViewById(R.id.female_choosed);
        setSexBox = (LinearLayout) findViewById(R.id.set_sex_box);
        // Drops focus from the text box when the screen opens.
        editview.clearFocus();
    }
}
