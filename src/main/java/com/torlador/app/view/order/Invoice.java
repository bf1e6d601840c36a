/*
 * Lets the user choose whether an order gets an invoice, whether it is issued to a person or a
 * company, and whether it is detailed or by category, then returns the choice to the caller. An
 * InvoiceModel received as the "invoiceModel" extra fills the form. Without one, a fresh model is
 * created. The radio-group listeners keep the model's property (1 personal, 2 company) and detail
 * (1 detailed, 2 category) in step with the screen. Address, phone and bank details come back from
 * InvoiceMoreActiivity through onActivityResult. Save checks the required text, copies it into the
 * model and finishes with result code 23, carrying the model or null.
 */
package com.torlador.app.view.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.view.order.bean.InvoiceModel;

/**
 * The invoiceModel field is the working copy that every listener edits. It is non-null from the
 * end of initView until save chooses "no invoice".
 */
public class Invoice extends AppCompatActivity {

    private RelativeLayout more_btn;

    private ImageView invoice_close;
    private RadioButton invoice_unacitve;
    private RadioButton invoice_class;
    private RadioButton invoice_detailed;
    private RadioButton invoice_personal;
    private RadioButton invoice_acitve;
    private EditText invoice_duty_paragraph;//纳税人识别号
    private EditText invoice_companyName;//单位名称
    private RadioButton invoice_company_radio;//单位时候选中
    private Button invoice_save;

    private ImageView invoice_style;
    private RadioGroup invoice_content_radio_box;
    private LinearLayout invoice_companyName_content;
    private EditText invoice_personal_text;
    private TextView invoice_necc;

    private RadioGroup invoice_radiogroup;
    private LinearLayout invoice_content_box;
    private RadioGroup invoice_raised_radiogroup;
    private InvoiceModel invoiceModel;

