/*
 * Shows discount JSON objects in a bottom sheet, and each row displays the discounttypename and
 * name fields. Tapping a row opens SearchResultActivity with that discount's name and id and
 * isCoupon set to false, then closes the sheet. The header row appears only when a non-empty
 * discountName is given.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.view.search.SearchResultActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProdDiscountDialog extends Dialog {
    List<JSONObject> discountModelList;
    Context context;
    ImageView close_dialog;
    ListView discount_listview;
    TextView dialog_title;
    MyAdapter myAdapter;
    String discountName;
    LinearLayout title;
    /**
     * discountName must be non-null, because initView calls equals on it.
     */
    public ProdDiscountDialog( Context context, List<JSONObject> discountModelList , String discountName) {
        super(context, R.style.BottomDialogStyle);
        this.context=context;
        this.discountModelList=discountModelList;
        this.discountName=discountName;
        // Lets the back key close the sheet as well as the close icon.
        setCancelable(true);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_prod_dialog);
        initView();
        initBind();
        // The adapter reads discountModelList directly, and the constructor has already set it by
        // the time onCreate runs.
        myAdapter=new MyAdapter();
        discount_listview.setAdapter(myAdapter);
    }

    private void initView() {
        title=findViewById(R.id.title);
        close_dialog=findViewById(R.id.close_dialog);
        discount_listview=findViewById(R.id.discount_listview);
        dialog_title=findViewById(R.id.dialog_title);
        if(discountName.equals("")){
            title.setVisibility(View.GONE);
        }else {
            title.setVisibility(View.VISIBLE);
            dialog_title.setText(discountName);
        }
    }

    private void initBind() {
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dismiss();
            }
        });
    }

    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Shows one row per JSON object in the list.
            return discountModelList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId( int i ) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row view is inflated once and then recycled. The holder kept in the view's tag
            // avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.prod_dialog_discount_item, null);
                viewHolder = new ViewHolder();
                viewHolder.dialog_box = (LinearLayout) convertView.findViewById(R.id.dialog_box);
                viewHolder.tag = (TextView) convertView.findViewById(R.id.tag);
                viewHolder.discount_title = (TextView) convertView.findViewById(R.id.discount_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A missing key throws JSONException, which is only printed. Texts set before the
            // failure remain, and the rest keep whatever the view already showed.
            try {
                viewHolder.tag.setText(discountModelList.get(position).getString("discounttypename"));
                viewHolder.discount_title.setText(discountModelList.get(position).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            viewHolder.dialog_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    try {
                        bundle.putBoolean("isCoupon",false);
                        bundle.putString("name",discountModelList.get(position).getString("name"));
                        // getString turns a numeric id into text, so discountId is passed as a
                        // string. If a key is missing, the activity still opens with the extras
                        // put so far.
                        bundle.putString("discountId",discountModelList.get(position).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtras(bundle);
                    intent.setClass(context, SearchResultActivity.class);
                    context.startActivity(intent);
                    // The sheet closes right after the search screen is launched.
                    dismiss();
                }
            });
            return convertView;
        }
        class ViewHolder{
            TextView tag;
            TextView discount_title;
            LinearLayout dialog_box;
        }
    }

}
