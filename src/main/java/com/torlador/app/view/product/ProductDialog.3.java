package com.torlador.app.view.product;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.torlador.app.R;
import com.torlador.app.common.Common;
import com.torlador.app.customView.TagTextView;
import com.torlador.app.customView.dialog.CouponDialog;
import com.torlador.app.event.ControllFontSizeEvent;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.RxB;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.product.bean.GetCouponBean;
import com.torlador.app.view.product.bean.RecipesBean;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;

/**
 * Bottom-sheet product detail screen: name and spec text, coupon strip, recipe list, a details
 * WebView, cart badges and an optional video player.
 */
@SuppressLint("ValidFragment")
public class ProductDialog extends BottomSheetDialogFragment implements View.OnClickListener {
	private StandardGSYVideoPlayer standardGSYVideoPlayer;
	private Disposable mRxBus;
	private float fontSize_14;
	boolean isPause = false;
	boolean isPlay = true;
	private float fontSize_18;
	private float fontSize_16;
	private float fontSize_12;
	private float fontSize_15;
	private float fontSize;
	private float fontSize_13;
	private RelativeLayout get_coupon_box;
	private TextView left;
	private LinearLayout recipesBox;
	private RecyclerView recipesRecView;
	private List<GetCouponBean.DataBean.Item1Bean> unGetCouponList = new ArrayList<>();
	private List<GetCouponBean.DataBean.Item2Bean> getCouponList = new ArrayList<>();
	private TagTextView prod_name;
	private TextView t_send_notice;
	private TextView prod_add_cart_a;
	private TextView ruleDetailText;
	private TextView recommendMenuText;
	private TextView evaluateCount;
	private TextView prod_summary;
	private View blank5;
	private List<String> couponOutList = new ArrayList<>();
	private RecyclerView coupon_recview;
	CouponDialog couponDialog;
	private MachiningAdapter adapter;
	private int num;
	private OrientationUtils orientationUtils;
	private TextView prod_cart_num;
	private TextView prod_cart_num2;
	private WebView prod_details;
	private String shopids;
	private String title = "";

	private void initFontSize() {
		// A stored value of -1 (also the default when unset) means no user font adjustment; any
		// other value is a pixel offset added to each base size.
		fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
		fontSize_14 = Common.dip2px(getContext(),Float.parseFloat("14"));
		fontSize_13 = Common.dip2px(getContext(),Float.parseFloat("13"));
		fontSize_15 = Common.dip2px(getContext(),Float.parseFloat("15"));
		fontSize_12 = Common.dip2px(getContext(),Float.parseFloat("12"));
		fontSize_16 = Common.dip2px(getContext(),Float.parseFloat("16"));
		fontSize_18 = Common.dip2px(getContext(),Float.parseFloat("18"));
		// Re-reads the stored offset whenever a ControllFontSizeEvent arrives, so an open sheet
		// picks up a size change. Results are observed on the main thread because setFontSize
		// touches views. The subscription is disposed in onDestroy.
		mRxBus = RxB.getDefault()
				.toObservable(ControllFontSizeEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<ControllFontSizeEvent>() {
					@Override
					public void accept(@NonNull ControllFontSizeEvent obj) {
						fontSize = (float) SPUtils.getInstance().get("fontSizeDy", Float.parseFloat("-1"));
						setFontSize();
					}
				});
		setFontSize();

	}
	private BottomSheetBehavior mBottomSheetBehavior;
	Window win;





