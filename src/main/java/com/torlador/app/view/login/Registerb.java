/*
 * Second registration step: takes the phone number passed in the launching intent's extras, asks
 * the server to send a verification code, and runs a 60-second countdown on the request button. It
 * then checks the typed code with the server and passes code and phone on to Registerc. The
 * countdown ticks on the Timer's background thread and posts each UI change through runOnUiThread.
 * It shares time, task and destroyed with the network callbacks and onDestroy.
 */
package com.torlador.app.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Register;
import com.torlador.app.net.Request;
import com.torlador.app.utils.T;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class Registerb extends AppCompatActivity implements View.OnClickListener {
    private String telephone;
    private EditText
            reg_code
    ;
    private Button
            get_reg_code
            ,reg_a_btn
    ;
    private ImageView
        login_close
    ;

    /**
     * One Timer belongs to the activity and is cancelled in onDestroy; a cancelled Timer throws
     * IllegalStateException on schedule, which is why scheduling checks destroyed.
     */
    private Timer timer = new Timer();
    private boolean destroyed = false;
    /**
     * Seconds left, counted down once per tick; it is reset to 60 only in onClick, and only after
     * it has reached 0.
     */
    private int time = 60;//倒计时
    private Register register = new Register();
    /**
     * A TimerTask can be scheduled only once, so onClick replaces this instance with a new one
     * before every schedule call.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            countDown();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerb);
        initView();
        eventBind();
    }

    private void eventBind() {
        get_reg_code.setOnClickListener(this);
        login_close.setOnClickListener(this);
        reg_a_btn.setOnClickListener(this);
    }

    private void initView() {
        get_reg_code = findViewById(R.id.get_reg_code);
        reg_a_btn = findViewById(R.id.reg_a_btn);
        reg_code = findViewById(R.id.reg_code);
        login_close = findViewById(R.id.login_close);
        //接收数据
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            telephone = bundle.getString("telephone");
        }

    }

    /**
     * 倒计时
     */
    /*
     * 访问ui
     *
     */
    private void countDown() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starting from 60, the first tick shows 59; after the 60th tick time is 0, the
                // task cancels itself and the button is re-enabled.
                time--;
                get_reg_code.setText("已发送("+ String.valueOf(time)+")");
                get_reg_code.setEnabled(false);
                if(time<=0){
                    task.cancel();
                    get_reg_code.setEnabled(true);
                    get_reg_code.setText("重新获取");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            //验证码
            case R.id.get_reg_code:
                // Until a countdown has finished, time is left as is; the button is disabled while
                // it runs, so taps normally land only before the first request or after time has
                // reached 0.
                if(time <=0){
                    time = 60;
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            countDown();
                        }
                    };
                }
                Request.getInstance().getRegCode(this, telephone, new CommonCallback() {
                    @Override
                    public void onSuccess(String returnData, int code, String msg) throws JSONException, IOException {
                        // A non-zero code means the server refused; its message is shown and no
                        // countdown starts.
                        if(code!=0){
                            Toast.makeText(Registerb.this,msg,Toast.LENGTH_SHORT).show();
                        }else {
                            // Guards against scheduling on the timer after onDestroy has cancelled
                            // it.
                            if (!destroyed) {
                                // Cancel the current task before replacing it, so two tasks never
                                // decrement the shared time together.
                                task.cancel();
                                task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        countDown();
                                    }
                                };
                                // The delay argument is time read as milliseconds, so with time at
                                // 60 the first tick fires after 60 ms and then every 1000 ms.
                                timer.schedule(task,time,1000);
                            }
                            Toast.makeText(Registerb.this,"验证码发送成功",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Exception e) throws IOException, JSONException {
                        Toast.makeText(Registerb.this,"网络异常，请重试",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            //关闭
            case R.id.login_close:
                finish();
                break;
                //点击下一步
            case R.id.reg_a_btn:
                final String code = reg_code.getText().toString();
                // Only an exactly empty string is refused; whitespace is sent to the server
                // unchanged.
                if(code.equals("")){
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    Request.getInstance().checkRegCode(this, telephone, code, new CommonCallback() {
                        @Override
                        public void onSuccess(String returnData, int resultCode, String msg) throws JSONException, IOException {
                            // On success the code and phone go to Registerc under the keys
                            // "reg_code" and "telephone", which its register() reads.
                            if(resultCode == 0){
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("reg_code",code);
                                bundle.putString("telephone",telephone);
                                intent.putExtras(bundle);
                                intent.setClass(Registerb.this,Registerc.class);
                                startActivity(intent);
                            } else {
                                T.showToast(msg);
                            }
                        }

                        @Override
                        public void onError(Exception e) throws IOException, JSONException {

                        }
                    });
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Set before the timer is cancelled, so a code-request callback arriving later skips
        // scheduling.
        destroyed = true;
        timer.cancel();
        super.onDestroy();
    }

}
