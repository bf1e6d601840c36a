/*
 * Font-size preview with two choices, standard and large; large adds a fixed 5 px to seven preview
 * labels. getTextFontSize records each label's layout size as a baseline before anything is
 * resized, then restores the choice stored in SPUtils under "fontSizeDy". Each button applies
 * baseline or baseline plus offset, stores 0 or 5 as a Float and posts a ControllFontSizeEvent for
 * other screens. onCreate must run initView before getTextFontSize, because the latter reads the
 * views' sizes.
 */
package com.torlador.app.view.user;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.utils.RxB;
import com.torlador.app.utils.SPUtils;

public class SetFontSizeActivity extends RxAppCompatActivity {

    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private View line;
    private LinearLayout main;
    private ImageView image;
    private TextView title;
    private TextView member;
    private TextView price;
    private TextView rmb;
    private TextView oPrice;
    private RelativeLayout cart;
    private LinearLayout btnBox;
    private Button bzBtn;
    private Button bigBtn;
    private TextView fontTitle;
    private TextView fontContent;
    /**
     * Baseline sizes in pixels, as returned by getTextSize. Every resize is computed from these
     * and not from the current size, so pressing large twice keeps baseline plus 5 instead of
     * growing.
     */
    private float titileFontSize;
    private float subtitleFontSize;
    private float rmbFontSize;
    private float prizeFontSize;
    private float oPriceFontSize;
    private float fontTitleFontSize;
    private float fontContentFontSize;

