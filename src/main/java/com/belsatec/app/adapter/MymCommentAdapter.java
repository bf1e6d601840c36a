/*
 * Binds product-review rows held as Gson JsonObjects. Each row shows an avatar, a masked user
 * name, a date, a five-star score, SKU text, the review text, up to five review images and a
 * merchant reply, plus an optional appended review with its own images and reply. Every field is
 * read through text or integer, which return a fallback instead of throwing on missing, null or
 * mistyped values. Image rows are rebuilt on each bind as SimpleDraweeView thumbnails, and a tap
 * sends the whole list and the tapped index to ImageClickListener. The appended-review header
 * states how long after the original review it was written, computed by appendSpace from the two
 * date strings.
 */
package com.belsatec.app.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belsatec.app.ui.MymRpx;
import com.torlador.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Renders review rows from JSON, including appended reviews and merchant replies.
 */
public final class MymCommentAdapter extends RecyclerView.Adapter<MymCommentAdapter.Holder> {

    public interface ImageClickListener {
        void onImageClick(List<String> images, int index);
    }

    /**
     * Held by reference and not copied, so after changing the caller's list the owner must call a
     * notify method.
     */
    private final List<JsonObject> rows;
    private final ImageClickListener imageClickListener;
    /**
     * Color for the filled stars and the appended-review title; setPrimary rebinds all rows.
     */
    private int primary;

    public MymCommentAdapter(List<JsonObject> rows, ImageClickListener imageClickListener, int primary) {
        this.rows = rows;
        this.imageClickListener = imageClickListener;
        this.primary = primary;
    }

