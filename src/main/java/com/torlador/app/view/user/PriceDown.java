/*
 * Lets the user propose an expected price for one shop. The intent supplies the current price, the
 * shop id and, optionally, an earlier expected price to prefill. Confirm sends the typed text
 * through submitPrice and closes the screen only when the server answers code 0; otherwise it
 * shows the server message or a network error.
 */
package com.torlador.app.view.user;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.T;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;

public class PriceDown extends AppCompatActivity {
    Button confirm_btn;
    TextView priceNow;
    ImageView close;
    EditText priceInput;

    double price;
    int shopid;
    String getExpectPrice = "";
    /**
     * Always two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_down);

        // A missing extra becomes "", so the prefill below is skipped.
        getExpectPrice = getIntent().getStringExtra("expectPrice") == null ? "" : getIntent().getStringExtra("expectPrice");

        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        priceNow = (TextView) findViewById(R.id.priceNow);
        close = (ImageView) findViewById(R.id.close);
        priceInput = (EditText) findViewById(R.id.priceInput);

        // A missing price shows as "¥0.00", and a missing shop id is sent as -1.
        price = getIntent().getDoubleExtra("price",0);
        shopid = getIntent().getIntExtra("shopid",-1);

        priceNow.setText("¥"+ df.format(price));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if(!getExpectPrice.equals("")){
            priceInput.setText(getExpectPrice);
        }

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent as typed. Only emptiness is checked, and it is not parsed as a
                // number here.
                String expectPrice = String.valueOf(priceInput.getText());
                if(expectPrice.equals("")){
                    T.showToast("请输入期望价格");
                }else {
                    Request.getInstance().submitPrice(PriceDown.this, expectPrice, shopid, new CommonCallback() {
                        @Override
                        public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                            if(code == 0){
                                // The toast comes from the app-wide T helper, so it still shows
                                // after this screen finishes.
                                finish();
                                T.showToast("设置完成");
                            }else {
                                T.showToast(msg);
                            }
                        }

                        @Override
                        public void onError(Exception e) throws IOException, JSONException {
                            T.showToast("设置失败，请检查网络后重试");
                        }
                    });
                }
            }
        });
    }
}
