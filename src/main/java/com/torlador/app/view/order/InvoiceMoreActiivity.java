/*
 * Edits an invoice's address-and-phone and bank name-and-account fields. It fills them from a
 * passed InvoiceModel and returns the typed text to the invoice screen with result code 101.
 * Closing finishes without a result, which the invoice screen treats as clearing both values.
 */
package com.torlador.app.view.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torlador.app.R;
import com.torlador.app.view.order.bean.InvoiceModel;

public class InvoiceMoreActiivity extends AppCompatActivity {


    private RelativeLayout loginTitle;
    private ImageView loginClose;
    private View line;
    private EditText phoneView;
    private EditText bankView;

    private Button confirm;
    private InvoiceModel invoiceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_more_actiivity);

        loginTitle = (RelativeLayout) findViewById(R.id.login_title);
        loginClose = (ImageView) findViewById(R.id.login_close);
        line = (View) findViewById(R.id.line);
        phoneView = (EditText) findViewById(R.id.phoneView);
        bankView = (EditText) findViewById(R.id.bankView);

        confirm = (Button) findViewById(R.id.confirmBtn);
        loginClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        invoiceModel = (InvoiceModel) getIntent().getSerializableExtra("invoiceModel");
        if(invoiceModel != null){
            // A field is filled only when the model's value is non-null and non-empty. Otherwise
            // the field stays empty as the layout defines it.
            if(invoiceModel.getAddressAndPhone() != null && !invoiceModel.getAddressAndPhone().equals("")){
                phoneView.setText(invoiceModel.getAddressAndPhone());
            }

            if(invoiceModel.getBanckNameAndAccount() != null && !invoiceModel.getBanckNameAndAccount().equals("")){
                bankView.setText(invoiceModel.getBanckNameAndAccount());
            }
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //发送
                String phone = String.valueOf(phoneView.getText());
                String bank = String.valueOf(bankView.getText());

                // Both strings are always sent, even when empty. The invoice screen stores them as
                // they are.
                Intent in = new Intent();
                in.putExtra("phone",phone);
                in.putExtra("bank",bank);
                // 101 is the code the invoice screen checks, together with its request code 98.
                setResult(101,in);
                finish();

            }
        });

    }
}
