package com.torlador.app.view.product;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.customView.dialog.CartFullDialog;
import com.torlador.app.customView.dialog.CartSoonFullDialog;
import com.torlador.app.event.AddCartCount;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.EnjoyEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.AniManager;
import com.torlador.app.utils.BuyDetailDg;
import com.torlador.app.utils.CartAnim;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.Tt;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.product.bean.DiscountModel;
import com.torlador.app.view.product.bean.ProcessingLabelBean;
import com.torlador.app.view.product.bean.ProductModel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet for one product. It handles sharing to WeChat, adding to the cart, the picture
 * pager, recommended products, discounts and tag choices.
 */
@SuppressLint("ValidFragment")
public class ProductDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private List<ProductModel> productModelList = new ArrayList<>();
    /**
     * share() reads its cover URL and id from here.
     */
    private ProductModel model;// 该页商品信息
    private Context context;
    private boolean thisActivityOn = false;
    /**
     * 搜索来源标记
     */
    private String searchTag;
    private Product.WeighDialog weighDialog;
    List<JSONObject> discountModelList = new ArrayList<>();
    private double prodPrice = 0d;
    private boolean isSearchPage = false;
    private String word = "";
    private int processingLabelId = 0;
    private List<ProcessingLabelBean> processingLabelBeanList = new ArrayList<>();
    private String title = "";
    private int start = 0;
    /**
     * Target view the add-to-cart animation flies toward.
     */
    private TextView footer_bar_cart;


    /**
     * 分享商品到微信
     *
     * @param sBar -- 0 分享到会话，其他分享到朋友圈
     */

    private void share(final int sBar) {
        // thisActivityOn is cleared before every move away from this sheet: share, login, the
        // picture viewer and recommended products.
        thisActivityOn = false;
        // The cover is fetched with Picasso's blocking get(), which Picasso does not allow on the
        // main thread, so the whole share runs on a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "WX_APP_ID_PLACEHOLDER", false);
                    api.registerApp("WX_APP_ID_PLACEHOLDER");
                    Log.d("HomeFragment", "api.isWXAppInstalled():" + api.isWXAppInstalled());
                    if (!api.isWXAppInstalled()) {
                        Tt.INSTANCE.say("请安装最新版微信");
                        return;
                    }

                    // 1. 构造一个bitmap。
                    Bitmap bmp = Picasso.with(getContext()).load(model.getCoverUrl()).get();

                    // 2. 初始化一个WXWebpageObject对象，填写商品页链接
                    WXWebpageObject textObj = new WXWebpageObject();
                    Log.d("Product32131", "https://m.shop.example/Shop/Shared/" + model.getId());

                    textObj.webpageUrl = "https://m.shop.example/Shop/Shared/" + model.getId();

                    // 3. 用WXWebpageObject对象初始化一个WXMediaMessage对象
                    WXMediaMessage wxMediaMessage = new WXMediaMessage(textObj);
                    wxMediaMessage.title = "我在虾笨生鲜发现一个宝贝";
                    wxMediaMessage.setThumbImage(bmp);
                    // 4. 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction id is the current time in milliseconds, so two shares within
                    // the same millisecond get the same id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    // transaction字段用于唯一标识一个请求
                    req.message = wxMediaMessage;
                    // sBar 0 sends to a chat session; any other value, such as 1, posts to the
                    // timeline.
                    req.scene = sBar == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

                    // 调用api接口发送数据到微信
                    api.sendReq(req);


                } catch (Exception e) {
                    // Any failure, including a cover that cannot be loaded, is only printed, and
                    // nothing is sent to WeChat.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void addCard(final View startView, final String num, final int pid) {
        MobclickAgent.onEvent(getContext(), "productAddCart");
        // A missing LOGIN key opens Login directly through the context. A stored false opens it
        // for request code 88. Both paths clear thisActivityOn first.
        if (SPUtils.getInstance().contains("LOGIN")) {
            if (((boolean) SPUtils.getInstance().get("LOGIN", true))) {
                searchTag = isSearchPage ? "s_viewadd" : "";
                Log.e("deliverSiteId", (String) SPUtils.getInstance().get("deliverSiteId", ""));
                // num must parse as an int, or Integer.parseInt throws before the request is sent.
                // searchTag is "s_viewadd" only when the sheet was opened from search; otherwise
                // it is empty. word and processingLabelId are sent with every add.
                Request.getInstance().newAddShoppingCartTag(getContext(), pid,
                        Integer.parseInt(num), 0, searchTag, word, processingLabelId, new CommonCallback() {
                            @Override
                            public void onSuccess(String response, int code, String message) {
                                Log.e("加入购物车", response);
                                // Code 0 means added. 10 and -10 each open their own cart dialog.
                                // -99 shows the server message and sends the user to Login. Any
                                // other code only shows the message.
                                if (code == 0) {
                                    // prodPrice is the price this sheet holds, not a value from
                                    // the response. An EnjoyEvent is posted only when
                                    // Common.isHasEnjoyProd accepts the pair.
                                    if (Common.isHasEnjoyProd(pid, prodPrice))
                                        RxBus.Companion.getDefault().post(new EnjoyEvent());

                                    CartAnim.INSTANCE.getAnim(
                                            getContext(),
                                            startView,
                                            footer_bar_cart,
                                            new DecelerateInterpolator()
                                    ).setOnAnimListener(new AniManager.AnimListener() {
                                        @Override
                                        public void setAnimEnd(AniManager mGoodsAnim) {
                                            //添加动画结束后的操作
                                            int nowCarNum = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
                                            Log.e("前carNum", "" + nowCarNum);
                                            // The stored count is bumped by the requested
                                            // quantity, for example 3 in the cart plus num "2"
                                            // gives 5. This runs only when the fly-to-cart
                                            // animation ends, so the stored count changes after
                                            // the animation, not when the server answers.
                                            nowCarNum = nowCarNum + Integer.parseInt(num);
                                            Log.e("num", "" + num);
                                            Log.e("后carNum", "" + nowCarNum);
                                            SPUtils.getInstance().put("shoppingcart_count", nowCarNum);

                                            addCartNum();

                                            RxBus.Companion.getDefault().post(new CartRefresh(true));
                                        }

                                        @Override
                                        public void setAnimBegin(AniManager mGoodsAnim) {

                                        }
                                    });
                                } else if (code == 10) {
                                    new CartSoonFullDialog(getContext()).show();
                                } else if (code == -10) {
                                    new CartFullDialog(getContext()).show();
                                } else if (code == -99) {
                                    thisActivityOn = false;
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

                                    Intent loginAgainIntent = new Intent();
                                    loginAgainIntent.setClass(getContext(), Login.class);
                                    getContext().startActivity(loginAgainIntent);
                                    startActivityForResult(loginAgainIntent, 88);
                                } else {
                                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            }

                            // Request errors are dropped: no toast, no count change, no animation.
                            @Override
                            public void onError(Exception e) {

                            }
                        });

            } else {
                thisActivityOn = false;
                //跳转登陆界面
                Intent login = new Intent();
                login.setClass(getContext(), Login.class);
                startActivityForResult(login, 88);
            }

        } else {
            thisActivityOn = false;
            //跳转登陆界面
            Intent login = new Intent();
            login.setClass(getContext(), Login.class);
            getContext().startActivity(login);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

    }

    /**
     * Lists discount entries as raw JSON, reading "discounttypename" as the tag and "name" as the
     * title.
     */
    private class DiscountAdapter extends BaseAdapter {

        Context context;
        List<JSONObject> discountModelList;

        public DiscountAdapter(Context context, List<JSONObject> discountModelList) {
            this.context = context;
            this.discountModelList = discountModelList;
        }

        @Override
        public int getCount() {
            return discountModelList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            DiscountAdapter.ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.prod_discount_item, null);
                holder = new DiscountAdapter.ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.tag = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
            } else {
                holder = (DiscountAdapter.ViewHolder) convertView.getTag();
            }

            // If either key is missing, the row keeps the text already in the recycled view.
            try {
                holder.tag.setText(discountModelList.get(i).getString("discounttypename"));
                holder.title.setText(discountModelList.get(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

        public class ViewHolder {
            TextView title;
            TextView tag;
        }
    }


    /*
       切换商品的小图逻辑    并在点击大图的时候出发ViewPagerActivity
        大图展示逻辑
     */

    class DetailPageViewAdapter extends PagerAdapter {
        private Context context;
        private List<View> pic_item;
        private List<String> picList;

        public DetailPageViewAdapter(Context context, List<View> pic_item, List<String> picList) {
            this.context = context;
            this.pic_item = pic_item;
            this.picList = picList;
        }

        @Override
        public int getCount() {
            return pic_item.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the right match.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pic_item.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Pages are prebuilt views reused from pic_item, not inflated here. destroyItem only
            // detaches them, so each can be added again.
            View currentView = pic_item.get(position);

            //点击放大图片
            currentView.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(DetailPageViewAdapter.this.context, ViewPagerActivity.class);
                    thisActivityOn = false;
                    // The cast needs picList to be an ArrayList at runtime, or it throws
                    // ClassCastException. position indexes both pic_item and picList, so the two
                    // lists must share order and length.
                    intent.putStringArrayListExtra("urls", (ArrayList<String>) picList);
                    intent.putExtra("position", position);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity());
                    DetailPageViewAdapter.this.context.startActivity(intent, options.toBundle());

                }
            });

            container.addView(currentView);//将view添加到容器中
            return currentView;

        }
    }

    /*
   其他相关商品 RecyclerView 适配器
    */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private Context context;
        private List<ProductModel> productModelList;

        public MyAdapter(Context context, List<ProductModel> productModelList) {
            this.context = context;
            this.productModelList = productModelList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInstance;
            layoutInstance = LayoutInflater.from(viewGroup.getContext());
            View item = layoutInstance.inflate(R.layout.product_recommend_item, null, true);
            return new ViewHolder(item);
        }

        @Override
        @SuppressLint("NewApi")
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            final ProductModel productModelItem = (ProductModel) productModelList.get(i);
            // Prices always show two decimals, for example 3.5 becomes "3.50" and 0.5 becomes
            // "0.50".
            DecimalFormat df = new DecimalFormat("######0.00");
            // An empty cover URL skips the load and leaves whatever image the view already shows.
            if (!productModelItem.getCoverUrl().equals("")) {
                Picasso.with(context)
                        //加载的路径
                        .load(productModelItem.getCoverUrl())
                        //加载时设置图片的质量
                        .config(Bitmap.Config.RGB_565)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_CACHE)
                        .into(viewHolder.prod_item_img);
            }

            viewHolder.prod_item_unit.setText("/" + productModelItem.getNameUnit());
            viewHolder.prod_item_price.setText("¥" + df.format(productModelItem.getPrice()));
            //如果有优惠，则显示图标，默认不显示
            if (productModelItem.getDiscounts().size() > 0) {
                viewHolder.prod_item_dicount.setVisibility(View.VISIBLE);
                viewHolder.prod_item_dicount.setText(((DiscountModel) productModelItem.getDiscounts().get(0)).getDiscounttypename());
            }

            viewHolder.prod_item_name.setText(productModelItem.getName());
            // The literal text "null" is treated like a missing URL, so the badge is hidden for it
            // as well.
            if (productModelItem.getTagFloatImgUrl() != null && !productModelItem.getTagFloatImgUrl().equals("") && !productModelItem.getTagFloatImgUrl().equals("null")) {
                 viewHolder.tagFloatImg.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        //加载的路径
                        .load(productModelItem.getTagFloatImgUrl())
                        //设置加载没成功前的图片
                        .placeholder(R.drawable.placeholder_pic)
                        .into(viewHolder.tagFloatImg);
            }else {
                viewHolder.tagFloatImg.setVisibility(View.GONE);

            }


            //         oPrice
            if (productModelItem.getOriginalPrice().floatValue() != productModelItem.getPrice()) {
                viewHolder.oPrice.setVisibility(View.VISIBLE);
                viewHolder.oPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.oPrice.setText("¥" + df.format(productModelItem.getOriginalPrice()));
            } else {
                viewHolder.oPrice.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thisActivityOn = false;
                    MobclickAgent.onEvent(context, "recommendProdDetail");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The row's current layout position is read at click time instead of the bound
                    // index i, so a row that has moved still opens its own product.
                    bundle.putString("pid", String.valueOf(productModelList.get(viewHolder.getLayoutPosition()).getId()));
                    bundle.putString("cateid", String.valueOf(productModelList.get(viewHolder.getLayoutPosition()).getCateId()));
                    intent.putExtras(bundle);
                    intent.setClass(context, Product.class);
                    context.startActivity(intent);
                }
            });

            viewHolder.prod_item_addCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check is on this sheet's processing labels, not the item's own. With
                    // none, one unit is added through an AddCartCount event. Otherwise the
                    // buy-detail dialog asks for weight and processing.
                    if (processingLabelBeanList.size() == 0) {
                        RxBus.Companion.getDefault().post(new AddCartCount("1", String.valueOf(productModelItem.getId()), viewHolder.prod_item_addCart));
                    } else {
                        BuyDetailDg.CommonData commonData = BuyDetailDg.INSTANCE.getCommonData(productModelItem.getId(),
                                productModelItem.getQuantity(),
                                productModelItem.getMaxWeight(),
                                productModelItem.getPrice(),
                                productModelItem.getCoverUrl(),
                                productModelItem.getUnit(),
                                productModelItem.getSpecification(), productModelItem.getMachiningTags(),
                                productModelItem.getIsStepByMaxWeight(), productModelItem.getDefaultMachiningTag(), 0,
                                processingLabelBeanList);
                        BuyDetailDg.INSTANCE.showBuyDetailDialog(context, commonData);
                    }

                }
            });

        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView oPrice;
            public ImageView prod_item_img;
            public ImageView tagFloatImg;
            public ImageView prod_item_addCart;
            public TextView prod_item_unit;
            public TextView prod_item_price;
            public TextView prod_item_dicount;
            public TextView prod_item_name;
            public LinearLayout rec_item_box;

            public ViewHolder(View view) {
                super(view);
                oPrice = (TextView) view.findViewById(R.id.oPrice);
                prod_item_img = (ImageView) view.findViewById(R.id.prod_item_img);
                tagFloatImg = (ImageView) view.findViewById(R.id.tagFloatImg);
                prod_item_addCart = (ImageView) view.findViewById(R.id.prod_item_addCart);
                prod_item_unit = (TextView) view.findViewById(R.id.prod_item_unit);
                prod_item_price = (TextView) view.findViewById(R.id.prod_item_price);
                prod_item_dicount = (TextView) view.findViewById(R.id.prod_item_dicount);
                prod_item_name = (TextView) view.findViewById(R.id.prod_item_name);
                rec_item_box = (LinearLayout) view.findViewById(R.id.rec_item_box);

            }
        }

        @Override
        public int getItemCount() {
            return productModelList.size();
        }
    }

    /**
     * Tag choices, each row highlighted when its tag is selected.
     */
    class SelectAdapter extends BaseAdapter {
        Context context;
        List<ProductModel.TagModel> tagModelList;

        public SelectAdapter(Context context, List<ProductModel.TagModel> tagModelList) {
            this.context = context;
            this.tagModelList = tagModelList;
        }

        @Override
        public int getCount() {
            return tagModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return tagModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.prod_select_item, null);
                holder = new ViewHolder();
                holder.evaluate_content = (TextView) convertView.findViewById(R.id.evaluate_content);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }
            holder.evaluate_content.setText(tagModelList.get(position).getTitle());
            // Both branches set a color, so a recycled row never keeps the previous tag's
            // highlight.
            if (tagModelList.get(position).isSelected())
                holder.evaluate_content.setBackgroundColor(Color.parseColor("#a1e0ff"));
            else
                holder.evaluate_content.setBackgroundColor(Color.parseColor("#f6f6f6"));
            return convertView;
        }


        public class ViewHolder {
            TextView evaluate_content;
        }
    }

    /**
     * 按重量计算 信息提示
     */
    public class WeighDialog extends Dialog {
        Context context;
        Button closeDialogBtn;
        TextView instruct_content;

        public WeighDialog(Context context, int themeResId) {
            super(context, themeResId);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.weighdialog);
            initView();
        }

        private void initView() {
            closeDialogBtn = (Button) findViewById(R.id.closeDialogBtn);
            instruct_content = (TextView) findViewById(R.id.instruct_content);
            // Html.fromHtml turns the <br> into a line break between the two points.
            instruct_content.setText(Html.fromHtml(
                    "·该生鲜商品属于称重商品<br>" +
                            "·虾笨会按照商品最大规格扣款，若您收到的商品实际规格小于最大规格，虾笨会在您收到商品后，由系统退还差价给您"));
            closeDialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weighDialog.dismiss();
                }
            });
        }
    }
}