	/**
	 * Each size is the field's base dp size converted to pixels plus the offset, applied as
	 * COMPLEX_UNIT_PX. For example, a 28 px base with a 4 px offset gives 32 px text. All listed
	 * views must already be bound before this runs.
	 */
	private void setFontSize(){
		//textSize
		if(fontSize>-1){
			prod_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_16+fontSize);
			prod_summary.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_13+fontSize);
			evaluateCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);
			recommendMenuText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_15+fontSize);
			ruleDetailText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_16+fontSize);

			brandText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);
			sRuleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);
			placeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);

			brand.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);
			prod_Specifications.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);
			placeOfProduction.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_14+fontSize);

			prod_add_cart_a.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_16+fontSize);
			t_send_notice.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize_15+fontSize);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			View view = dialog.findViewById(R.id.design_bottom_sheet);
			dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(Color.parseColor("#999999")));
			// MATCH_PARENT lets the sheet container grow to the full window height instead of
			// wrapping its content.
			view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setDimAmount(0.4f);

		}
		View view = getView();
		// Deferred with post so the content view is attached under the bottom-sheet container,
		// whose CoordinatorLayout params carry the BottomSheetBehavior.
		view.post(new Runnable() {
			@Override
			public void run() {
				View parent = (View) view.getParent();
				CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent.getLayoutParams());
				CoordinatorLayout.Behavior behavior = params.getBehavior();
				mBottomSheetBehavior = ((BottomSheetBehavior) behavior);
				// A peek height equal to the display height makes the sheet open at full height
				// rather than partly peeked.
				int peekHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
				mBottomSheetBehavior.setPeekHeight(peekHeight);

				parent.setBackgroundColor(Color.TRANSPARENT);
			}
		});

	}
	void initRecipesAdapter(List<RecipesBean.DataBean> dataBeanList){
		LinearLayoutManager layoutmanager = new LinearLayoutManager(getContext());
		layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recipesRecView.setLayoutManager(layoutmanager);

		recipesRecView.setAdapter(new CommonAdapter<RecipesBean.DataBean>(getContext(),R.layout.recipes_item,dataBeanList) {
			@Override
			protected void convert(ViewHolder holder, final RecipesBean.DataBean dataBean, int position) {
				Picasso.with(getContext()).load(dataBean.getCoverImgUrl()).into((ImageView) holder.getView(R.id.image));
				holder.setText(R.id.time,dataBean.getCookingTime());
				holder.setText(R.id.title,dataBean.getTitle());
				holder.setText(R.id.num,dataBean.getLookNum()+"人做过");
				holder.setRating(R.id.level,dataBean.getRecommendationNum());
				holder.setText(R.id.dec,dataBean.getDescription());
				holder.setOnClickListener(R.id.image, new View.OnClickListener() {
					// Captured when the row is bound, so each click opens the link of the recipe
					// shown in that row.
					String url = dataBean.getUrl();
					String name = dataBean.getTitle();
					@Override
					public void onClick(View v) {
						Common.Link(getContext(),url,name);
					}
				});
			}
		});
	}
	private void getCanGetCoupon(String shopId){
		Request.getInstance().getCanuseCoupon(getContext(), shopId, new CommonCallback() {
			@Override
			public void onError(Exception e) throws IOException, JSONException {

			}
			@Override
			public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
				Log.e("优惠券",result);
				if (code == 0) {
					GetCouponBean getCouponBean = new Gson().fromJson(result,GetCouponBean.class);
					unGetCouponList = getCouponBean.getData().getItem1();
					getCouponList = getCouponBean.getData().getItem2();
					// The server sends the coupon labels as one comma-separated string.
					// Arrays.asList returns a fixed-size list.
					couponOutList = Arrays.asList(getCouponBean.getData().getItem().getCoupons().split(","));
					// With nothing to claim or show, the coupon box is left as it was and no
					// adapter is set.
					if(getCouponList.size()==0&&unGetCouponList.size()==0){
						return;
					}
					left.setText(getCouponBean.getData().getItem().getIsReceive());
					get_coupon_box.setVisibility(View.VISIBLE);
					setCouponAdapter(couponOutList);
				}else{
					T.showToast(msg);
				}
			}
		});

	}

	private void setCouponAdapter(List<String> couponOutList) {
		Log.e("couponOutList",""+couponOutList.size());
		LinearLayoutManager layoutmanager = new LinearLayoutManager(getContext());
		layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
		coupon_recview.setLayoutManager(layoutmanager);
		coupon_recview.setAdapter(new CommonAdapter<String>(getContext(),R.layout.prod_coupon_out_item,couponOutList) {
			@Override
			protected void convert(ViewHolder holder, String s, int position) {
				holder.setText(R.id.coupon_content,s);
				holder.setOnClickListener(R.id.coupon_content, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//领取优惠券
						couponDialog = new CouponDialog(getContext(),getCouponList,unGetCouponList);
						couponDialog.show();
					}
				});
			}
		});


	}

	private void getRecipesList(String shopid){
		Request.getInstance().getRecipesList(getContext(), shopid, new CommonCallback() {

			@Override
			public void onError(Exception e) throws IOException, JSONException {
				
			}

			@Override
			public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
				Log.e("菜谱",result);
				if(code==0){
					RecipesBean recipesBean = new Gson().fromJson(result,RecipesBean.class);
					dataBeanList = recipesBean.getData();
					// An empty recipe list hides both the spacer and the recipe box instead of
					// showing an empty strip.
					if(dataBeanList.size()==0){
						blank5.setVisibility(View.GONE);
						recipesBox.setVisibility(View.GONE);
						return;
					}
					initRecipesAdapter(dataBeanList);
				}else{
					T.showToast(msg);
				}
			}
		});

	}
	private List<RecipesBean.DataBean> dataBeanList;


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (orientationUtils != null) {
			// Restores the screen orientation the player may have changed for fullscreen.
			orientationUtils.backToProtVideo();
		}
		// Called for its side effect of leaving window fullscreen. The result is not used.
		if (GSYVideoManager.backFromWindowFull(getContext())) {

		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//如果旋转了就全屏
		super.onConfigurationChanged(newConfig);
		// Rotation is forwarded to the player only while it is playing and not paused. isPause is
		// set in onPause and cleared in onResume.
		if (isPlay && !isPause) {
			if(standardGSYVideoPlayer!=null){
				standardGSYVideoPlayer.onConfigurationChanged(getActivity(), newConfig, orientationUtils, true, true);
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Product");
		MobclickAgent.onResume(getContext());
		isPause = false;
		// Refreshed on every resume so the cart badge reflects changes made on other screens.
		shopCartNum();
		if(shopids!=null)prodIsFollow(shopids);
		// Closes a coupon dialog left open when the user navigated away and came back.
		if(couponDialog!=null)couponDialog.dismiss();
	}


	@Override
	public void onDestroy() {
		if(mRxBus!=null&&!mRxBus.isDisposed()){
			mRxBus.dispose();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(standardGSYVideoPlayer!=null){
			standardGSYVideoPlayer.getCurrentPlayer().onVideoPause();
			isPause = true;
		}
		MobclickAgent.onPageEnd("Product");
		MobclickAgent.onPause(getContext());
		if(thisActivityOn){
			ActivityManager.getScreenManager().popAllActivity();
		}
		if(win!=null){
			win.setWindowAnimations(R.style.BottomSheet);
		}
	}
	private boolean thisActivityOn = false;

	/**
	 * Both badges are shown only when the LOGIN key exists and is true and the stored count is
	 * above zero. In every other case both are hidden, so the two badges stay in sync.
	 */
	private void shopCartNum(){
		if(SPUtils.getInstance().contains("LOGIN")){
			// The default of true only matters if the key vanishes between contains and get.
			Boolean is_login = (boolean) SPUtils.getInstance().get("LOGIN", true);
			Log.e("shopCartNum:", ""+is_login);
			if(is_login){
				int shopcart_num = (int) SPUtils.getInstance().get("shoppingcart_count", 0);
				if(shopcart_num>0){
					prod_cart_num2.setVisibility(View.VISIBLE);
					prod_cart_num2.setText(""+shopcart_num);
					prod_cart_num.setVisibility(View.VISIBLE);
					prod_cart_num.setText(""+shopcart_num);
				}else{
					prod_cart_num2.setVisibility(View.GONE);
					prod_cart_num.setVisibility(View.GONE);
				}
			}else{
				prod_cart_num2.setVisibility(View.GONE);
				prod_cart_num.setVisibility(View.GONE);
			}
		}else{
			prod_cart_num2.setVisibility(View.GONE);
			prod_cart_num.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		super.onDismiss(dialog);
	}

	private TextView brandText;
	private TextView  sRuleText;
	private TextView  placeText;
	private TextView brand;
	private TextView prod_Specifications;
	private TextView placeOfProduction;



	private WebSettings mWebSettings;
	/**
	 * 初始化WebView配置
	 * @param url
	 */
	private void initWebView(String url) {
		mWebSettings = prod_details.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBlockNetworkImage(false);
		//版本>=21，在Android 5.0上WebView默认不允许加载Http与Https混合内容，需要设置WebView以兼容模式加载混合内容
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		prod_details.loadUrl(url);
		//设置Web视图
		prod_details.setWebViewClient(new WebViewClient() {
			// Loads every navigated link inside this WebView, and returning true stops the system
			// from handing it to an external browser.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//重载WebView
				view.loadUrl(url);
				return true;
			}

			///页面加载完成
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			//页面开始加载
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

	}
	/**
	 * The cast truncates toward zero. For example, 3 dp at density 2.75 is 8.25 px, which becomes
	 * 8.
	 */
	private int dp2px(float dip) {

		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

}