    /**
     * Added in pixels, since every setTextSize call here uses COMPLEX_UNIT_PX: a 42 px title
     * becomes 47 px.
     */
    private float fontSizeChange = 5.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_font_size);
        initView();
        getTextFontSize();
        initEvent();
        initClick();
    }

    private void initClick() {
        //标准
        bzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping background and text colour marks the selected button; getTextFontSize's
                // branches use the same pairs.
                bzBtn.setBackgroundResource(R.drawable.login_btn);
                bigBtn.setBackgroundResource(R.drawable.btn_border_grey_radius_120);

                bzBtn.setTextColor(Color.parseColor("#ffffff"));
                bigBtn.setTextColor(Color.parseColor("#000000"));

                title.setTextSize(COMPLEX_UNIT_PX, titileFontSize);
                member.setTextSize(COMPLEX_UNIT_PX, subtitleFontSize);
                rmb.setTextSize(COMPLEX_UNIT_PX, rmbFontSize);
                price.setTextSize(COMPLEX_UNIT_PX, prizeFontSize);
                oPrice.setTextSize(COMPLEX_UNIT_PX, oPriceFontSize);
                fontTitle.setTextSize(COMPLEX_UNIT_PX, fontTitleFontSize);
                fontContent.setTextSize(COMPLEX_UNIT_PX, fontContentFontSize);
                // Stored as the Float 0 so the float cast in getTextFontSize succeeds; subscribers
                // on both buses receive 0.
                SPUtils.getInstance().put("fontSizeDy", Float.parseFloat("0"));
                RxBus.Companion.getDefault().post(new ControllFontSizeEvent(0));
                RxB.getDefault().send(new ControllFontSizeEvent(0));
            }
        });
        //大
        bigBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bzBtn.setBackgroundResource(R.drawable.btn_border_grey_radius_120);
                bigBtn.setBackgroundResource(R.drawable.login_btn);
                bzBtn.setTextColor(Color.parseColor("#000000"));
                bigBtn.setTextColor(Color.parseColor("#ffffff"));

                title.setTextSize(COMPLEX_UNIT_PX, titileFontSize + fontSizeChange);
                member.setTextSize(COMPLEX_UNIT_PX, subtitleFontSize + fontSizeChange);
                rmb.setTextSize(COMPLEX_UNIT_PX, rmbFontSize + fontSizeChange);
                price.setTextSize(COMPLEX_UNIT_PX, prizeFontSize + fontSizeChange);
                oPrice.setTextSize(COMPLEX_UNIT_PX, oPriceFontSize + fontSizeChange);
                fontTitle.setTextSize(COMPLEX_UNIT_PX, fontTitleFontSize + fontSizeChange);
                fontContent.setTextSize(COMPLEX_UNIT_PX, fontContentFontSize + fontSizeChange);
                // "" + 5.0f is "5.0", which parses back to 5.0f and is stored as a Float.
                SPUtils.getInstance().put("fontSizeDy", Float.parseFloat("" + fontSizeChange));
                // RxBus subscribers receive the 5.0 offset.
                RxBus.Companion.getDefault().post(new ControllFontSizeEvent(fontSizeChange));
                RxB.getDefault().send(new ControllFontSizeEvent(0));
            }
        });

        // Closing leaves the stored choice as it is, since every button tap has already saved it.
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Captures the layout's text sizes as baselines, then shows the stored choice. Any positive
     * stored offset selects large; zero, also when the key is missing, selects standard.
     */
    private void getTextFontSize() {
        titileFontSize = title.getTextSize();
        Log.e("titileFontSize",""+titileFontSize);
        subtitleFontSize = member.getTextSize();
        rmbFontSize = rmb.getTextSize();
        prizeFontSize = price.getTextSize();
        oPriceFontSize = oPrice.getTextSize();
        fontTitleFontSize = fontTitle.getTextSize();
        fontContentFontSize = fontContent.getTextSize();

        // 0 is returned when the key has never been written. The value must have been stored as a
        // Float for this cast to succeed.
        float fontSizeDy = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("0"));
        if (fontSizeDy > 0) {
            bzBtn.setBackgroundResource(R.drawable.btn_border_grey_radius_120);
            bigBtn.setBackgroundResource(R.drawable.login_btn);
            bzBtn.setTextColor(Color.parseColor("#000000"));
            bigBtn.setTextColor(Color.parseColor("#ffffff"));

            title.setTextSize(COMPLEX_UNIT_PX, titileFontSize + fontSizeChange);
            member.setTextSize(COMPLEX_UNIT_PX, subtitleFontSize + fontSizeChange);
            rmb.setTextSize(COMPLEX_UNIT_PX, rmbFontSize + fontSizeChange);
            price.setTextSize(COMPLEX_UNIT_PX, prizeFontSize + fontSizeChange);
            oPrice.setTextSize(COMPLEX_UNIT_PX, oPriceFontSize + fontSizeChange);
            fontTitle.setTextSize(COMPLEX_UNIT_PX, fontTitleFontSize + fontSizeChange);
            fontContent.setTextSize(COMPLEX_UNIT_PX, fontContentFontSize + fontSizeChange);
            // Any positive stored value is rewritten as fontSizeChange, so a stored 3 becomes 5 in
            // storage.
            SPUtils.getInstance().put("fontSizeDy", Float.parseFloat("" + fontSizeChange));
        }else {
            bzBtn.setBackgroundResource(R.drawable.login_btn);
            bigBtn.setBackgroundResource(R.drawable.btn_border_grey_radius_120);

            bzBtn.setTextColor(Color.parseColor("#ffffff"));
            bigBtn.setTextColor(Color.parseColor("#000000"));

            title.setTextSize(COMPLEX_UNIT_PX, titileFontSize);
            member.setTextSize(COMPLEX_UNIT_PX, subtitleFontSize);
            rmb.setTextSize(COMPLEX_UNIT_PX, rmbFontSize);
            price.setTextSize(COMPLEX_UNIT_PX, prizeFontSize);
            oPrice.setTextSize(COMPLEX_UNIT_PX, oPriceFontSize);
            fontTitle.setTextSize(COMPLEX_UNIT_PX, fontTitleFontSize);
            fontContent.setTextSize(COMPLEX_UNIT_PX, fontContentFontSize);
            SPUtils.getInstance().put("fontSizeDy", Float.parseFloat("0"));
        }


        // These calls replace the sizes set in the branch, using the offset read at entry. For the
        // 0 or 5 this screen writes, the result equals the branch's. A stored 3 would display
        // baseline plus 3, even though 5 was just stored.
        title.setTextSize(COMPLEX_UNIT_PX, titileFontSize + fontSizeDy);
        member.setTextSize(COMPLEX_UNIT_PX, subtitleFontSize + fontSizeDy);
        rmb.setTextSize(COMPLEX_UNIT_PX, rmbFontSize + fontSizeDy);
        price.setTextSize(COMPLEX_UNIT_PX, prizeFontSize + fontSizeDy);
        oPrice.setTextSize(COMPLEX_UNIT_PX, oPriceFontSize + fontSizeDy);
        fontTitle.setTextSize(COMPLEX_UNIT_PX, fontTitleFontSize + fontSizeDy);
        fontContent.setTextSize(COMPLEX_UNIT_PX, fontContentFontSize + fontSizeDy);
    }

    private void initView() {
        rmb = findViewById(R.id.rmb);
        loginTitle = findViewById(R.id.login_title);
        loginClose = findViewById(R.id.login_close);
        line = findViewById(R.id.line);
        main = findViewById(R.id.main);
        image = findViewById(R.id.image);
        title = findViewById(R.id.title);
        member = findViewById(R.id.member);
        price = findViewById(R.id.price);
        oPrice = findViewById(R.id.oPrice);
        // ORs the strike-through flag into the existing paint flags, so the old price shows
        // crossed out and the other flags stay set.
        oPrice.setPaintFlags(oPrice.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
        cart = findViewById(R.id.cart);
        btnBox = findViewById(R.id.btn_box);
        bzBtn = findViewById(R.id.bz_btn);
        bigBtn = findViewById(R.id.big_btn);
        fontTitle = findViewById(R.id.font_title);
        fontContent = findViewById(R.id.font_content);
    }

    private void initEvent() {

    }
}
