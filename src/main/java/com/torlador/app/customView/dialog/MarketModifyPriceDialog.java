/*
 * A price-entry dialog that shows an item name and posts a new price through
 * Request.modifyMarketPrice. The name, storeid and pid come from the constructor and stay fixed
 * for the dialog's life. The remove button sends the typed price. When the response code is 0, it
 * calls the abstract modifySuccess, so the subclass decides what happens next, including whether
 * to dismiss.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.T;

import java.io.IOException;

import org.json.JSONException;

public abstract class MarketModifyPriceDialog extends Dialog {
    Context context;
    private Button close,remove;
    private TextView name_view;
    private EditText price_view;
    private String name;
    /**
     * These identify the record to update and are passed unchanged with every request.
     */
    private int storeid,pid;

    public MarketModifyPriceDialog(Context context,String name,int storeid,int pid) {
        super(context);
        this.context = context;
        this.name = name;
        this.storeid = storeid;
        this.pid = pid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_modify_price_dialog);
        initView();
        initBind();
    }

    private void initBind() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketModifyPriceDialog.this.dismiss();
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = price_view.getText().toString();
                // Only an empty field is rejected. Text such as spaces passes the check and is
                // sent exactly as typed, since the price travels as a string.
                if(price.isEmpty()){
                    T.showToast("请填写市调价格");
                    return;
                }
                Request.getInstance().modifyMarketPrice(context, storeid, price, pid, new CommonCallback() {
                    @Override
                    public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                        Log.e("response",response);
                        // A nonzero code calls nothing, so the dialog stays open with the entered
                        // price.
                        if(code == 0){
                            modifySuccess();
                        }
                    }

                    @Override
                    public void onError(Exception e) throws IOException, JSONException {

                    }
                });
            }
        });
    }

    private void initView() {
        close = findViewById(R.id.close);
        remove = findViewById(R.id.remove);
        name_view = findViewById(R.id.name_view);
        price_view = findViewById(R.id.price_view);

        // The name is shown once, at creation, from the constructor argument.
        name_view.setText(name);
    }

    public abstract void modifySuccess();
}
