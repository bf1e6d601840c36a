/*
 * Shows the given coupon beans in a bottom sheet. Tapping one marks it selected, and the can't-use
 * button clears all of them; either way the choice is reported through getPayDiscountId and the
 * sheet closes. The selection lives in each bean's selected flag, so the caller's list keeps it
 * after the dialog is dismissed and shows it the next time the same list is passed in. Subclasses
 * decide what to do with the reported id, position and discount amount.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.view.pay.bean.PayBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public abstract class PayDiscountDialog extends Dialog {
    RecyclerView pay_discount_dialog_item;
    ImageView close_dialog;
    TextView cantUseBtn;
    Context context;
    List<PayBean.DataBean.ZfjBean> zfj;
    CommonAdapter commonAdapter;



    public PayDiscountDialog( Context context,List<PayBean.DataBean.ZfjBean> discountModelList ) {
        super(context, R.style.BottomDialogStyle);
        this.context=context;
        this.zfj=discountModelList;
        // Uses the same full-width, bottom-pinned window setup as the other sheets, done before
        // any content exists.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_discount_dialog);
        // initView must run first, because initBind and initAdapter use the views it finds.
        initView();
        initBind();
        initData();
        initAdapter();

    }



    private void initAdapter(){
        commonAdapter =new CommonAdapter<PayBean.DataBean.ZfjBean>(context,R.layout.pay_discount_dialog_item,zfj) {
            @Override
            protected void convert(final ViewHolder holder, final PayBean.DataBean.ZfjBean bean, final int position ) {
                holder.setText(R.id.tag,bean.getCouponSign());
                holder.setText(R.id.title,bean.getTitle());
                holder.setText(R.id.time,"有效期："+bean.getExpireddate());
                holder.setText(R.id.need_money,bean.getSummary());
                // The check icon mirrors each bean's selected flag, so a selection made in an
                // earlier showing is still drawn.
                if(bean.isSelected()){
                    holder.setImageResource(R.id.choose_box,R.drawable.icon_ychoose);
                }else {
                    holder.setImageResource(R.id.choose_box,R.drawable.icon_choose);
                }



                holder.setOnClickListener(R.id.main, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clears every flag before setting the tapped one, so at most one coupon
                        // stays selected. For example, tapping position 2 with id 15 and amount
                        // 5.0 calls getPayDiscountId(15, 2, 5.0).
                        for(int i=0;i<zfj.size();i++){
                            zfj.get(i).setSelected(false);
                        }
                        zfj.get(position).setSelected(true);
                        commonAdapter.notifyDataSetChanged();
                        getPayDiscountId(zfj.get(position).getId(),position,zfj.get(position).getDiscountAmount());
                        dismiss();




                    }
                });
            }
        };
        pay_discount_dialog_item.setLayoutManager(new LinearLayoutManager(context));
        pay_discount_dialog_item.setAdapter(commonAdapter);
    }

    private void initView() {
        pay_discount_dialog_item=findViewById(R.id.pay_discount_dialog_item);
        close_dialog=findViewById(R.id.close_dialog);
        cantUseBtn=findViewById(R.id.cantUseBtn);
    }

    private void initData() {

    }


    private void initBind() {
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dismiss();
            }
        });
        cantUseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all flags and reporting id 0, position -1 and amount 0 tells the
                // subclass that no coupon is used.
                for(int i=0;i<zfj.size();i++){
                    zfj.get(i).setSelected(false);
                }
                commonAdapter.notifyDataSetChanged();
                getPayDiscountId(0,-1,0);
                dismiss();
            }
        });
    }
    /**
     * Called once for each choice, just before the dialog is dismissed.
     */
    public abstract void getPayDiscountId(int payDiscountId,int position,double discountAmount);
}
