/*
 * Collects a refund request, either for a whole order or for one order line whose model arrives as
 * a serialized intent extra, and submits it together with up to three photos. onCreate binds
 * views, wires click handlers, reads the extras and starts two network calls: one puts the
 * refundable quantity into the quantity text view, the other fills reasonList for the reason
 * picker. That quantity text view acts as shared state, since the plus and minus buttons edit it,
 * refundAmount() recomputes the price from it and submitApply sends it. Photos chosen in the image
 * picker come back through onActivityResult into images, which PhotoAdapter displays and
 * submitApply uploads.
 */
package com.torlador.app.view.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.view.order.bean.OrderItemProdModel;
import com.torlador.app.view.user.getPhoto.PicassoImageLoader;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundApplication extends AppCompatActivity {

    /**
     * Rebuilt, not updated, each time the picker or the preview screen returns a result.
     */
    PhotoAdapter photoAdapter;
    TextView machiningTags;
    /**
     * When true, the whole order is refunded. This selects the reason endpoint and the submit
     * endpoint, and shows the passed amount instead of the product box.
     */
    boolean isAll;
    boolean isMergeCancel;
    /**
     * Set only from the intent and displayed only in whole-order mode; the per-line amount is
     * computed by the refundAmount() method instead.
     */
    double refundAmount;
    /**
     * Null when the intent carries no model; the per-line paths dereference it, so per-line mode
     * needs this extra.
     */
    OrderItemProdModel orderItemProdModel;
    private ImagePicker imagePicker;
    TextView RealPayment;
    /**
     * Replaced by each picker or preview result, and handed to the picker, the preview screen and
     * the submit request.
     */
    ArrayList<ImageItem> images;
    /**
     * Two fixed decimals with at least one integer digit, e.g. 14.0 becomes "14.00" and 0.5
     * becomes "0.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    ProgressDialog progressDialog;
    RelativeLayout refund_reson_btn;
    EditText remark;
    ImageView order_list_item_prod_img;
    TextView order_list_item_prod_title;
    TextView order_list_item_prod_specification;
    TextView order_list_item_prod_price;
    TextView order_list_item_prod_unit_a;
    TextView order_list_item_prod_unit_b;
    TextView order_list_item_prod_quantity;
    TextView cart_prod_minus_btn;
    TextView cart_prod_item_num;
    TextView cart_prod_plus_btn;
    TextView order_list_item_prod_originalAmount;
    LinearLayout prodbox;
    /**
     * An empty string means no reason has been chosen, and submitApply refuses to send in that
     * state.
     */
    String reason = "";
    ImageView login_close;
    TextView refund_amount;
    RecyclerView photoGridView;
    /**
     * Filled asynchronously by loadReasonData, so the picker shows only what has arrived when it
     * is opened.
     */
    List<String> reasonList = new ArrayList<>();
    LinearLayout getPhotoBox;
    TextView reson_select;
    Button submit;
    OptionsPickerView pvCustomOptions;
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * These request codes tell the grid picker result apart from the preview-and-delete result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Stays -1 when the intent carries no "orderid" extra.
     */
    int orderid;
    int orderdetailid;
    /**
     * Written by submitApply just before the request; loadReasonData uses its own local url
     * instead.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_application);
        // Created before initBind so the photo button always passes a non-null list to the picker.
        images = new ArrayList<>();
        // Must run first, because initBind and initData dereference the view fields it assigns.
        initView();
        initBind();
        initData();
        initPhoto();
        progressDialog = new ProgressDialog(this);
        // The dialog is not cancelable so the user cannot dismiss it mid-upload; both submit
        // callbacks dismiss it.
        progressDialog.setMessage("正在上传中，请稍等......");
        progressDialog.setCancelable(false);
    }

    /**
     * Asks the server how many units of this order line can still be refunded, keyed on
     * orderdetailid. Failures are ignored, and a non-zero code only shows the server message.
     */
    private void getCanRefundNum() {
        Request.getInstance().getCanRefundNum(this, orderdetailid, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if (code == 0) {
                    JSONObject jso = new JSONObject(response);
                    String data = jso.getString("data");
                    // The text must be an integer string, because the plus and minus handlers,
                    // refundAmount() and the submit request all read this view.
                    cart_prod_item_num.setText(data);
                } else {
                    com.torlador.app.utils.T.showToast(msg);
                }
            }
        });
    }

    void initPhoto() {
        // ImagePicker is a shared singleton, so these settings also govern the ImageGridActivity
        // launched from the photo button.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(false);        //是否允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        // The limit of three matches the size checks in onActivityResult that hide or show the
        // add-photo box.
        imagePicker.setSelectLimit(3);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(600);                   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(600);                  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1200);                     //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1200);                     //保存文件的高度。单位像素
    }

    private void initData() {
        orderid = getIntent().getIntExtra("orderid", -1);
        refundAmount = getIntent().getDoubleExtra("refundAmount", 0D);
        isAll = getIntent().getBooleanExtra("isAll", false);
        isMergeCancel = getIntent().getBooleanExtra("isMergeCancel", false);
        // Reads the extra twice: once to test for null and once to cast it.
        orderItemProdModel = getIntent().getSerializableExtra("orderItemProdModel") == null ? null : (OrderItemProdModel) getIntent().getSerializableExtra("orderItemProdModel");
        if (orderItemProdModel != null) {
            orderdetailid = orderItemProdModel.getOrderdetailid();
            // Only a per-line refund has an order detail id, so the refundable quantity is fetched
            // only when a model is present.
            getCanRefundNum();
        }
        loadReasonData();
        if (isAll) {
            // The whole-order amount is shown unformatted, e.g. 12.5 appears as "12.5" rather than
            // "12.50".
            refund_amount.setText("退款金额：¥" + refundAmount);
        }
        if (!isAll) {
            // Per-line mode needs orderItemProdModel, since initRefundProdUi reads it without a
            // null check.
            initRefundProdUi();
        }
    }

    private void initRefundProdUi() {
        prodbox.setVisibility(View.VISIBLE);
        // The amount label stays hidden here; refundAmount() later changes only its text.
        refund_amount.setVisibility(View.GONE);
        order_list_item_prod_title.setText(orderItemProdModel.getName());

        Picasso.with(this)
                .load(orderItemProdModel.getCoverUrl())
                .into(order_list_item_prod_img);

        order_list_item_prod_specification.setText("规格：" + orderItemProdModel.getSpecification());
        order_list_item_prod_price.setText("单价：¥" + orderItemProdModel.getPrice() + "/" + orderItemProdModel.getUnit());
        order_list_item_prod_quantity.setText("数量：" + orderItemProdModel.getQuantity() + orderItemProdModel.getUnit());

        // getMachiningTags() must not return null, since equals is called on it directly.
        if (!orderItemProdModel.getMachiningTags().equals("")) {
            machiningTags.setText("示例加工服务：" + orderItemProdModel.getMachiningTags());
        }

        RealPayment.setText("¥" + orderItemProdModel.getAmount());
        // The original price is struck through only when it differs from the paid amount, marking
        // a discount.
        if (orderItemProdModel.getAmount() != orderItemProdModel.getOriginalAmount()) {
            order_list_item_prod_originalAmount.setText("¥" + orderItemProdModel.getOriginalAmount());
            order_list_item_prod_originalAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Multiplies the unit price by the quantity currently shown and formats the result with df.
     * For example, price 3.5 and quantity "4" give 14.0, shown as "14.00". A non-integer text
     * would throw in parseInt.
     */
    private void refundAmount() {
        String cart_prod_item_num_str = (String) cart_prod_item_num.getText();
        double price = orderItemProdModel.getPrice();
        refund_amount.setText("退款金额：¥" + df.format(price * ((double) Integer.parseInt(cart_prod_item_num_str))));
    }

    private void loadReasonData() {
        String url;
        // Whole-order and per-line refunds load their reasons from different endpoints.
        if (isAll) {
            url = Constant.ORDER_REFUND_REASON;
        } else {
            url = Constant.ORDER_DETAISL_REFUND_REASON;
        }
        Request.getInstance().getRefundReason(this, url, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if (code == 0) {
                    JSONObject jso = new JSONObject(response);
                    JSONArray data = jso.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        // Each array entry must be a JSON string, or the cast throws.
                        reasonList.add((String) data.get(i));
                    }
                } else {
                    com.torlador.app.utils.T.showToast(msg);
                }
            }
        });
    }

    private void initBind() {
        getPhotoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RefundApplication.this, ImageGridActivity.class);   //这里是Activity
                // Hands the current selection to the picker under the key "asd".
                intent.putExtra("asd", images);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
        });

        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refund_reson_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReason(reasonList);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitApply();
            }
        });

        cart_prod_minus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements the quantity but never below 1. For example, "1" becomes 0, which
                // returns early and leaves the text unchanged.
                int num = Integer.parseInt((String) cart_prod_item_num.getText());
                num--;
                if (num < 1) return;
                cart_prod_item_num.setText(num + "");
                refundAmount();
            }
        });


        cart_prod_plus_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt((String) cart_prod_item_num.getText());
                num++;
                // Caps the quantity at the purchased amount. With quantity 5 and text "5", the
                // next value 6 is rejected with a toast and nothing changes.
                if (num > orderItemProdModel.getQuantity()) {
                    com.torlador.app.utils.T.showToast("退款数量不能大于已购买数量");
                    return;
                }
                cart_prod_item_num.setText(num + "");
                refundAmount();
            }
        });

    }

    private void submitApply() {
        String remarkText = String.valueOf(remark.getText());

        // Validation runs before the progress dialog appears, so a missing reason never leaves the
        // spinner showing.
        if (reason.equals("")) {
            com.torlador.app.utils.T.showToast("请选择退款理由");
            return;
        }

        progressDialog.show();

        if (isAll) {
            url = Constant.ALL_REFUND_SUBMIT;
        } else {
            url = Constant.SUPPORT_REFUNDS;
        }

        // The quantity text is sent in both modes; in whole-order mode it keeps whatever value the
        // layout or getCanRefundNum gave it.
        Request.getInstance().submitApply(this, url, orderid, reason, remarkText, isAll, isMergeCancel, (String) cart_prod_item_num.getText(), images, new CommonCallback() {
            @Override
            public void onError(Exception e) {
                // Errors only dismiss the dialog and show no message, leaving the form as it was.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                progressDialog.dismiss();
                if (code == 0) {
                    com.torlador.app.utils.T.showToast("申请成功");
                    // Closes the screen only on code 0; other codes keep the form open and show
                    // the server message.
                    finish();
                } else {
                    com.torlador.app.utils.T.showToast(msg);
                }
            }
        });
    }

    private void initView() {
        login_close = (ImageView) findViewById(R.id.login_close);
        refund_amount = (TextView) findViewById(R.id.refund_amount);
        getPhotoBox = (LinearLayout) findViewById(R.id.getPhotoBox);
        reson_select = (TextView) findViewById(R.id.reson_select);
        refund_reson_btn = (RelativeLayout) findViewById(R.id.refund_reson_btn);
        remark = (EditText) findViewById(R.id.remark);
        submit = (Button) findViewById(R.id.submit);
        photoGridView = (RecyclerView) findViewById(R.id.photoGridView);
        prodbox = (LinearLayout) findViewById(R.id.prodbox);
        order_list_item_prod_img = (ImageView) findViewById(R.id.order_list_item_prod_img);
        order_list_item_prod_title = (TextView) findViewById(R.id.order_list_item_prod_title);
        order_list_item_prod_specification = (TextView) findViewById(R.id.order_list_item_prod_specification);
        order_list_item_prod_price = (TextView) findViewById(R.id.order_list_item_prod_price);
        order_list_item_prod_unit_a = (TextView) findViewById(R.id.order_list_item_prod_unit_a);
        order_list_item_prod_unit_b = (TextView) findViewById(R.id.order_list_item_prod_unit_b);
        order_list_item_prod_quantity = (TextView) findViewById(R.id.order_list_item_prod_quantity);
        machiningTags = (TextView) findViewById(R.id.machiningTags);
        cart_prod_minus_btn = (TextView) findViewById(R.id.cart_prod_minus_btn);
        cart_prod_item_num = (TextView) findViewById(R.id.cart_prod_item_num);
        cart_prod_plus_btn = (TextView) findViewById(R.id.cart_prod_plus_btn);
        RealPayment = (TextView) findViewById(R.id.RealPayment);
        order_list_item_prod_originalAmount = (TextView) findViewById(R.id.order_list_item_prod_originalAmount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1004 with "extra_result_items" is the grid picker's selection, which
        // replaces images wholesale.
        if (resultCode == 1004 && data != null && requestCode == REQUEST_CODE_SELECT) {
            images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

            // Reaching the limit of three hides the add-photo box, so no further picker launch is
            // possible.
            if (images.size() >= 3) {
                getPhotoBox.setVisibility(View.GONE);
            }


            // A new layout manager and adapter are attached on each result rather than notifying
            // the existing adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            photoGridView.setLayoutManager(layoutManager);
            photoAdapter = new PhotoAdapter(images);
            photoGridView.setAdapter(photoAdapter);
        }


        // Result code 1005 comes back from the preview-and-delete screen and carries the images
        // that remain after deletions.
        if (resultCode == 1005 && data != null && requestCode == REQUEST_CODE_PREVIEW) {
            images.clear();
            images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            // Deleting below three shows the add-photo box again, e.g. three photos minus one
            // leaves two, so the box reappears.
            if (images.size() < 3) {
                getPhotoBox.setVisibility(View.VISIBLE);
            }
            if (images != null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                photoGridView.setLayoutManager(layoutManager);
                photoAdapter = new PhotoAdapter(images);
                photoGridView.setAdapter(photoAdapter);
            }

        }
    }

    /**
     * 显示退款理由选择器
     */
    private void selectReason(final List<String> list) {

        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(RefundApplication.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String selectedReason = list.get(options1);
                // An empty entry leaves reason empty, which submitApply treats as no reason
                // chosen, and the label is left unchanged.
                reason = selectedReason.equals("") ? "" : selectedReason;
                if (!reason.equals("")) {
                    reson_select.setText(reason);
                }
            }
        }).setSelectOptions(2).build();

        // Passes reasonList itself, so an empty picker appears if the reason request has not
        // answered yet.
        pvOptions.setPicker(list);
        pvOptions.show();
    }

    /**
     * Lays out the selected photos as a horizontal strip; tapping one opens the preview-and-delete
     * screen at that photo.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
        private List<ImageItem> items;

        public PhotoAdapter(List<ImageItem> items) {
            this.items = items;
        }

        @Override
        public PhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with a null parent, so the layout's own root sizes are used without
            // attaching to the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photp_preview, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final ImageItem item = items.get(position);
            // Loads through the Picasso-based loader set in initPhoto, with 1520 pixels given as
            // both sizes.
            imagePicker.getImageLoader().displayImage(RefundApplication.this, item.path, holder.previewImg, 1520, 1520);
            holder.previewImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentPreview = new Intent(RefundApplication.this, ImagePreviewDelActivity.class);
                    // Sends the activity's images field; the adapter was built from that same
                    // list, so positions match.
                    intentPreview.putExtra("extra_image_items", images);
                    intentPreview.putExtra("selected_image_position", position);
                    intentPreview.putExtra("extra_from_items", true);
                    // The preview screen's answer arrives in onActivityResult under
                    // REQUEST_CODE_PREVIEW with result code 1005.
                    startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView previewImg;

            public ViewHolder(View itemView) {
                super(itemView);
                // Caches the thumbnail view once per holder so onBindViewHolder avoids repeated
                // lookups.
                previewImg = (ImageView) itemView.findViewById(R.id.previewImg);
            }
        }
    }
}