    /**
     * These hold the last values returned by the more-details screen. They are only written here,
     * because the model carries the values that are used.
     */
    private  String phone = "";
    private  String bank = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        // initView must run first. It checks the radios from the incoming model before any
        // listener exists, so prefilling fires no listener, and it leaves invoiceModel non-null
        // for the listeners.
        initView();
        initBind();

    }

    private void initBind() {

        //什么是必要信息
        invoice_necc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guide page is a route under the M_BASE web address, opened in
                // WebViewActivity through its "url" extra.
                String url = Constant.M_BASE+"index.html#/about/invoice-guide";
                Intent in = new Intent(Invoice.this, WebViewActivity.class);
                in.putExtra("url", url);
                startActivity(in);


            }
        });

        //是否开具发票
        invoice_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing not to issue replaces the model with a fresh one, so the names, tax id
                // and extra details entered so far are dropped. Turning it back on takes property
                // and detail from the radios still shown.
                if(checkedId == R.id.invoice_unacitve){
                    invoiceModel = new InvoiceModel();
                    invoice_content_box.setVisibility(View.GONE);
                }else{
                    invoice_content_box.setVisibility(View.VISIBLE);
                    // The codes match the other listeners. The company radio gives property 2,
                    // otherwise 1. The category radio gives detail 2, otherwise detailed gives 1.
                    invoiceModel.setProperty(invoice_company_radio.isChecked() ? 2 : 1);
                    invoiceModel.setDetail(invoice_class.isChecked() ? 2 : 1);
                }
            }
        });

        //开具单位或个人
        invoice_raised_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching to personal drops any company name and tax id already in the model.
                // Switching to company keeps the current name, and save overwrites it from the
                // company fields.
                if(checkedId == R.id.invoice_personal){
                    invoice_personal_text.setVisibility(View.VISIBLE);
                    invoice_companyName_content.setVisibility(View.GONE);
                    invoiceModel.setProperty(1);
                    invoiceModel.setCompanyname(null);
                    invoiceModel.setTaxid(null);
                }else{
                    invoice_personal_text.setVisibility(View.GONE);
                    invoice_companyName_content.setVisibility(View.VISIBLE);
                    invoiceModel.setProperty(2);
                }
            }
        });

        invoice_content_radio_box.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The preview image and the detail code change together: detailed gives 1,
                // category gives 2.
                if(checkedId == R.id.invoice_detailed){
                    invoice_style.setImageResource(R.drawable.invoicce_detailed);
                    invoiceModel.setDetail(1);
                }else{
                    invoice_style.setImageResource(R.drawable.invoice_class);
                    invoiceModel.setDetail(2);
                }
            }
        });


        invoice_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation only checks for exactly empty text, so a value of one space passes. A
                // failed check shows a toast and returns, which keeps the screen open.
                if(invoice_acitve.isChecked()){
                    if(invoice_company_radio.isChecked()){
                        //保存公司发票
                        String companyName = String.valueOf(invoice_companyName.getText());
                        String dutyParagraph = String.valueOf(invoice_duty_paragraph.getText());
                        if(companyName.equals("") || dutyParagraph.equals("")){
                            Toast.makeText(Invoice.this,"请填写完整的发票信息",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        invoiceModel.setCompanyname(companyName);
                        invoiceModel.setTaxid(dutyParagraph);

                    }else{
                        //保存个人发票
                        String personalName = String.valueOf(invoice_personal_text.getText());
                        if(personalName.equals("")){
                            Toast.makeText(Invoice.this,"请填写完整的发票信息",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A personal invoice stores the person's name in the companyname field.
                        // initView reads it back into the personal text box when property is 1.
                        invoiceModel.setCompanyname(personalName);
                    }

                }else{
                    //不开发票
                    invoiceModel = null;
                }

                //包含的信息的对象
                Intent in = new Intent();
                in.putExtra("invoiceModel",invoiceModel);
                // The result code is fixed at 23. Any caller must compare against this value.
                setResult(23,in);
                finish();

            }
        });

        //关闭
        invoice_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //更多的按钮点击事件
        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(Invoice.this,InvoiceMoreActiivity.class);
                // The current model goes along so the details screen can show address and bank
                // values entered earlier.
                in.putExtra("invoiceModel",invoiceModel);
                startActivityForResult(in,98);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 98 is the one sent from more_btn. Result 101 is what InvoiceMoreActiivity sets
        // on confirm.
        if(requestCode == 98 && resultCode == 101){

            if(data != null){
                phone = data.getStringExtra("phone");
                bank = data.getStringExtra("bank");
                // The "bank" text goes to BanckNameAndAccount and the "phone" text goes to
                // AddressAndPhone.
                invoiceModel.setBanckNameAndAccount(bank);
                invoiceModel.setAddressAndPhone(phone);
            }

        }else{
            // Any other outcome clears both extras to empty strings, including leaving the details
            // screen by its close button or back, which gives RESULT_CANCELED. Previously entered
            // details are dropped, not kept.
            invoiceModel.setBanckNameAndAccount("");
            invoiceModel.setAddressAndPhone("");
        }

    }

    private void initView() {
        more_btn = (RelativeLayout) findViewById(R.id.more_btn);
        invoice_close = (ImageView) findViewById(R.id.invoice_close);

        invoice_unacitve = (RadioButton) findViewById(R.id.invoice_unacitve);
        invoice_class = (RadioButton) findViewById(R.id.invoice_class);
        invoice_detailed = (RadioButton) findViewById(R.id.invoice_detailed);
        invoice_personal = (RadioButton) findViewById(R.id.invoice_personal);
        invoice_acitve = (RadioButton) findViewById(R.id.invoice_acitve);
        invoice_duty_paragraph = (EditText) findViewById(R.id.invoice_duty_paragraph);
        invoice_companyName = (EditText) findViewById(R.id.invoice_companyName);
        invoice_company_radio = (RadioButton) findViewById(R.id.invoice_company);

        invoice_save = (Button) findViewById(R.id.invoice_save);
        invoice_style = (ImageView) findViewById(R.id.invoice_style);
        invoice_content_radio_box = (RadioGroup) findViewById(R.id.invoice_content_radio_box);
        invoice_companyName_content = (LinearLayout) findViewById(R.id.invoice_companyName_content);
        invoice_personal_text = (EditText) findViewById(R.id.invoice_personal_text);

        invoice_necc = (TextView) findViewById(R.id.invoice_necc);//什么是必要信息
        invoice_radiogroup = (RadioGroup)  findViewById(R.id.invoice_radiogroup);//是否开具发票

        invoice_content_box = (LinearLayout) findViewById(R.id.invoice_content_box);

        invoice_raised_radiogroup = (RadioGroup) findViewById(R.id.invoice_raised_box);//开具单位或个人


        // An existing model means edit mode. The radios and text fields are set from it, and the
        // invoice section is shown.
        invoiceModel = (InvoiceModel) getIntent().getSerializableExtra("invoiceModel");
        if(invoiceModel != null){
            //修改状态
            invoice_acitve.setChecked(true);
            invoice_content_box.setVisibility(View.VISIBLE);
            // Only property 1 counts as personal. Any other value, for example 2, is shown as a
            // company with name and tax id.
            if(invoiceModel.getProperty()==1){
                invoice_personal.setChecked(true);
                invoice_personal_text.setText(invoiceModel.getCompanyname());
                invoice_personal_text.setVisibility(View.VISIBLE);
                invoice_companyName_content.setVisibility(View.GONE);
            }else{
                invoice_company_radio.setChecked(true);
                invoice_personal_text.setVisibility(View.GONE);
                invoice_companyName_content.setVisibility(View.VISIBLE);
                invoice_companyName.setText(invoiceModel.getCompanyname());
                invoice_duty_paragraph.setText(invoiceModel.getTaxid());
            }

            // Detail 1 selects detailed. Any other value selects category.
            if(invoiceModel.getDetail() ==1){
                invoice_detailed.setChecked(true);
                invoice_style.setImageResource(R.drawable.invoicce_detailed);
            }else{
                invoice_class.setChecked(true);
                invoice_style.setImageResource(R.drawable.invoice_class);
            }
        }else{
            //第一次设置发票状态
            invoiceModel = new InvoiceModel();
        }

    }
}
