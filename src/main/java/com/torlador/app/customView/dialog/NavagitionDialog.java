/*
 * Shows a layout with two tappable views and forwards a tap on each to its own abstract method,
 * openBaidu or openGaode, which a subclass supplies. Neither tap dismisses the dialog, so the
 * subclass decides when it closes.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.torlador.app.R;

public abstract class NavagitionDialog extends Dialog {
    Context context;
    LinearLayout bd, gd;

    public NavagitionDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navagition_dialog);
        initView();
        initBind();
    }

    private void initBind() {
        bd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBaidu();
            }
        });

        gd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGaode();
            }
        });
    }

    /**
     * These lookups must run before initBind, which sets listeners on these views.
     */
    private void initView() {
        bd = findViewById(R.id.bd);
        gd = findViewById(R.id.gd);
    }

    public abstract void openBaidu();

    public abstract void openGaode();
}
