package com.torlador.app.view.categoryDetails;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.categoryDetails.bean.SecondCateModel;

import java.util.List;

/**
 * The second-level category list on the left of CategoryDetails. The chosen category is drawn in
 * bold on a white background, the others in grey. The text follows the "fontSizeDy" setting, which
 * is read again on every bind, so notifyDataSetChanged after a font change is enough.
 */
class MyCategoryLeftAdapter extends BaseAdapter {
    private Context context;
    private List<SecondCateModel> secondCateList;

    public MyCategoryLeftAdapter(Context context, List<SecondCateModel> secondCateList) {
        this.context = context;
        this.secondCateList = secondCateList;
    }

    @Override
    public int getCount() {
        return secondCateList.size();
    }

    @Override
    public Object getItem(int position) {
        return secondCateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return secondCateList.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView left_text;
        if (view == null) {
            view = View.inflate(context, R.layout.new_cate_details_left, null);
            left_text = (TextView) view.findViewById(R.id.left_text);
            view.setTag(left_text);
        } else {
            left_text = (TextView) view.getTag();
        }
        SecondCateModel cate = secondCateList.get(position);
        left_text.setText(cate.getName());
        if (cate.isChoosed()) {
            view.setBackgroundColor(Color.parseColor("#ffffff"));
            left_text.setTextColor(Color.parseColor("#333333"));
            left_text.getPaint().setFakeBoldText(true);
        } else {
            view.setBackgroundColor(Color.parseColor("#f5f5f5"));
            left_text.setTextColor(Color.parseColor("#666666"));
            left_text.getPaint().setFakeBoldText(false);
        }
        // -1 (the default) keeps the layout's size; any other value is added to a 13dp base.
        float fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
        if (fontSize > -1) {
            left_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Common.dip2px(context, 13f) + fontSize);
        }
        return view;
    }
}