    public void setPrimary(int primary) {
        this.primary = primary;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mym_comment, parent, false);
        // The scaling is applied once, when the view is created, and not on every bind.
        MymRpx.scaleDesignTree(parent.getContext(), view);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        JsonObject row = rows.get(position);
        String avatarUrl = text(row, "Picture", "");
        // Only a missing, null or empty Picture falls back to the built-in resource URI.
        if (TextUtils.isEmpty(avatarUrl)) {
            holder.avatar.setImageURI(Uri.parse("res:///" + R.drawable.mine_head_touxiang));
        } else {
            holder.avatar.setImageURI(Uri.parse(avatarUrl));
        }
        holder.user.setText(maskName(text(row, "UserName", "匿名用户")));
        holder.date.setText(text(row, "ReviewDate", ""));
        // A missing, null or non-numeric Score becomes 5.
        int score = integer(row, "Score", 5);
        SpannableString stars = new SpannableString("★★★★★");
        // All five stars are first grayed, then the first min(5, score) get the primary color. For
        // example, a score of 3 colors three stars, 8 colors five, and 0 or less leaves all five
        // gray.
        stars.setSpan(new ForegroundColorSpan(Color.rgb(220, 220, 220)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (score > 0) stars.setSpan(new ForegroundColorSpan(primary), 0, Math.min(5, score), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.stars.setText(stars);
        bindOptional(holder.sku, text(row, "SKUContent", ""), "");
        holder.review.setText(text(row, "ReviewText", ""));
        List<String> images = reviewImages(row);
        bindImages(holder.images, images);
        bindOptional(holder.reply, text(row, "ReplyText", ""), "商家回复：");

        String appendDate = text(row, "AppendDate", "");
        boolean hasAppend = !TextUtils.isEmpty(appendDate);
        // The append block is shown only when AppendDate is non-empty.
        holder.append.setVisibility(hasAppend ? View.VISIBLE : View.GONE);
        if (hasAppend) {
            holder.appendTitle.setTextColor(primary);
            holder.appendTitle.setText("用户" + appendSpace(text(row, "ReviewDate", ""), appendDate) + "后追加：");
            holder.appendText.setText(text(row, "AppendContent", ""));
            bindImages(holder.appendImages, appendImages(row));
        } else {
            // Clears thumbnails left by a previous row when this holder is recycled.
            holder.appendImages.removeAllViews();
        }
        // Shown whenever ReplyAppendContent is non-empty, whether or not the append block is
        // visible.
        bindOptional(holder.appendReply, text(row, "ReplyAppendContent", ""), "商家回复：");
    }

    private void bindImages(final LinearLayout parent, final List<String> images) {
        // Views from the previous bind are removed first, because holders are recycled.
        parent.removeAllViews();
        if (images.isEmpty()) return;
        // Thumbnail side and margins are design units converted with MymRpx.px.
        int size = MymRpx.px(parent.getContext(), 100);
        int top = MymRpx.px(parent.getContext(), 24);
        int end = MymRpx.px(parent.getContext(), 16);
        for (int i = 0; i < images.size(); i++) {
            SimpleDraweeView image = new SimpleDraweeView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageURI(Uri.parse(images.get(i)));
            LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(size, size);
            parameters.topMargin = top;
            parameters.rightMargin = end;
            parent.addView(image, parameters);
            // Copied into a final local so that each click handler keeps its own index.
            final int index = i;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageClickListener != null) imageClickListener.onImageClick(images, index);
                }
            });
        }
    }

    private static List<String> reviewImages(JsonObject row) {
        List<String> images = new ArrayList<>();
        // Reads ImageUrl1 to ImageUrl5 and skips empty ones, so indexes are compacted. For
        // example, if only ImageUrl2 and ImageUrl4 are set, the list has two items with ImageUrl2
        // at index 0.
        for (int i = 1; i <= 5; i++) {
            String url = text(row, "ImageUrl" + i, "");
            if (!TextUtils.isEmpty(url)) images.add(url);
        }
        return images;
    }

    private static List<String> appendImages(JsonObject row) {
        List<String> images = new ArrayList<>();
        try {
            // A non-array AppendImages throws and is caught, which gives an empty list. An element
            // that fails mid-loop leaves the URLs already collected.
            JsonArray array = row.getAsJsonArray("AppendImages");
            if (array == null) return images;
            for (JsonElement element : array) {
                // Object elements supply their CommentImage field, and any other element is read
                // as a string.
                String url = element.isJsonObject()
                        ? text(element.getAsJsonObject(), "CommentImage", "")
                        : element.getAsString();
                if (!TextUtils.isEmpty(url)) images.add(url);
            }
        } catch (Exception ignored) {
        }
        return images;
    }

    private static void bindOptional(TextView view, String value, String prefix) {
        // Hidden when the value is empty; when shown, the text is the prefix followed by the
        // value.
        view.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        view.setText(prefix + value);
    }

    /**
     * Masks by code point, so a supplementary character is never split. "A" stays "A", "AB"
     * becomes "A*", and "ABCD" becomes "A***D".
     */
    private static String maskName(String name) {
        if (TextUtils.isEmpty(name)) return "匿名用户";
        int length = name.codePointCount(0, name.length());
        if (length == 1) return name;
        int first = name.offsetByCodePoints(0, 1);
        if (length == 2) return name.substring(0, first) + "*";
        int last = name.offsetByCodePoints(0, length - 1);
        return name.substring(0, first) + "***" + name.substring(last);
    }

    private static String appendSpace(String reviewed, String appended) {
        // The patterns are tried in turn. The first pattern under which both strings parse decides
        // the result, and a failure on either string moves on to the next pattern.
        for (String pattern : new String[]{
                "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss"
        }) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                Date reviewedDate = format.parse(reviewed);
                // Clamped at zero, so an appended date earlier than the review date gives the
                // smallest unit instead of a negative span.
                long milliseconds = Math.max(0, format.parse(appended).getTime()
                        - reviewedDate.getTime());
                // Picks the largest whole unit. For example, 90,000 ms gives 0 days, 0 hours and
                // then 1 minute, and 500 ms falls through to 1 second because of the Math.max
                // floor.
                long days = milliseconds / 86_400_000L;
                if (days > 0) return days + "天";
                long hours = milliseconds / 3_600_000L;
                if (hours > 0) return hours + "小时";
                long minutes = milliseconds / 60_000L;
                if (minutes > 0) return minutes + "分钟";
                return Math.max(1, milliseconds / 1_000L) + "秒";
            } catch (Exception ignored) {
            }
        }
        // Fallback wording used when no pattern parses both dates, which includes either date
        // being empty.
        return "一段时间";
    }

    private static String text(JsonObject row, String key, String fallback) {
        try {
            // A missing key or a JSON null gives the fallback. An object or array makes
            // getAsString throw, which also yields the fallback. An empty string is returned as it
            // is.
            return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static int integer(JsonObject row, String key, int fallback) {
        try {
            // A missing key makes row.get return null and the call throw, so absent, null or
            // non-numeric values all give the fallback.
            return row.get(key).getAsInt();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView user;
        final TextView stars;
        final TextView date;
        final TextView sku;
        final TextView review;
        final LinearLayout images;
        final TextView reply;
        final LinearLayout append;
        final TextView appendTitle;
        final TextView appendText;
        final LinearLayout appendImages;
        final TextView appendReply;

        Holder(View view) {
            super(view);
            avatar = view.findViewById(R.id.mym_comment_avatar);
            user = view.findViewById(R.id.mym_comment_user);
            stars = view.findViewById(R.id.mym_comment_stars);
            date = view.findViewById(R.id.mym_comment_date);
            sku = view.findViewById(R.id.mym_comment_sku);
            review = view.findViewById(R.id.mym_comment_text);
            images = view.findViewById(R.id.mym_comment_images);
            reply = view.findViewById(R.id.mym_comment_reply);
            append = view.findViewById(R.id.mym_comment_append);
            appendTitle = view.findViewById(R.id.mym_comment_append_title);
            appendText = view.findViewById(R.id.mym_comment_append_text);
            appendImages = view.findViewById(R.id.mym_comment_append_images);
            appendReply = view.findViewById(R.id.mym_comment_append_reply);
        }
    }
}
