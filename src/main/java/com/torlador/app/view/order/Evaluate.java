/*
 * Lets a user review a finished order: thumbs up or down per product, a one-to-five delivery star
 * rating with tags for that rating, general review tags, required review text, an optional
 * delivery remark, an actual delivery time and up to four photos. onCreate reads the order from
 * the launching intent, builds the adapters and starts two requests: order details (delivery tag
 * strings per star level and delivery text) and the list of selectable review tags. Every control
 * writes into one shared EvaluateModel. Submit serializes that model with Gson and sends it with
 * the chosen image paths. Photos go out to ImagePicker's grid and preview screens and come back
 * through onActivityResult.
 */
package com.torlador.app.view.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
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
import com.torlador.app.utils.FlowLayoutManager;
import com.torlador.app.utils.MyGridView;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.NestedRecyclerView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SpaceItemDecoration;
import com.torlador.app.view.order.bean.EvaluateModel;
import com.torlador.app.view.order.bean.EvaluateTextModel;
import com.torlador.app.view.order.bean.OrderItemProdModel;
import com.torlador.app.view.order.bean.OrderListModel;
import com.torlador.app.view.order.bean.ShopScoreModel;
import com.torlador.app.view.user.getPhoto.PicassoImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Evaluate extends AppCompatActivity {
    /**
     * Horizontal strip of selected photo thumbnails; onActivityResult gives it a new layout
     * manager and adapter after each picker result.
     */
    RecyclerView photoGridView;
    ProgressDialog progressDialog;
    /**
     * Flow-laid delivery tag chips for the current star rating; setTags swaps its adapter each
     * time a star is tapped.
     */
    NestedRecyclerView recyelerview;
    /**
     * Products of the order, copied from orderListModel in initData; index i here matches index i
     * of shopScoreModelList, which the per-product thumbs listeners rely on.
     */
    List<OrderItemProdModel> OrderItemProdModelList = new ArrayList<>();
    LinearLayout getPhotoBox;
    MyGridView herRec;
    MyGridView hisRec;
    /**
     * The single payload that every listener writes into and submit serializes; created in
     * initData.
     */
    EvaluateModel evaluateModel;
    Gson gson = new Gson();
    /**
     * One ShopScoreModel per product, in the same order as OrderItemProdModelList, with shopid set
     * to the product id.
     */
    List<ShopScoreModel> shopScoreModelList = new ArrayList<>();
    ShopScoreModel shopScoreModel = new ShopScoreModel();

    /**
     * Review tags filled by loadEvaluate; myEvaAdapter holds this same list, so it only needs
     * notifyDataSetChanged.
     */
    List<EvaluateTextModel> evaluateTextModelList = new ArrayList<>();
    MyListView mListView;
    MyAdapter myAdapter;
    MyEvaAdapter myEvaAdapter;
    MyMTEvaAdapter myMTEvaAdapter;
    ImageView getPhoto;
    /**
     * The tag map currently shown in recyelerview; setTags points it at one of map0 to map4.
     */
    Map<String, Boolean> map = new HashMap<>();
    /**
     * Tag name to selected flag for star ratings 1 to 5 (map0 to map4), filled by reset from
     * entries 0 to 4 of tags.
     */
    Map<String, Boolean> map0 = new HashMap<>();
    Map<String, Boolean> map1 = new HashMap<>();
    Map<String, Boolean> map2 = new HashMap<>();
    Map<String, Boolean> map3 = new HashMap<>();
    Map<String, Boolean> map4 = new HashMap<>();
    /**
     * Names of the review tags, collected in step with evaluateTextModelList.
     */
    List<String> evaluateContent = new ArrayList<>();
    String[] tagArr = {};
    List<String> imgs = new ArrayList<>();
    ImageView evaluate_close, star1, star2, star3, star4, star5;
    OrderListModel orderListModel;
    String token;
    EditText evaluation_content2;
    private int indexArea = -1;
    /**
     * Request code for the preview and delete screen; onActivityResult tells it apart from 100,
     * the code used for the picker grid.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Replaced rather than mutated by onActivityResult; submit reads each item's path from it.
     */
    ArrayList<ImageItem> images = new ArrayList<ImageItem>(); //当前选择的所有图片
    /**
     * Review tags currently toggled on in hisRec; tagList1 holds their ids as strings and is
     * rebuilt on each tap.
     */
    List<EvaluateTextModel> tagList = new ArrayList<>();
    List<String> tagList1 = new ArrayList<>();
    /**
     * Comma-separated delivery tag names from the order details; index k belongs to star rating k
     * + 1.
     */
    List<String> tags = new ArrayList<>();
    TextView timeout, time, star_text;
    TextView ok, notok;
    /**
     * Bottom dialog time picker built by initTimePicker; its confirm callback fills
     * RealDeliveryDate.
     */
    private TimePickerView pvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // Order matters: views must be bound before initData attaches adapters, initData must load
        // orderListModel before loadOrderDetailsData reads its id, and loadEvaluate notifies
        // myEvaAdapter, which initData creates.
        initView();
        initData();
        loadOrderDetailsData();
        initBind();
        initPhoto();
        loadEvaluate();
    }

    Button submit;
    EditText evaluation_content;
    private ImagePicker imagePicker;
    PhotoAdapter photoAdapter;
    //初始化选择图片框
    void initPhoto() {
        // ImagePicker is a shared instance, so these settings take effect in ImageGridActivity
        // when getPhoto launches it; the limit of 4 matches the count at which onActivityResult
        // hides getPhotoBox.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                        //显示拍照按钮
        imagePicker.setCrop(true);                              //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                     //是否按矩形区域保存
        imagePicker.setSelectLimit(4);         //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);    //裁剪框的形状
        imagePicker.setFocusWidth(800);                         //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                        //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                           //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                           //保存文件的高度。单位像素
    }

    private void initBind() {
        // A tap flips the item view's selected state and its membership in tagList, then rebuilds
        // the id list from scratch so the model always holds the whole current selection. Example:
        // with ids 3 and 7 selected, tapping 3 again leaves tags as ["7"].
        hisRec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.evaluate_content);
                tagList1.clear();
                // The item view's selected state is the only record of whether the tag is on; the
                // same list element is added and later removed, so remove finds it.
                if (tv.isSelected()) {
                    tv.setSelected(false);
                    tagList.remove(evaluateTextModelList.get(position));
                } else {
                    tv.setSelected(true);
                    tagList.add(evaluateTextModelList.get(position));
                }
                for (int i = 0; i < tagList.size(); i++) {
                    tagList1.add(String.valueOf(tagList.get(i).getId()));
                }
                evaluateModel.setTags(tagList1);
                Log.e("evaluateModel", evaluateModel.toString());
            }
        });
        // Opens the picker grid with request code 100 and the current selection in the "asd"
        // extra; onActivityResult handles the result.
        getPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Evaluate.this, ImageGridActivity.class);
                intent.putExtra("asd", images);
                startActivityForResult(intent, 100);
            }
        });
        evaluate_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Validates the text, fills the remaining model fields, serializes and uploads with the
        // photo paths.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String evaluate_content = String.valueOf(evaluation_content.getText());
                String evaluate_content2 = String.valueOf(evaluation_content2.getText());
                // Empty review text shows a toast and stops before any request; the delivery
                // remark is optional.
                if (evaluate_content.equals("")) {
                    Toast.makeText(Evaluate.this, "评价内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty remark box leaves any earlier deliveryRemark in the model.
                if (!evaluate_content2.equals("")) {
                    evaluateModel.deliveryRemark = evaluate_content2;
                }
                evaluateModel.setContent(evaluate_content);
                // Serialized only after content and remark are set; deliveryScore, deliveryTags,
                // RealDeliveryDate, tags and shopscores were already written by other listeners.
                String data = gson.toJson(evaluateModel);
                // Cleared first so a second submit after an error does not send each path twice.
                imgs.clear();
                if (images.size() > 0) {
                    for (int i = 0; i < images.size(); i++) {
                        imgs.add(images.get(i).path);
                    }
                }
                // The dialog cannot be cancelled by the user, so both callbacks below must dismiss
                // it.
                progressDialog.show();
                Request.getInstance().evaluate(Evaluate.this, data, imgs, new CommonCallback() {
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {
                        Toast.makeText(Evaluate.this, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                        progressDialog.dismiss();
                        Log.e("订单response", response);
                        Toast.makeText(Evaluate.this, msg, Toast.LENGTH_SHORT).show();
                        // Only code 0 closes the screen, with result code 41 for the caller; other
                        // codes show the server message and keep the form for another try.
                        if (code == 0) {
                            setResult(41);
                            finish();
                        }
                    }
                });
            }
        });
        // Each star sets deliveryScore to its rank, fills the stars up to itself and shows that
        // rank's tags. Example: tapping star3 sets score 3, selects stars 1 to 3 and shows map2.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star_text.setText("很差");
                evaluateModel.deliveryScore = 1;
                star1.setImageResource(R.drawable.xing_select);
                star2.setImageResource(R.drawable.xing_unseclt);
                star3.setImageResource(R.drawable.xing_unseclt);
                star4.setImageResource(R.drawable.xing_unseclt);
                star5.setImageResource(R.drawable.xing_unseclt);
                setTags(map0);
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star_text.setText("一般");
                evaluateModel.deliveryScore = 2;
                star1.setImageResource(R.drawable.xing_select);
                star2.setImageResource(R.drawable.xing_select);
                star3.setImageResource(R.drawable.xing_unseclt);
                star4.setImageResource(R.drawable.xing_unseclt);
                star5.setImageResource(R.drawable.xing_unseclt);
                setTags(map1);
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star_text.setText("满意");
                evaluateModel.deliveryScore = 3;
                star1.setImageResource(R.drawable.xing_select);
                star2.setImageResource(R.drawable.xing_select);
                star3.setImageResource(R.drawable.xing_select);
                star4.setImageResource(R.drawable.xing_unseclt);
                star5.setImageResource(R.drawable.xing_unseclt);
                setTags(map2);
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star_text.setText("很满意");
                evaluateModel.deliveryScore = 4;
                star1.setImageResource(R.drawable.xing_select);
                star2.setImageResource(R.drawable.xing_select);
                star3.setImageResource(R.drawable.xing_select);
                star4.setImageResource(R.drawable.xing_select);
                star5.setImageResource(R.drawable.xing_unseclt);
                setTags(map3);
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star_text.setText("无可挑剔");
                evaluateModel.deliveryScore = 5;
                star1.setImageResource(R.drawable.xing_select);
                star2.setImageResource(R.drawable.xing_select);
                star3.setImageResource(R.drawable.xing_select);
                star4.setImageResource(R.drawable.xing_select);
                star5.setImageResource(R.drawable.xing_select);
                setTags(map4);
            }
        });
        // Built here, before the listener below, so pvTime exists when timeout is tapped.
        initTimePicker();
        timeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvTime.show();
            }
        });
    }

    private void initTimePicker() {//Dialog 模式下，在底部弹出
        // On confirm, formats the date as "yyyy-MM-dd HH:mm" into RealDeliveryDate. The six
        // setType flags follow the six labels (year, month, day, hour, minute, second), so only
        // the hour and minute columns show.
        pvTime = new TimePickerBuilder(Evaluate.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                System.out.println(simpleDateFormat.format(date));
                Log.d("Evaluate", "date:" + simpleDateFormat.format(date));
                evaluateModel.RealDeliveryDate = simpleDateFormat.format(date);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setCancelText("取消")
                .setSubmitText("确认")
                .setType(new boolean[]{false, false, false, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isDialog(true)
                .build();

        // A dialog exists here because of isDialog(true); its container is made full width at the
        // bottom with no side margins.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

    /**
     * For each star level present in tags, splits its comma-separated string and puts each name
     * with false. Example: tags.get(1) = "a,b" gives map1 = {a: false, b: false}. Levels at or
     * beyond tags.size() stay empty, so that star shows no chips. Keys are only ever added here,
     * so a later call keeps the key set and just clears every flag; any exception is only printed.
     */
    private void reset() {
        try {
            if (tags.size() > 0) {
                String[] tags1 = tags.get(0).split(",");
                for (String str1 : tags1) {
                    map0.put(str1, false);
                }
            }
            if (tags.size() > 1) {
                String[] tags1 = tags.get(1).split(",");
                for (String str1 : tags1) {
                    map1.put(str1, false);
                }
            }
            if (tags.size() > 2) {
                String[] tags1 = tags.get(2).split(",");
                for (String str1 : tags1) {
                    map2.put(str1, false);
                }
            }
            if (tags.size() > 3) {
                String[] tags1 = tags.get(3).split(",");
                for (String str1 : tags1) {
                    map3.put(str1, false);
                }
            }
            if (tags.size() > 4) {
                String[] tags1 = tags.get(4).split(",");
                for (String str1 : tags1) {
                    map4.put(str1, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all flags and deliveryTags through reset, so tags picked under a previous star level
     * are dropped. A new adapter is needed because the adapter keeps its own reference to the map.
     */
    private void setTags(Map<String, Boolean> m) {
        this.map = m;
        reset();
        evaluateModel.deliveryTags = "";
        myMTEvaAdapter = new MyMTEvaAdapter(this, map);
        recyelerview.setAdapter(myMTEvaAdapter);
    }

    private void loadOrderDetailsData() {
        // Fetches the order by id; a failure is ignored and leaves the tag maps empty.
        Request.getInstance().getOrderDetails(this, orderListModel.getId(), new CommonCallback() {

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // delivery_tags holds one tag string per star level; delivery is shown as
                    // text.
                    JSONArray delivery_tags = data.optJSONArray("delivery_tags");
                    String delivery = data.optString("delivery");

                    for (int i = 0; i < delivery_tags.length(); i++) {
                        // Each entry is cast to String, so the array must hold JSON strings; any
                        // other type throws ClassCastException.
                        String shop_name = (String) delivery_tags.get(i);
                        tags.add(shop_name);
                    }

                    time.setText(delivery);
                    // Builds map0 to map4 from the strings just added, before any star is tapped.
                    reset();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    private void loadEvaluate() {
        // Fetches the selectable review tags as objects with id and name; getInt and getString
        // throw JSONException if a field is missing.
        Request.getInstance().getEvaluate(this, new CommonCallback() {

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                if (code == 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        EvaluateTextModel evaluateTextModel = new EvaluateTextModel();
                        JSONObject object = jsonArray.getJSONObject(i);
                        evaluateTextModel.setId(object.getInt("id"));
                        evaluateTextModel.setName(object.getString("name"));
                        evaluateContent.add(object.getString("name"));
                        evaluateTextModelList.add(evaluateTextModel);
                    }
                    // The adapter holds this same list, so a refresh shows the new entries.
                    myEvaAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                Toast.makeText(Evaluate.this, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        photoGridView = (RecyclerView) findViewById(R.id.photoGridView);
        recyelerview = (NestedRecyclerView) findViewById(R.id.recyelerview);
        evaluate_close = (ImageView) findViewById(R.id.evaluate_close);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        star4 = (ImageView) findViewById(R.id.star4);
        star5 = (ImageView) findViewById(R.id.star5);
        evaluation_content2 = (EditText) findViewById(R.id.evaluation_content2);
        timeout = (TextView) findViewById(R.id.timeout);
        time = (TextView) findViewById(R.id.time);
        star_text = (TextView) findViewById(R.id.star_text);
        getPhotoBox = (LinearLayout) findViewById(R.id.getPhotoBox);
        mListView = (MyListView) findViewById(R.id.mListView);
        hisRec = (MyGridView) findViewById(R.id.hisRec);
        submit = (Button) findViewById(R.id.submit);
        getPhoto = (ImageView) findViewById(R.id.getPhoto);
        evaluation_content = (EditText) findViewById(R.id.evaluation_content);
        // Not cancellable so the upload cannot be dismissed halfway; the submit callbacks close
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传中，请稍等......");
        progressDialog.setCancelable(false);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dp2px(float dpValue) {
        // Example: on a screen with density 3.0, 10 dp gives 30 px; the cast truncates any
        // fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private void initData() {
        evaluateModel = new EvaluateModel();
        // The order comes from the "orderListMode" serializable extra.
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            orderListModel = (OrderListModel) arguments.getSerializable("orderListMode");
        }
        // Builds the product list and a matching score entry for each product, so later code can
        // use the same index in both lists.
        for (int i = 0; i < orderListModel.getOrderItemProdModelList().size(); i++) {
            ShopScoreModel shopScoreModel = new ShopScoreModel();
            OrderItemProdModelList.add(orderListModel.getOrderItemProdModelList().get(i));
            shopScoreModel.setShopid(OrderItemProdModelList.get(i).getId());
            shopScoreModelList.add(shopScoreModel);
        }
        evaluateModel.setShopscores(shopScoreModelList);
        token = (String) SPUtils.getInstance().get("token", "");
        evaluateModel.setOrderid(orderListModel.getId());

        myAdapter = new MyAdapter(this, OrderItemProdModelList);
        // A transparent selector hides the list's press highlight.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setAdapter(myAdapter);

        myEvaAdapter = new MyEvaAdapter(this, evaluateTextModelList);
        hisRec.setAdapter(myEvaAdapter);

        //使用流式布局
        recyelerview.setLayoutManager(new FlowLayoutManager());
        //改变item间距
        recyelerview.addItemDecoration(new SpaceItemDecoration(0, 0, dp2px(10), dp2px(10)));
        // Starts on an empty map, so no delivery chips show until a star is tapped.
        myMTEvaAdapter = new MyMTEvaAdapter(this, map);
        recyelerview.setAdapter(myMTEvaAdapter);
    }

    /**
     * Rows for the order's products with image, name and thumbs up or down. The score for a row is
     * kept in the model's shopscores at the same index: 1 up, -1 down, 0 none.
     */
    class MyAdapter extends BaseAdapter {
        Context context;
        List<OrderItemProdModel> orderItemProdModelList;

        public MyAdapter(Context context, List<OrderItemProdModel> mData2) {
            super();
            this.context = context;
            this.orderItemProdModelList = mData2;
        }

        @Override
        public int getCount() {
            return orderItemProdModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderItemProdModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates a row only when there is nothing to reuse, keeping its views in a
            // ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.evaluate_item, null);
                holder = new ViewHolder();
                holder.evaluate_item_img = (ImageView) convertView.findViewById(R.id.evaluate_item_img);
                holder.zanBtn = (LinearLayout) convertView.findViewById(R.id.zanBtn);
                holder.caiBtn = (LinearLayout) convertView.findViewById(R.id.caiBtn);
                holder.evaluate_item_name = (TextView) convertView.findViewById(R.id.evaluate_item_name);
                holder.evaluation_zan = (ImageView) convertView.findViewById(R.id.evaluation_zan);
                holder.evaluation_cai = (ImageView) convertView.findViewById(R.id.evaluation_cai);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OrderItemProdModel bean = orderItemProdModelList.get(position);
            holder.evaluate_item_name.setText(bean.getName());
            Picasso.with(context).load(bean.getCoverUrl()).into(holder.evaluate_item_img);
            // Listeners are set again on every bind so they use this row's position. Up on 0 or -1
            // sets 1 and shows zan; up on 1 sets 0 and shows zan2. The last setImageResource on
            // each icon decides what is shown.
            holder.zanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("position", String.valueOf(position));
                    if (evaluateModel.getShopscores().get(position).getScore() == 0 || evaluateModel.getShopscores().get(position).getScore() == -1) {
                        evaluateModel.getShopscores().get(position).setScore(1);
                        holder.evaluation_zan.setImageResource(R.drawable.zan2);
                        holder.evaluation_cai.setImageResource(R.drawable.cai);
                        holder.evaluation_zan.setImageResource(R.drawable.zan);
                        Log.e("234242", evaluateModel.toString());
                    } else if (evaluateModel.getShopscores().get(position).getScore() == 1) {
                        evaluateModel.getShopscores().get(position).setScore(0);
                        holder.evaluation_zan.setImageResource(R.drawable.zan2);
                        holder.evaluation_cai.setImageResource(R.drawable.cai);
                        holder.evaluation_zan.setImageResource(R.drawable.zan2);
                        Log.e("234242", evaluateModel.toString());
                    }
                }
            });
            // Down on 0 or 1 sets -1 and shows cai2 with zan reset to zan2; down on -1 sets 0 and
            // shows cai. Example: score 1, tap down, score becomes -1 and the up icon goes back to
            // zan2.
            holder.caiBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("position", String.valueOf(position));
                    if (evaluateModel.getShopscores().get(position).getScore() == 0 || evaluateModel.getShopscores().get(position).getScore() == 1) {
                        evaluateModel.getShopscores().get(position).setScore(-1);
                        holder.evaluation_zan.setImageResource(R.drawable.zan2);
                        holder.evaluation_cai.setImageResource(R.drawable.cai);
                        holder.evaluation_cai.setImageResource(R.drawable.cai2);
                        Log.e("234242", evaluateModel.toString());
                    } else if (evaluateModel.getShopscores().get(position).getScore() == -1) {
                        evaluateModel.getShopscores().get(position).setScore(0);
                        holder.evaluation_zan.setImageResource(R.drawable.zan2);
                        holder.evaluation_cai.setImageResource(R.drawable.cai);
                        holder.evaluation_cai.setImageResource(R.drawable.cai);
                        Log.e("234242", evaluateModel.toString());
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            LinearLayout zanBtn, caiBtn;
            ImageView evaluate_item_img, evaluation_zan, evaluation_cai;
            TextView evaluate_item_name;
        }
    }

    /**
     * Plain text grid of review tag names; which tags are on is kept in the item views and in
     * tagList, not in this adapter.
     */
    class MyEvaAdapter extends BaseAdapter {
        Context context;
        List<EvaluateTextModel> evaluateTextModelList;

        public MyEvaAdapter(Context context, List<EvaluateTextModel> evaluateTextModelList) {
            super();
            this.context = context;
            this.evaluateTextModelList = evaluateTextModelList;
        }

        @Override
        public int getCount() {
            return evaluateTextModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return evaluateTextModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.evaluate_content_item, null);
                holder = new ViewHolder();
                holder.evaluate_content = (TextView) convertView.findViewById(R.id.evaluate_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final EvaluateTextModel evaluateTextModel = evaluateTextModelList.get(position);
            holder.evaluate_content.setText(evaluateTextModel.getName());
            return convertView;
        }

        public class ViewHolder {
            TextView evaluate_content;
        }
    }

    /**
     * Delivery tag chips backed by a tag map; the click handler writes the selection into
     * evaluateModel.deliveryTags.
     */
    class MyMTEvaAdapter extends RecyclerView.Adapter<MyMTEvaAdapter.ViewHolder> {

        private Context context;
        private Map<String, Boolean> map;

        //提供给外部调用的构造方法，完成数据源加载
        public MyMTEvaAdapter(Context context, Map<String, Boolean> map) {
            this.context = context;
            this.map = map;
        }

        //加载布局，并返回ViewHolder
        @Override
        public MyMTEvaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //加载布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mt_content_item, null, true);
            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(MyMTEvaAdapter.ViewHolder holder, final int position) {

            // The position maps to a key through the map's key order; a toggle only replaces the
            // value of an existing key, so this order does not change between binds.
            final String label = map.keySet().toArray()[position] + "";

            holder.evaluate_content.setText(label);
            Log.d("MyMTEvaAdapter", label);

            // The label came from the key set, so map.get finds it and unboxing has a value.
            int res = map.get(label) ? R.drawable.mt_item_select : R.drawable.mt_item_unselect;
            holder.evaluate_content.setBackgroundResource(res);

            holder.evaluate_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag, then rebuilds deliveryTags from every selected name.
                    map.put(label, !map.get(label));

                    StringBuilder selectedTags = new StringBuilder();

                    for (Object key : map.keySet().toArray()) {
                        if (map.get(key)) {
                            selectedTags.append(",");
                            selectedTags.append(key);
                        }
                    }
                    // The builder yields ",a,c" for selected a and c; dropping the first comma
                    // gives "a,c", and no selection gives an empty string.
                    evaluateModel.deliveryTags = selectedTags.toString().replaceFirst(",", "");

                    Log.d("MyMTEvaAdapter", evaluateModel.deliveryTags);

                    // Full refresh so every chip redraws its background from the map.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return map.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView evaluate_content;

            //在Adapter中实现ViewHolder
            public ViewHolder(View itemView) {
                super(itemView);
                evaluate_content = (TextView) itemView.findViewById(R.id.evaluate_content);
            }
        }
    }

    /**
     * Two results refill the strip: the grid (RESULT_CODE_ITEMS, request 100) replaces images with
     * the picked items, and the preview screen (RESULT_CODE_BACK, REQUEST_CODE_PREVIEW) replaces
     * them with the ones left after deletion.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 100) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Four or more images hide the add-photo box; dropping below four in preview shows
                // it again.
                if (images.size() >= 4) {
                    getPhotoBox.setVisibility(View.GONE);
                }
                LinearLayoutManager like = new LinearLayoutManager(Evaluate.this, LinearLayoutManager.HORIZONTAL, false);
                photoGridView.setLayoutManager(like);
                // A new adapter over the new list, since images now refers to a different list
                // object.
                photoAdapter = new PhotoAdapter(images);
                photoGridView.setAdapter(photoAdapter);
            }
        }
        if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images.clear();//因为是删除，所以先清空一把
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (images.size() < 4) {
                    getPhotoBox.setVisibility(View.VISIBLE);
                }
                if (images != null) {
                    LinearLayoutManager like = new LinearLayoutManager(Evaluate.this, LinearLayoutManager.HORIZONTAL, false);
                    photoGridView.setLayoutManager(like);
                    photoAdapter = new PhotoAdapter(images);
                    photoGridView.setAdapter(photoAdapter);
                }
            }
        }
    }


    /**
     * Shows each selected photo at 120 by 120 px through the picker's image loader, set to
     * PicassoImageLoader in initPhoto.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

        private List<ImageItem> items;

        public PhotoAdapter(final List<ImageItem> items) {
            this.items = items;
        }

        @Override
        public PhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photp_preview, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PhotoAdapter.ViewHolder holder, final int position) {
            ImageItem item = items.get(position);

            // Tapping a thumbnail opens the preview and delete screen at that position; its result
            // comes back as REQUEST_CODE_PREVIEW.
            imagePicker.getImageLoader().displayImage(Evaluate.this, item.path, holder.previewImg, 120, 120);
            holder.previewImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Evaluate.this, ImagePreviewDelActivity.class);
                    // Passes the images field, which is the same list this adapter was built on in
                    // onActivityResult.
                    intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, images);
                    intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                    intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                    startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView previewImg;

            public ViewHolder(View view) {
                super(view);
                previewImg = (ImageView) view.findViewById(R.id.previewImg);
            }
        }
    }

}
