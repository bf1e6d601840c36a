/*
 * Shows a row of colored label chips in front of body text inside one TextView. setContentAndTag
 * writes every label name and then the content into one string. For each label it inflates a small
 * tag layout, styles its background, draws it off-screen to a bitmap and lays that bitmap as an
 * image span over the characters of that name. Span positions come from adding up the lengths of
 * the earlier names, so the names must sit in the text in list order with nothing between them.
 */
package com.torlador.app.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torlador.app.R;
import com.torlador.app.utils.VerticalImageSpan;
import com.torlador.app.view.product.bean.LabelBean;

import java.util.ArrayList;
import java.util.List;

public class TagTextView extends AppCompatTextView {

    /**
     * Names of the labels from the latest setContentAndTag call, in list order; getLastLength
     * reads it to find where each span starts.
     */
    private List<String> tagNames = new ArrayList<>();
    private StringBuffer content_buffer;
    private Context mContext;
    private View view;
    private TextView tv_tag;

    public TagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Labels "New" and "Hot" with content "Shoe" give the text "NewHotShoe": a chip covers 0 to 3,
     * another covers 3 to 6, and "Shoe" stays plain text.
     */
    public void setContentAndTag(String content, List<LabelBean> list) {
        content_buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            content_buffer.append(list.get(i).getName());
        }

        // tag offsets are computed from this list, so it must only hold the current tags
        tagNames.clear();
        for (int i = 0; i < list.size(); i++) {
            tagNames.add(list.get(i).getName());
        }

        content_buffer.append(content);

        SpannableString spanString = new SpannableString(content_buffer);

        for (int i = 0; i < list.size(); i++) {
            String tag = list.get(i).getName();
            View view = LayoutInflater.from(mContext).inflate(R.layout.tag, null);
            tv_tag = (TextView) view.findViewById(R.id.tv_tag);
            tv_tag.setText(tag);
            // Non-solid labels get a one-pixel outline in the label color; solid labels are filled
            // with it instead. The cast to GradientDrawable throws unless both background
            // resources are shape drawables.
            if(!list.get(i).isSolid()){
                tv_tag.setBackgroundResource(R.drawable.limit_tag);
                GradientDrawable gradientDrawable = (GradientDrawable) tv_tag.getBackground();
                gradientDrawable.setStroke(1, Color.parseColor(list.get(i).getColor()));
                // An empty face color leaves the text color from the tag layout unchanged.
                if(!list.get(i).getFaceColor().equals(""))
                    tv_tag.setTextColor(Color.parseColor(list.get(i).getFaceColor()));
            }else{
                tv_tag.setBackgroundResource(R.drawable.border_20_bg_red_to);
                GradientDrawable gradientDrawable = (GradientDrawable) tv_tag.getBackground();
                gradientDrawable.setColor(Color.parseColor(list.get(i).getColor()));
                if(!list.get(i).getFaceColor().equals(""))
                    tv_tag.setTextColor(Color.parseColor(list.get(i).getFaceColor()));
            }
            Bitmap bitmap = convertViewToBitmap(view);

            Drawable rightDrawable = new BitmapDrawable(bitmap);// 根据图片大小，手动设置Drawable的大小，否则，图片可能不显示

            rightDrawable.setBounds(0, 0, tv_tag.getWidth(), tv_tag.getHeight());
            VerticalImageSpan span = new VerticalImageSpan(rightDrawable);

            // Offsets count the characters of the earlier names, which matches the buffer because
            // the names were appended first and in the same order.
            int start = getLastLength(tagNames, i);
            int end =  start + tag.length();

            Log.e("tag","the start is"+start+"the end is"+end);

            // Exclusive bounds keep text typed at either edge of the chip outside the span.
            spanString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        setText(spanString);
        setGravity(Gravity.CENTER_VERTICAL);


    }

    /**
     * Measures the view with no size limit so it takes its natural size, then lays it out at the
     * origin and returns its drawing cache. Layout must come first, because a view that has not
     * been laid out has zero size and produces no cache.
     */
    private static Bitmap convertViewToBitmap(View view) {

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Adds up the lengths of the entries before index: index 0 gives 0, and index 2 after "New"
     * and "Hot" gives 6.
     */
    private int getLastLength(List<String> list, int index) {

        int start_length = 0;

        for (int i = 0; i < index; i++) {

            start_length += list.get(i).length();

        }

        return start_length;
    }
}
