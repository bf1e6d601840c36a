/*
 * Shows a bottom sheet with one product's image, texts, unit price and a quantity stepper, and
 * opens ConfirmVendingActivity with the product details and chosen count when buy is tapped. The
 * constructor only stores values and sizes the window; onCreate then finds the views, wires the
 * listeners and fills the views, in that order. The quantity lives in the prodBuyNum text, and
 * each handler parses it back into count before using it, so that text must always hold a plain
 * integer.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.utils.SingleLineZoomTextView;
import com.torlador.app.view.vendingMachine.ConfirmVendingActivity;

import java.text.DecimalFormat;

public class SellerBuyDialog extends Dialog {

    private ImageView img;
    private TextView name;
    private TextView summary;
    private TextView spe;
    private TextView price;
    private TextView minusBtn;
    private TextView plusBtn;
    private Button buy;
    private TextView total;
    private ImageView close;


    private SingleLineZoomTextView prodBuyNum;


    private int id;
    private String imgUrl;
    private int count;
    private double realPrice;
    private double amout;
    private String secondName;
    private String prodName;
    private String spec;
    private String unit;
    /**
     * Formats totals with exactly two decimals, e.g. 3 × 2.5 = 7.5 shows as "7.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    Context context;

    public SellerBuyDialog(Context context, String name, String summary, String spec, double price, String unit, String img, int id) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
        this.prodName = name;
        this.secondName = summary;
        this.spec = spec;
        this.unit = unit;
        this.id = id;
        this.realPrice = price;
        this.imgUrl = img;
        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//重力
        win.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seller_buy_dialog);
        initView();
        initBind();
        initData();
    }

    private void initData() {
        // The starting quantity comes from the layout's text for prodBuyNum; a non-numeric value
        // there makes parseInt throw.
        count = Integer.parseInt(String.valueOf(prodBuyNum.getText()));
        amout = count * realPrice;
        Picasso.with(context)
                .load(imgUrl)
                .into(img);
        summary.setText(secondName);
        name.setText(prodName);
        spe.setText(spec);
        // The unit price is joined as a raw double, so 2.5 shows as "¥2.5/" followed by the unit,
        // while the total goes through df.
        price.setText("¥" + realPrice + "/" + unit);
        total.setText("¥" + df.format(amout));
    }

    private void initBind() {
        // Sends the count left by initData or the last stepper tap; the dialog itself stays open.
        buy.setOnClickListener(v -> {
            Intent intent = new Intent(context, ConfirmVendingActivity.class);
            intent.putExtra("name", prodName);
            intent.putExtra("spec", spec);
            intent.putExtra("price", realPrice);
            intent.putExtra("unit", unit);
            intent.putExtra("imgUrl", imgUrl);
            intent.putExtra("id", this.id);
            intent.putExtra("count", count);
            context.startActivity(intent);
        });
        close.setOnClickListener(v -> {
            dismiss();
        });
        // A tap at quantity 1 returns without change, so the stepper never lowers a quantity of 1
        // or more below 1.
        minusBtn.setOnClickListener(v -> {
            count = Integer.parseInt(String.valueOf(prodBuyNum.getText()));
            if (count == 1) {
                return;
            }
            count--;
            prodBuyNum.setText("" + count);
            total.setText("¥" + df.format(count * realPrice));
        });
        // No upper bound; each tap adds one and recomputes the total from count and realPrice,
        // e.g. going from 2 to 3 at 4.0 shows "¥12.00".
        plusBtn.setOnClickListener(v -> {
            count = Integer.parseInt(String.valueOf(prodBuyNum.getText()));
            count++;
            prodBuyNum.setText("" + count);
            total.setText("¥" + df.format(count * realPrice));
        });
    }

    private void initView() {
        img = (ImageView) findViewById(R.id.img);
        name = (TextView) findViewById(R.id.name);
        summary = (TextView) findViewById(R.id.summary);
        spe = (TextView) findViewById(R.id.spe);
        price = (TextView) findViewById(R.id.price);
        close = (ImageView) findViewById(R.id.close);
        minusBtn = (TextView) findViewById(R.id.minusBtn);
        prodBuyNum = (SingleLineZoomTextView) findViewById(R.id.prodBuyNum);
        plusBtn = (TextView) findViewById(R.id.plusBtn);
        total = (TextView) findViewById(R.id.total);
        buy = (Button) findViewById(R.id.buy);
    }
}
