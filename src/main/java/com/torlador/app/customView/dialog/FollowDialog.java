/*
 * Shows a full-width two-button menu whose actions are left to subclasses: the top button calls
 * roofPlacement and the other calls cancelFollow. The istop value given to the constructor picks
 * the top button's label, "置顶商品" when 0 and "取消置顶" for any other value. Neither button dismisses
 * the dialog, so an implementation must do that if it is wanted.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.torlador.app.R;

public abstract class FollowDialog extends Dialog {

    Button toTop,cancelFollow;
    int istop;

    /**
     * istop only chooses the label at creation; clicks do not update it.
     */
    public FollowDialog(Context context, int istop) {
        super(context, R.style.MyDialog);
        this.istop = istop;
        setCancelable(true);
        Window window = this.getWindow(); //获取窗口
        window.getDecorView().setPadding(0, 0, 0, 0); //消除边距
        WindowManager.LayoutParams lp = window.getAttributes(); //获取对话框当前的参值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_dialog);
        initView();
        initBind();

        if(istop==0){
            toTop.setText("置顶商品");
        }else {
            toTop.setText("取消置顶");
        }
    }

    /**
     * Called from the top button whichever label it shows.
     */
    public abstract void roofPlacement();

    /**
     * Called from the cancelFollow button.
     */
    public abstract void cancelFollow();

    private void initBind() {
        toTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roofPlacement();
            }
        });

        cancelFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFollow();
            }
        });
    }

    private void initView() {

        toTop = (Button) findViewById(R.id.toTop);
        cancelFollow = (Button) findViewById(R.id.cancelFollow);

    }
}
