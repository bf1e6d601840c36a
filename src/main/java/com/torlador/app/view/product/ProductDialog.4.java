package com.torlador.app.view.product;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.constant.Constant;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.customView.dialog.ProdDiscountDialog;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.BottomStyleDialog;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SingleLineZoomTextView;
import com.torlador.app.utils.SpaceItemDecoration;
import com.torlador.app.utils.T;
import com.torlador.app.view.product.bean.LabelBean;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import com.torlador.app.view.product.bean.ProductModel;
import com.torlador.app.view.user.VipActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.panpf.sketch.SketchImageView;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that shows one product's details, specs, discounts and cart controls. It fills
 * itself from the product-details request in loadProdData, and picking another spec tag reloads it
 * in place.
 */
@SuppressLint("ValidFragment")
public class ProductDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    private ImageView smallAd;
    private ImageView nervers;
    private TextView reserve;
    private ImageView prod_right_float;
    private ImageView select_prod_img;
    private RelativeLayout vip_box;
    private TextView redBagNotice;
    private TextView weight_btn;
    private View line0;
    private LinearLayout machining_llt;
    private RecyclerView recyelerview;
    private SketchImageView bag_share;
    private String btnImgUrl;
    private TextView select_prod_unit, select_prod_price, select_prod_unit_b, select_prod_stock;
    private TextView select_prod_unit3;
    private ImageView defaut_img;
    private RelativeLayout redbagcontainer;
    private ImageView weight_instruct;
    private LinearLayout weigh_instruct;
    private Animation myAnimation_Translate;
    private GridView selectListView;
    MyListView dicount_listview;
    private TextView prod_specification, tv_select_input;
    private LinearLayout evaluateBox;
    private LinearLayout reminder;
    private TextView reminderContent;
    private View blank4;
    private TextView warn_btn;
    /**
     * 1 means no arrival reminder is set yet (the button offers to set one); 0 means one is
     * already set. Written only by the reminder query in loadProdData.
     */
    private int isRemind;
    private TextView prod_old_price;
    private TextView select_pro_num;
    private SingleLineZoomTextView prod_buy_num;
    /**
     * Count chosen in the selection panel. In weight-step mode it counts maxWeight-gram steps,
     * otherwise units. The plus and minus buttons keep it between 1 and the stock quantity.
     */
    private int num;
    private Button evaluateBtn;
    private TextView evaluateWord;
    private TextView evaluateDate;
    private TextView evaluate;
    private ImageView evaluateIcon;
    private RoundedImageView evaluateImg;
    private TextView evaluateName;
    private TextView evaluateCount;
    private TextView minus_btn;
    private TextView plus_btn;
    private String userLocationLng, userLocationLat;
    private ProductModel model;
    private TextView prod_summary;
    private TextView prod_send_time;
    private LinearLayout other_discount_box, prod_discount_box;
    private TextView prod_price;
    /**
     * Stays "0" until a response arrives, then holds the loaded product's id as text. It is parsed
     * with Integer.parseInt when adding to the cart.
     */
    private String pid = "0";
    private String prodId;
    private TextView prod_unit;
    private LinearLayout prod_follow;
    private TagTextView prod_name;
    List<LabelBean> tags;
    private List<ProductModel.TagModel> tagModels = new ArrayList<>();
    private String shopids;
    private TextView brand;
    private LinearLayout brand_lt;
    private View brand_line;
    private SelectAdapter selectAdapter;
    /**
     * Index of the selected spec tag, or -1 when none has been marked.
     */
    int lastPositon = -1;
    private TextView prod_add_cart_a;
    private Button prod_add_cart_btn;
    private FragmentManager manager;
    private LinearLayout offline;
    private RelativeLayout noStock_box;
    private RelativeLayout mask, mask2, tv, prod_select_btn;
    private String descriptionUrl;
    private LinearLayout prod_price_box;
    private TextView placeOfProduction;
    private TextView prod_Specifications;
    private boolean isVideo;
    private String videoUrl;
    private String cateid;
    DiscountAdapter discountAdapter;
    ProdDiscountDialog prodDiscountDialog;
    private String machiningTags = "";
    /**
     * Sent as the shop in every details request. It starts as "0" and takes the shop id of each
     * response, so a spec reload asks for the same shop as the last load.
     */
    private String shopid = "0";
    private Map<String, Boolean> machinmap = new HashMap<>();
    private MachiningAdapter adapter;
    // 能否更新外部数据（不在请求提中更新外部数据）
    private boolean canUpdateOutside = true;
    private boolean isCountDown;
    private int redBagSeconds;
    private int redBagPosition;
    private LinearLayout select_box;
    List<JSONObject> discountModelList = new ArrayList<>();
    private boolean isChangeRule = false;
    RelativeLayout net_break_view;
    private double prodPrice = 0;
    private String redBagImgUrl = "";
    private long redPackagesTimeStamp = 0;
    // 加工id
    private int processingLabelId = 0;
    private List<ProcessingLabelBean> processingLabelBeanList = new ArrayList<>();

    private boolean isVip = false;

    private boolean hasVipPrice = false;

    /**
     * Clears the per-load lists, resolves the location and requests the details for tagId. It runs
     * once per spec change as well as on first load; spec-tag clicks call it with canUpdateOutside
     * false and isChangeRule true.
     */
    private void loadProdData(String tagId, String shopId) {
        // These are replaced with new objects, not cleared, so listeners and dialogs built by an
        // earlier load keep their own lists.
        tagModels = new ArrayList<>();
        discountModelList = new ArrayList<>();
        machinmap = new ArrayMap<>();
        machiningTags = "";
        // The location the user picked wins. When that stored value is empty, the device
        // "longitude"/"latitude" values are used instead, with "" as the default in every read.
        userLocationLng = (String) SPUtils.getInstance().get("userLocationLng",
                "");
        userLocationLat = (String) SPUtils.getInstance().get("userLocationLat",
                "");
        if (userLocationLng.equals("")) {
            userLocationLng = (String) SPUtils.getInstance().get("longitude",
                    "");
        } else {
            userLocationLng = (String) SPUtils.getInstance().get("userLocationLng",
                    "");
        }

        if (userLocationLat.equals("")) {
            userLocationLat = (String) SPUtils.getInstance().get("latitude",
                    "");
        } else {
            userLocationLat = (String) SPUtils.getInstance().get("userLocationLat",
                    "");
        }

        // The shopid field is sent, not the shopId argument. The field is rewritten from each
        // successful response further down.
        Request.getInstance().getProdDetails(
                getContext(),
                tagId,
                shopid,
                userLocationLng,
                userLocationLat,
                new CommonCallback() {
                    @Override
                    public void onError(Exception e) throws IOException, JSONException {
                        // Failure only shows the network-break view. Every other view keeps
                        // whatever the previous load put there.
                        T.showToast(Constant.NET_BREAK);
                        net_break_view.setVisibility(View.VISIBLE);
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                        // These run for any response code. Only code 0 fills the product views.
                        defaut_img.setVisibility(View.GONE);
                        Log.e("商品详情response:", "" + response);
                        net_break_view.setVisibility(View.GONE);
                        // Reset again here so a response never appends to the rules of an earlier
                        // one.
                        discountModelList = new ArrayList<>();
                        List<String> imgList = new ArrayList<>();
                        if (code == 0) {

                            JSONObject jsonObject = new JSONObject(response)
                                    .getJSONObject("data");
                            // model is pointed at the new object before any field is read.
                            // Listeners that read model, not tempModel, therefore see the newest
                            // load.
                            final ProductModel tempModel = new ProductModel();
                            model = tempModel;

                            // org.json's getX calls throw JSONException when a key is missing or
                            // has the wrong type. One such field stops the fill at that point and
                            // leaves the rest of the views as they were.
                            isVip = jsonObject.getBoolean("isVIP");
                            hasVipPrice = jsonObject.getBoolean("hasVipPrice");

                            tempModel.setId(jsonObject.getInt("id"));
                            tempModel.setMachiningTags(jsonObject.getString("machiningTags"));
                            tempModel.setDefaultMachiningTag(jsonObject.getString("defaultMachiningTag"));
                            tempModel.setName(jsonObject.getString("name"));
                            tempModel.setShopId(jsonObject.getString("shopId"));
                            tempModel.setCoverUrl(jsonObject.getString("coverUrl"));
                            tempModel.setBrand(jsonObject.getJSONObject("properties").getString("brand"));
                            tempModel.setStoreStyle(jsonObject.getJSONObject("properties").getString("storeStyle"));
                            tempModel.setPackageStyle(jsonObject.getJSONObject("properties").getString("packageStyle"));
                            tempModel.setTagImgUrl(jsonObject.getString("tagImgUrl"));
                            tempModel.setDisClashTips(jsonObject.getString("disClashTips"));
                            tempModel.setPrice((float) jsonObject.getDouble("price"));
                            tempModel.setMaxWeight(jsonObject.getDouble("maxWeight"));
                            tempModel.setNameUnit(jsonObject.getString("nameUnit"));
                            tempModel.setOriginalPrice((float) jsonObject
                                    .getDouble("originalPrice"));
                            tempModel.setOriginalPriceMax(jsonObject.getDouble("originalPriceMax"));
                            tempModel.setUnit(jsonObject.getString("unit"));
                            tempModel.setSummary(jsonObject.getString("summary"));
                            tempModel.setPriceMax(jsonObject.getString("priceMax"));
                            tempModel.setQuantity(jsonObject.getInt("quantity"));
                            tempModel.setDescriptionUrl(jsonObject.getString("descriptionUrl"));
                            tempModel.setWarmthTips(jsonObject.getString("warmthTips"));
                            tempModel.setIsStepByMaxWeight(jsonObject
                                    .getInt("isStepByMaxWeight"));
                            tempModel.setProperties(jsonObject
                                    .getJSONObject("properties"));
                            tempModel.setVideoUrl(jsonObject.getString("videoUrl"));
                            tempModel.setSpecification(jsonObject
                                    .getJSONObject("properties")
                                    .getString("specification"));
                            tempModel.setIsoffline(jsonObject.getBoolean("isoffline"));
                            tempModel.setCutTime(jsonObject.getString("CutTime"));
                            tempModel.setReceiveTime(jsonObject.getString("ReceiveTime"));
                            tempModel.setOpenRedPackages(jsonObject.getBoolean("isOpenRedPackages"));
                            tempModel.setRedPackagesSecond(jsonObject.getInt("redPackagesSecond"));
                            tempModel.setAdImageUrl(jsonObject.getString("adImageUrl"));
                            tempModel.setReceiveRedPackages(jsonObject.getBoolean("isReceiveRedPackages"));
                            tempModel.setAdContent(jsonObject.getString("adContent"));
                            // The processing-label list is replaced only when "ps" has entries. An
                            // empty "ps" keeps the labels of the previous load.
                            if (jsonObject.getJSONArray("ps").length() > 0) {
                                if (processingLabelBeanList.size() > 0) {
                                    processingLabelBeanList.clear();
                                }
                                for (int i = 0; i < jsonObject.getJSONArray("ps").length(); i++) {
                                    JSONObject jsonObject1 = jsonObject.getJSONArray("ps").getJSONObject(i);
                                    ProcessingLabelBean processingLabelBean = new ProcessingLabelBean();
                                    processingLabelBean.setId(jsonObject1.getInt("id"));
                                    processingLabelBean.setName(jsonObject1.getString("name"));
                                    processingLabelBean.setUnit(jsonObject1.getString("unit"));
                                    processingLabelBean.setPrice(jsonObject1.getString("price"));
                                    processingLabelBean.setQuantity(jsonObject1.getInt("quantity"));
                                    processingLabelBean.setCoverUrl(jsonObject1.getString("coverUrl"));
                                    processingLabelBean.setIs_default(jsonObject1.getBoolean("is_default"));
                                    processingLabelBeanList.add(processingLabelBean);
                                }
                            }
                            descriptionUrl = jsonObject.getString("descriptionUrl");
                            videoUrl = jsonObject.getString("videoUrl");
                            btnImgUrl = jsonObject.getString("RedBtnUrl");
                            // GIF decoding is switched on before displayImage so the red-bag
                            // button image can play as an animation.
                            bag_share.getOptions().setDecodeGifImage(true);
                            bag_share.displayImage(btnImgUrl);

                            // Any non-empty videoUrl counts as a video.
                            isVideo = !videoUrl.equals("");
                            pid = jsonObject.getString("id");
                            getRecipesList(pid);
                            getCanGetCoupon(pid);

                            redBagSeconds = tempModel.getRedPackagesSecond();
                            // The small ad is shown only for a non-empty image URL. Tapping it
                            // follows adContent through Common.Link.
                            if(!tempModel.getAdImageUrl().equals("")){
                                smallAd.setVisibility(View.VISIBLE);
                                Picasso.with(getContext()).load(tempModel.getAdImageUrl()).into(smallAd);
                                smallAd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Common.Link( getContext(),tempModel.getAdContent(),"");
                                    }
                                });
                            } else {
                                smallAd.setVisibility(View.GONE);
                            }

                            // VIP users never see the VIP box. Non-VIP users see it only when a
                            // VIP price exists. In the remaining case its visibility is left as
                            // the layout or an earlier load set it.
                            if (isVip) {
                                vip_box.setVisibility(View.GONE);
                            } else if (!isVip && hasVipPrice){
                                vip_box.setVisibility(View.VISIBLE);
                                vip_box.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent vipintent = new Intent(getContext(), VipActivity.class);
                                        startActivity(vipintent);
                                    }
                                });
                            }

                            //评论
                            if (!jsonObject.isNull("commentModelView")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("commentModelView");
                                evaluateCount.setText("评价(" + jsonObject.getInt("commentCount") + ")");
                                evaluateBox.setVisibility(View.VISIBLE);
                                // An empty avatar URL skips the load and keeps the image view's
                                // current picture.
                                if (!jsonObject1.getString("AvatarUrl").equals("")) {
                                    Picasso.with(getContext()).load(jsonObject1.getString("AvatarUrl")).into(evaluateImg);
                                }
                                evaluateName.setText(jsonObject1.getString("Nickname"));
                                // A score of exactly 1 gets the laughing icon. Every other score
                                // gets the crying icon.
                                if (jsonObject1.getInt("Score") == 1) {
                                    evaluateIcon.setBackgroundResource(R.drawable.laughicon);
                                } else {
                                    evaluateIcon.setBackgroundResource(R.drawable.cryicon);
                                }
                                evaluate.setText(jsonObject1.getString("ScoreContent"));
                                evaluateWord.setText(jsonObject1.getString("Content"));
                                evaluateDate.setText(jsonObject1.getString("DateCreated"));

                                evaluateBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getContext(), EvaluateProdActivty.class);
                                        intent.putExtra("shopid", shopids);
                                        intent.putExtra("prodimg", tempModel.getCoverUrl());
                                        intent.putExtra("prodname", tempModel.getName());
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                evaluateBox.setVisibility(View.GONE);
                            }

                            //预计送达
                            initTime(String.valueOf(tempModel.getQuantity()), tempModel.getReceiveTime());
                            prod_send_time.setText(tempModel.getReceiveTime());
                            // getString returns the text "null" for a JSON null, so both "" and
                            // "null" mean no cut-off time.
                            if (!tempModel.getCutTime().equals("") && !tempModel.getCutTime().equals("null")) {
                                reserve.setVisibility(View.VISIBLE);
                                reserve.setText("预定截止    " + tempModel.getCutTime());
                            }

                            // Whether the red bag was already received decides how openCountDown
                            // starts the countdown.
                            isCountDown = tempModel.isReceiveRedPackages();
                            redPackagesTimeStamp = jsonObject.getLong("redPackagesTimeStamp");
                            redBagPosition = jsonObject.getInt("RedPosition"); //红包位置
                            redBagImgUrl = jsonObject.getString("RedImgUrl");
                            if (tempModel.isOpenRedPackages()) {
                                redbagcontainer.setVisibility(View.VISIBLE);
                                redBagNotice.setVisibility(View.VISIBLE);
                                openCountDown(redBagSeconds, isCountDown);
                            } else {
                                redbagcontainer.setVisibility(View.GONE);
                            }

                            // The nervers image is shown only when the stock quantity is exactly
                            // 1.
                            if (tempModel.getQuantity() == 1) {
                                nervers.setVisibility(View.VISIBLE);
                            } else {
                                nervers.setVisibility(View.GONE);
                            }

                            prodIsFollow(tempModel.getShopId());
                            cateid = jsonObject.getString("cateId");
                            // shopids feeds the follow and evaluate actions. shopid feeds the next
                            // details request.
                            shopids = tempModel.getShopId();
                            shopid = tempModel.getShopId();
                            pid = String.valueOf(tempModel.getId());
                            prod_follow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    prodFollow(shopids, tempModel.getPrice());
                                }
                            });
                            prodId = pid;
                            //根据主分类获取推荐商品
                            loadRecommendProd(pid, cateid);
                            // When processing labels exist and none is chosen (processingLabelId
                            // 0), the first tap opens the selection panel instead of adding.
                            // Otherwise one unit goes straight to the cart.
                            prod_add_cart_a.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.e("111", "111");
                                    if (processingLabelBeanList.size() > 0 && processingLabelId == 0) {
                                        tv.setVisibility(View.VISIBLE);
                                        // Slides the panel from one parent height below (y 1.0) up
                                        // to its place (y 0) over 400 ms.
                                        myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0);
                                        myAnimation_Translate.setDuration(400);
                                        myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                                                android.R.anim.accelerate_decelerate_interpolator));
                                        tv.startAnimation(myAnimation_Translate);
                                        mask.setVisibility(View.VISIBLE);
                                        // Clickability is swapped so that, while the mask is up,
                                        // only the panel's button takes clicks.
                                        prod_add_cart_a.setClickable(false);
                                        prod_add_cart_btn.setClickable(true);
                                    } else {
                                        addCard(prod_add_cart_a, "1", Integer.parseInt(pid));
                                    }
                                }
                            });
                            // Later setOnClickListener calls replace this listener. It stays only
                            // for an offline product, or when the arrival-reminder query does not
                            // answer with code 0.
                            prod_add_cart_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Out-of-stock comes before the label check, so an empty
                                    // product never asks for a label.
                                    if (model.getQuantity() <= 0) {
                                        Toast.makeText(getContext(), "库存不足", Toast
                                                .LENGTH_SHORT).show();
                                    } else if (processingLabelBeanList.size() > 0 && processingLabelId == 0) {
                                        Toast.makeText(getContext(), "请选择加工标签", Toast.LENGTH_SHORT).show();
                                    } else {
                                        addCard(prod_add_cart_a, "" + num, Integer.parseInt(pid));
                                        tv.setVisibility(View.GONE);
                                        // Slides the panel from its place (y 0) down one parent
                                        // height (y 1.0) over 1000 ms. It is set INVISIBLE right
                                        // after the animation starts.
                                        myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
                                        myAnimation_Translate.setDuration(1000);
                                        myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                                                android.R.anim.accelerate_decelerate_interpolator));
                                        tv.startAnimation(myAnimation_Translate);
                                        tv.setVisibility(View.INVISIBLE);
                                        prod_add_cart_a.setClickable(true);
                                        prod_add_cart_btn.setClickable(false);
                                        // After 300 ms the mask goes away and the panel resets to
                                        // one unit or one step. This reads model, which by then
                                        // may belong to a newer load.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mask.setVisibility(View.GONE);
                                                num = 1;
                                                if (model.getIsStepByMaxWeight() == 1) {
                                                    // int times double prints with a decimal part, e.g.
                                                    // quantity 4 and maxWeight 250 give "库存：1000.0g".
                                                    select_prod_stock.setText("库存：" + model.getQuantity() * model.getMaxWeight() + "g");
                                                    select_prod_unit_b.setText("购买数量：" + "(" + "g" + ")");
                                                    if (model.getQuantity() <= 0) {
                                                        select_pro_num.setText("已选：0 g");
                                                        // Multiplying by 0 makes this always "0g".
                                                        prod_buy_num.setText(((int) (num * model.getMaxWeight())) * 0 + "g");
                                                    } else {
                                                        prod_buy_num.setText(((int) (num * model.getMaxWeight())) * 1 + "g");
                                                        select_pro_num.setText("已选：" + (int) (model.getMaxWeight() * 1) + "g");
                                                    }
                                                } else {
                                                    select_prod_stock.setText("库存：" + model.getQuantity() + model.getUnit());
                                                    select_prod_unit_b.setText("购买数量：" + "(" + model.getUnit() + ")");
                                                    if (model.getQuantity() <= 0) {
                                                        select_pro_num.setText("已选：0" + model.getUnit());
                                                        prod_buy_num.setText("0");
                                                    } else {
                                                        select_pro_num.setText("已选：1" + model.getUnit());
                                                        prod_buy_num.setText("1");
                                                    }
                                                }
                                            }
                                        }, 300);

                                    }
                                }
                            });
                            // A JSON null brand arrives as the text "null" through getString, and
                            // then the brand row is hidden.
                            if (!tempModel.getBrand().equals("null") && tempModel.getBrand() != null) {
                                brand_lt.setVisibility(View.VISIBLE);
                                brand_line.setVisibility(View.VISIBLE);
                                brand.setText(tempModel.getBrand());
                            } else {
                                brand_lt.setVisibility(View.GONE);
                                brand_line.setVisibility(View.GONE);
                            }
                            // 优惠规则
                            for (int i = 0; i < jsonObject.getJSONArray("discounts").length(); i++) {
                                JSONObject jsonObject1 = jsonObject.getJSONArray("discounts").getJSONObject(i);
                                discountModelList.add(jsonObject.getJSONArray("discounts").getJSONObject(i));
                                tempModel.setDiscountsName(jsonObject1.getString("name"));
                            }
                            for (int i = 0; i < jsonObject.getJSONArray("photos").length(); i++) {
                                // Each photo entry is cast to String. A non-string entry throws
                                // ClassCastException and ends the fill here.
                                imgList.add((String) jsonObject.getJSONArray("photos").get(i));
                            }
                            // With a non-empty specTags array, the tag whose id equals the product
                            // id is marked selected. An empty array still gets an adapter, but the
                            // select box visibility is not changed.
                            if (!jsonObject.isNull("specTags")) {
                                if (jsonObject.getJSONArray("specTags").length() != 0) {
                                    for (int i = 0; i < jsonObject.getJSONArray("specTags").length(); i++) {
                                        JSONObject jsonObject1 = jsonObject.getJSONArray("specTags").getJSONObject(i);
                                        ProductModel.TagModel tagModel = tempModel.new TagModel();
                                        tagModel.setId(jsonObject1.getInt("id"));
                                        tagModel.setTitle(jsonObject1.getString("title"));
                                        tagModels.add(tagModel);
                                    }
                                    select_box.setVisibility(View.VISIBLE);
                                    // lastPositon is not reset at the start of a load. When no tag
                                    // id matches pid, it keeps its earlier value.
                                    for (int i = 0; i < tagModels.size(); i++) {
                                        if (String.valueOf(tagModels.get(i).getId()).equals(pid)) {
                                            lastPositon = i;
                                            tagModels.get(i).setSelected(true);
                                            break;
                                        }
                                    }
                                }
                                selectAdapter = new SelectAdapter(getContext(), tagModels);
                                // A fully transparent selector, so tapping a tag shows no system
                                // highlight.
                                selectListView.setSelector(new ColorDrawable(0)); // 设置点击后透明颜色
                                selectListView.setAdapter(selectAdapter);
                                selectListView
                                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                                // Tapping the tag that is already selected does
                                                // nothing. Any other tag moves the mark and reloads
                                                // the sheet for that tag's id.
                                                if (!tagModels.get(pos).isSelected()) {
                                                    if (lastPositon != -1) {
                                                        tagModels.get(lastPositon)
                                                                .setSelected(false);
                                                    }
                                                    lastPositon = pos;
                                                    tagModels.get(pos).setSelected(true);
                                                    selectAdapter
                                                            .notifyDataSetChanged();
                                                    // isChangeRule stops a second spacing decoration on
                                                    // reload. canUpdateOutside false keeps the reload
                                                    // from raising the no-stock box and mask2.
                                                    isChangeRule = true;
                                                    canUpdateOutside = false;
                                                    String thisId = String.valueOf(tagModels.get(pos).getId());
                                                    Log.e("thisId", thisId);
                                                    loadProdData(thisId, shopid);
                                                }
                                            }
                                        });
                            }

                            initWebView(descriptionUrl);
                            tempModel.setCateId(jsonObject.getInt("cateId"));

                            if (!tempModel.getWarmthTips().equals("") && !tempModel.getWarmthTips().equals("null")) {
                                reminder.setVisibility(View.VISIBLE);
                                reminderContent.setText(tempModel.getWarmthTips());
                                blank4.setVisibility(View.VISIBLE);
                            } else {
                                reminder.setVisibility(View.GONE);
                                blank4.setVisibility(View.GONE);
                            }

                            if (processingLabelBeanList.size() > 0) {
                                machining_llt.setVisibility(View.VISIBLE);
                                line0.setVisibility(View.VISIBLE);
                                LinearLayoutManager m = new LinearLayoutManager(getContext());
                                m.setOrientation(LinearLayoutManager.HORIZONTAL);
                                recyelerview.setLayoutManager(m);
                                // addItemDecoration appends to the RecyclerView's list. Adding one
                                // per reload would stack another 10 dp gap each time, so it is
                                // added only on the first load.
                                if (!isChangeRule) {
                                    recyelerview.addItemDecoration(new SpaceItemDecoration(0, 0, dp2px(10f), dp2px(10f)));
                                }
                                // A new adapter per load, built over the shared
                                // processingLabelBeanList.
                                adapter = new MachiningAdapter(processingLabelBeanList, getContext());
                                adapter.setOnMachiningAddCountListener(new MachiningAdapter.OnMachiningAddCountListener() {
                                    @Override
                                    public void check(@NotNull String s, int position) {
                                        // The chosen label text is appended after the
                                        // specification in the "已选择" line.
                                        machiningTags = s;
                                        prod_specification.setText("已选择："
                                                + tempModel
                                                .getSpecification()
                                                + "  " + machiningTags);
                                        // The position reported by the adapter becomes the chosen
                                        // label id. The add-to-cart checks treat 0 as no label
                                        // chosen.
                                        processingLabelId = position;
                                    }

                                    @Override
                                    public void buy() {

                                    }
                                });
                                recyelerview.setAdapter(adapter);
                            } else {
                                machining_llt.setVisibility(View.GONE);
                                line0.setVisibility(View.GONE);
                            }

                            // The first up to three rules go to the list view. From four rules on,
                            // the rules from index 2 onward appear as small tags in
                            // other_discount_box.
                            List<JSONObject> CutDiscountModelList = new ArrayList<>();

                            if (discountModelList.size() > 0) {
                                other_discount_box.removeAllViews();
                                prod_discount_box.setVisibility(View.VISIBLE);
                                prod_discount_box
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The dialog is built on the first tap with this
                                                // load's list and clash tips, then reused.
                                                // loadProdData never clears prodDiscountDialog.
                                                if (prodDiscountDialog == null) {
                                                    prodDiscountDialog = new ProdDiscountDialog(
                                                            getContext(), discountModelList, tempModel.getDisClashTips());
                                                }
                                                prodDiscountDialog.show();
                                            }
                                        });
                                dicount_listview
                                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view,
                                                                    int index, long id) {
                                                if (prodDiscountDialog == null) {
                                                    prodDiscountDialog = new ProdDiscountDialog(
                                                            getContext(), discountModelList, tempModel.getDisClashTips());
                                                }
                                                prodDiscountDialog.show();
                                            }
                                        });
                                // One to three rules are all copied. For more than three, the list
                                // stays empty until after the adapter is created over it.
                                if (discountModelList.size() == 1) {
                                    CutDiscountModelList.add(discountModelList
                                            .get(0));
                                } else if (discountModelList.size() == 2) {
                                    for (int i = 0; i < 2; i++) {
                                        if (discountModelList.get(i) != null) {
                                            CutDiscountModelList
                                                    .add(discountModelList
                                                            .get(i));
                                        }
                                    }
                                } else if (discountModelList.size() == 3) {
                                    for (int i = 0; i < 3; i++) {
                                        if (discountModelList.get(i) != null) {
                                            CutDiscountModelList
                                                    .add(discountModelList
                                                            .get(i));
                                        }
                                    }
                                }
                                discountAdapter = new DiscountAdapter(getContext(),
                                        CutDiscountModelList);
                                dicount_listview.setAdapter(discountAdapter);

                                if (discountModelList.size() > 3) {
                                    // The first two rules are added to the same list object the
                                    // adapter already received.
                                    for (int i = 0; i < 2; i++) {
                                        if (discountModelList.get(i) != null) {
                                            CutDiscountModelList.add(discountModelList.get(i));
                                        }
                                    }
                                    other_discount_box.setVisibility(View.VISIBLE);
                                    // Example: with five rules, indexes 2, 3 and 4 become three
                                    // tag views.
                                    for (int i = 2; i < discountModelList.size(); i++) {
                                        TextView textView = new TextView(getContext());
                                        LinearLayout.LayoutParams layoutParams =
                                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        // Margin and padding are raw pixels. The text size is in
                                        // sp.
                                        layoutParams.setMargins(0, 0, 20, 0);
                                        textView.setLayoutParams(layoutParams);
                                        textView.setPadding(9, 2, 9, 2);
                                        textView.setTextSize(10);
                                        textView.setBackgroundResource(R.drawable.limit_tag);
                                        textView.setTextColor(Color.parseColor("#f74100"));
                                        textView.setGravity(Gravity.CENTER);
                                        textView.setText(discountModelList.get(i).getString("discounttypename"));
                                        other_discount_box.addView(textView);
                                    }
                                } else {
                                    other_discount_box.setVisibility(View.GONE);
                                }
                            } else {
                                prod_discount_box.setVisibility(View.GONE);
                            }

                            // Offline takes priority over stock. An offline product with quantity
                            // above zero still gets the offline state.
                            if (tempModel.isIsoffline()) {
                                prod_add_cart_a.setClickable(false);
                                prod_add_cart_a.setText("该商品已下架,非常抱歉!");
                                prod_add_cart_a.setTextColor(getResources().getColor(R.color.blue));
                                prod_add_cart_a.setBackgroundColor(getResources().getColor(R.color.blue_s));
                                prod_select_btn.setClickable(false);
                                prod_price_box.setVisibility(View.GONE);
                                offline.setVisibility(View.VISIBLE);
                                // Only the first load of the sheet may raise the no-stock box and
                                // its mask. Spec reloads leave them as they are.
                                if (canUpdateOutside) {
                                    noStock_box.setVisibility(View.VISIBLE);
                                    mask2.setVisibility(View.VISIBLE);
                                }
                            } else if (tempModel.getQuantity() <= 0) {
                                //没有库存
                                prod_add_cart_a.setClickable(false);
                                prod_add_cart_a.setText("所选地区暂时无货,非常抱歉!");
                                prod_add_cart_a.setTextColor(getResources().getColor(R.color.blue));
                                warn_btn.setVisibility(View.VISIBLE);
                                prod_add_cart_btn.setTextColor(Color.parseColor("#ffffff"));
                                prod_add_cart_btn.setBackgroundColor(Color.parseColor("#f1a252"));
                                prod_add_cart_a.setBackgroundColor(getResources().getColor(R.color.blue_s));
                                prod_right_float.setVisibility(View.VISIBLE);
                                if (canUpdateOutside) {
                                    noStock_box.setVisibility(View.VISIBLE);
                                    mask2.setVisibility(View.VISIBLE);
                                }
                                // The reminder state decides the bottom button's text. Its
                                // listener is replaced only when the query returns code 0, and an
                                // error leaves the button as it was.
                                Request.getInstance().isSetProdRemind(getContext(),
                                        pid, new CommonCallback() {
                                            @Override
                                            public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                                                Log.e("到货提醒", response);
                                                if (code == 0) {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    // data 0 means no reminder is set, so isRemind
                                                    // becomes 1 and the button offers to set one.
                                                    if (jsonObject.getInt("data") == 0) {
                                                        isRemind = 1;
                                                        warn_btn.setText("到货提醒");
                                                        prod_add_cart_btn.setText("到货提醒");
                                                    } else {
                                                        isRemind = 0;
                                                        prod_add_cart_btn.setText("已设置到货提醒");
                                                        warn_btn.setText("已设置到货提醒");
                                                    }
                                                    prod_add_cart_btn.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            setProdArrive();
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) throws IOException, JSONException {

                                            }
                                        });
                            } else {
                                //说明有库存
                                prod_add_cart_a.setClickable(true);
                                // In stock: both buttons are enabled and reset to the add-to-cart
                                // look. Masks left by an earlier out-of-stock load are cleared.
                                prod_add_cart_btn.setClickable(true);
                                prod_add_cart_a.setText("加入购物车");
                                prod_add_cart_a.setTextColor(Color.parseColor("#ffffff"));
                                prod_add_cart_btn.setText("加入购物车");
                                warn_btn.setVisibility(View.GONE);
                                prod_add_cart_btn.setTextColor(Color.parseColor("#ffffff"));
                                prod_add_cart_a.setBackgroundColor(Color.parseColor("#008FD7"));
                                prod_add_cart_btn.setBackgroundColor(Color.parseColor("#008FD7"));
                                mask2.setVisibility(View.GONE);
                                prod_right_float.setVisibility(View.GONE);
                                noStock_box.setVisibility(View.GONE);
                                // Same add flow as the listener set earlier. It replaces that
                                // listener for products that are in stock.
                                prod_add_cart_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Log.e("222", "222");
                                        if (model.getQuantity() <= 0) {
                                            Toast.makeText(getContext(), "库存不足", Toast
                                                    .LENGTH_SHORT).show();
                                        } else if (processingLabelBeanList.size() > 0 && processingLabelId == 0) {
                                            Toast.makeText(getContext(), "请选择加工标签", Toast.LENGTH_SHORT).show();
                                        } else {
                                            addCard(prod_add_cart_a, "" + num, Integer.parseInt(pid));
                                            tv.setVisibility(View.GONE);
                                            myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
                                            myAnimation_Translate.setDuration(1000);
                                            myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                                                    android.R.anim.accelerate_decelerate_interpolator));
                                            tv.startAnimation(myAnimation_Translate);
                                            tv.setVisibility(View.INVISIBLE);
                                            prod_add_cart_a.setClickable(true);
                                            prod_add_cart_btn.setClickable(false);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mask.setVisibility(View.GONE);
                                                    num = 1;
                                                    if (model.getIsStepByMaxWeight() == 1) {
                                                        select_prod_stock.setText("库存：" + model.getQuantity() * model.getMaxWeight() + "g");
                                                        select_prod_unit_b.setText("购买数量：" + "(" + "g" + ")");
                                                        if (model.getQuantity() <= 0) {
                                                            select_pro_num.setText("已选：0 g");
                                                            prod_buy_num.setText(((int) (num * model.getMaxWeight())) * 0 + "g");
                                                        } else {
                                                            prod_buy_num.setText(((int) (num * model.getMaxWeight())) * 1 + "g");
                                                            select_pro_num.setText("已选：" + (int) (model.getMaxWeight() * 1) + "g");
                                                        }
                                                    } else {
                                                        select_prod_stock.setText("库存：" + model.getQuantity() + model.getUnit());
                                                        select_prod_unit_b.setText("购买数量：" + "(" + model.getUnit() + ")");
                                                        if (model.getQuantity() <= 0) {
                                                            select_pro_num.setText("已选：0" + model.getUnit());
                                                            prod_buy_num.setText("0");
                                                        } else {
                                                            select_pro_num.setText("已选：1" + model.getUnit());
                                                            prod_buy_num.setText("1");
                                                        }
                                                    }
                                                }
                                            }, 300);
                                        }
                                    }
                                });
                            }
                            // A positive maxWeight means weighed goods, so the weighing
                            // explanation is offered.
                            if (tempModel.getMaxWeight() > 0) {
                                weigh_instruct.setVisibility(View.VISIBLE);
                                weigh_instruct.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BottomStyleDialog.getInstance(getContext()).show();
                                    }
                                });
                            } else {
                                weigh_instruct.setVisibility(View.GONE);
                            }
                            handlerProdImg(imgList);
                            // Always two decimals and at least one integer digit, e.g. 3.5 →
                            // "3.50", 12 → "12.00", 0.456 → "0.46".
                            DecimalFormat df = new DecimalFormat("######0.00");
                            prod_summary.setText(tempModel.getSummary());
                            prod_unit.setText("/" + tempModel.getNameUnit());
                            prod_price.setText("¥" + df.format(tempModel.getPrice()));
                            prodPrice = tempModel.getPrice();

                            // For weighed goods whose per-step price is lower, the step price is
                            // shown as it came, not formatted. Example: price 20, maxWeight 250,
                            // priceMax "10.5" → "¥10.5/250g". A non-numeric priceMax throws
                            // NumberFormatException here.
                            if (tempModel.getMaxWeight() > 0 && Double.parseDouble(tempModel.getPriceMax()) < tempModel.getPrice()) {
                                prod_price.setText("¥" + tempModel.getPriceMax());
                                prod_unit.setText("/" + (int) tempModel.getMaxWeight() + "g");
                                prod_old_price.setText("¥" + df.format(tempModel.getOriginalPriceMax()));
                            } else {
                                prod_price.setText("¥" + df.format(tempModel.getPrice()));
                                prod_unit.setText("/" + tempModel.getNameUnit());
                                prod_old_price.setText("¥" + df.format(tempModel.getOriginalPrice()));
                            }
                            tv_select_input.setText(tempModel.getName());
                            prod_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                            // The float price is compared exactly with the original price. Only an
                            // exact match hides the struck-out old price.
                            if (tempModel.getOriginalPrice().floatValue() == tempModel.getPrice()) {
                                prod_old_price.setVisibility(View.GONE);
                            }
                            prod_specification.setText("已选择："
                                    + jsonObject.getJSONObject("properties")
                                    .getString("specification"));
                            placeOfProduction.setText(jsonObject.getJSONObject("properties").getString("placeOfProduction"));
                            prod_Specifications.setText(jsonObject.getJSONObject("properties").getString("specification"));


                            if (imgList.size() != 0) {
                                // The first photo skips Picasso's memory cache. RGB_565 uses 2
                                // bytes per pixel instead of 4, at the cost of transparency.
                                Picasso.with(getContext()).load(imgList.get(0)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(select_prod_img);
                            }
                            select_prod_price.setText("¥" + df.format(tempModel.getPrice()));
                            if (tempModel.getMaxWeight() != 0) {
                                // Any non-zero maxWeight labels the unit price per 500 g, whatever
                                // maxWeight is.
                                select_prod_unit3.setText("/" + 500 + "g");
                            } else {
                                select_prod_unit3.setText("/" + tempModel.getUnit());
                            }
                            select_prod_unit.setText("规格：" + jsonObject.getJSONObject("properties")
                                    .getString("specification"));
                            // Each load starts the selection at one unit or one step.
                            num = 1;

                            // In weight-step mode the count is shown as grams, num × maxWeight,
                            // truncated by the int cast. Example: num 2 and maxWeight 333.7 give
                            // 667.4, shown as "667g".
                            if (tempModel.getIsStepByMaxWeight() == 1) {
                                select_prod_stock.setText("库存：" + tempModel.getQuantity() * tempModel.getMaxWeight() + "g");
                                select_prod_unit_b.setText("购买数量：" + "(" + "g" + ")");
                                if (tempModel.getQuantity() <= 0) {
                                    select_pro_num.setText("已选：0 g");
                                    prod_buy_num.setText(((int) (num * tempModel.getMaxWeight())) * 0 + "g");
                                } else {
                                    prod_buy_num.setText(((int) (num * tempModel.getMaxWeight())) * 1 + "g");
                                    select_pro_num.setText("已选：" + (int) (tempModel.getMaxWeight() * 1) + "g");
                                }
                            } else {
                                select_prod_stock.setText("库存：" + tempModel.getQuantity() + tempModel.getUnit());
                                select_prod_unit_b.setText("购买数量：" + "(" + tempModel.getUnit() + ")");
                                if (tempModel.getQuantity() <= 0) {
                                    select_pro_num.setText("已选：0" + tempModel.getUnit());
                                    prod_buy_num.setText("0");
                                } else {
                                    select_pro_num.setText("已选：1" + tempModel.getUnit());
                                    prod_buy_num.setText("1");
                                }
                            }

                            // These views are only ever made visible here. A load with maxWeight 0
                            // leaves them as an earlier load left them.
                            if (tempModel.getMaxWeight() != 0) {
                                weight_btn.setVisibility(View.VISIBLE);
                                weight_instruct.setVisibility(View.VISIBLE);
                            }
                            weight_instruct.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BottomStyleDialog.getInstance(getContext()).show();
                                }
                            });
                            weight_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BottomStyleDialog.getInstance(getContext()).show();
                                }
                            });
                            plus_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With no stock the count never changes, so it stays at the
                                    // value set when the sheet loaded.
                                    if (tempModel.getQuantity() <= 0) {
                                        Toast.makeText(getContext(), "库存不足", Toast
                                                .LENGTH_SHORT).show();
                                    } else {
                                        num += 1;
                                        // Clamped at stock. Example: quantity 5 and num 5 → 6,
                                        // which shows the toast and sets num back to 5.
                                        if (num > tempModel.getQuantity()) {
                                            Toast.makeText(getContext(), "数量不能大于库存", Toast.LENGTH_SHORT).show();
                                            num = tempModel.getQuantity();
                                        }
                                        if (tempModel.getIsStepByMaxWeight() == 1) {
                                            prod_buy_num.setText((int) (num * tempModel
                                                    .getMaxWeight()) + "g");
                                            select_pro_num.setText("已选："
                                                    + (int) (num * tempModel.getMaxWeight()) + "g");
                                        } else {
                                            prod_buy_num.setText("" + num);
                                            select_pro_num.setText("已选：" + num
                                                    + tempModel.getUnit());
                                        }
                                    }

                                }
                            });
                            // Labels are rebuilt for each load and drawn as tags next to the
                            // product name.
                            tags = new ArrayList<>();
                            for (int i = 0; i < jsonObject.getJSONArray("labels")
                                    .length(); i++) {
                                JSONObject jsonObject1 = jsonObject.getJSONArray(
                                        "labels").getJSONObject(i);
                                LabelBean tag = new LabelBean();
                                tag.setColor(jsonObject1.getString("color"));
                                tag.setName(jsonObject1.getString("name"));
                                tag.setFaceColor(jsonObject1.getString("faceColor"));
                                tag.setSolid(jsonObject1.getBoolean("solid"));
                                tags.add(tag);
                            }
                            prod_name.setContentAndTag(tempModel.getName(), tags);
                            minus_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tempModel.getQuantity() <= 0) {
                                        Toast.makeText(getContext(), "库存不足", Toast
                                                .LENGTH_SHORT).show();
                                    } else {
                                        // Never below 1, even though the plus button can reach the
                                        // full stock.
                                        num -= 1;
                                        if (num <= 1) {
                                            num = 1;
                                        }
                                        if (tempModel.getIsStepByMaxWeight() == 1) {
                                            prod_buy_num.setText((int) (num * tempModel
                                                    .getMaxWeight()) + "g");
                                            select_pro_num.setText("已选："
                                                    + (int) (num * tempModel.getMaxWeight()) + "g");
                                        } else {
                                            prod_buy_num.setText("" + num);
                                            select_pro_num.setText("已选：" + num
                                                    + tempModel.getUnit());
                                        }
                                    }

                                }
                            });
                        }
                    }
                });
    }

}
