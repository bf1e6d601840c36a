/*
 * Shows a number field and a button. When the field is not empty, the button hands a JSON result
 * back to the caller and closes the activity.
 */
package com.torlador.app.view.login.onekeyLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torlador.app.R;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity {

    private Button mAuthButton;
    private EditText mNumberEt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mAuthButton = findViewById(R.id.auth_btn);
        mNumberEt = findViewById(R.id.et_number);

        mAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field the tap does nothing and the activity stays open.
                if (TextUtils.isEmpty(mNumberEt.getText().toString())) {

                } else {
                    JSONObject jsonOb = new JSONObject();
                    try {
                        // Each tap puts a new random UUID in account, so repeated results differ.
                        jsonOb.put("account", UUID.randomUUID().toString());
                        jsonOb.put("phoneNumber", "***********");
                    } catch (JSONException e) {
                    }
                    Intent it = new Intent();
                    // The caller reads the JSON text from the "result" extra.
                    it.putExtra("result", jsonOb.toString());
                    // 0x001 equals Activity.RESULT_FIRST_USER, so a caller testing for RESULT_OK
                    // (-1) will not match this result.
                    setResult(0x001,it);
                    finish();
                }
            }
        });
    }
}
