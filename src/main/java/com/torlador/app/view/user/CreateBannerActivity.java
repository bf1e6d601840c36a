/*
 * Shows share posters grouped by theme, lets the user save the current one or share it to WeChat,
 * and copies its text to the clipboard. The loadBanner response fills the per-theme lists, builds
 * the theme tab list and calls initData for the first theme. initData fills the carousel (or a
 * single ImageView) and sets the current item. Tab clicks and page turns then update the fields
 * thisUrl, thisId, thisWord and bannerUrl, which the save and share buttons read. A share first
 * reports thisId to the server and only opens WeChat when that call returns code 0.
 */
package com.torlador.app.view.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlador.app.BaseApplication;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SaveImgToLocal;
import com.torlador.app.utils.T;
import com.torlador.app.utils.Tt;
import com.torlador.app.view.user.bean.SelectTextBean;
import com.torlador.app.view.user.bean.ShareBanner;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBannerActivity extends AppCompatActivity {

    /**
     * wxpyqBtn shares to the WeChat timeline (record(1)); wxhyBtn shares to a WeChat chat
     * (record(0)).
     */
    private LinearLayout wxpyqBtn, wxhyBtn;
    private XBanner xbanner;
    private RecyclerView ThemeRecyView;
    private CommonAdapter commonAdapter;
    private RelativeLayout inviteTitle;
    private ImageView inviteClose;
    Bitmap bitmap;

    /**
     * Scratch list, replaced with a new list for each theme while parsing, so every theme keeps
     * its own list inside bannerList.
     */
    private List<ShareBanner> imgs = new ArrayList<>();
    /**
     * One list of posters per theme, indexed the same way as themes and themePosition.
     */
    private List<List<ShareBanner>> bannerList = new ArrayList<>();
    /**
     * Image URLs of the selected theme, the carousel's data source; refilled by initData and read
     * by the page adapter at draw time.
     */
    private List<String> banners = new ArrayList<>();
    private List<SelectTextBean> themes = new ArrayList<>();

    /**
     * 屏幕分辨率
     */
    private double screenWidth, screenHeight;
    /**
     * 上半部分高度
     */
    private double imageViewHeight;
    /**
     * 实际图片分辨率
     */
    private int imgHeigh = 2208, imgWidth = 1242;
    /**
     * 图片宽高比例
     */
    private double k = 0.5625, sK;

    /**
     * thisUrl is the image sent to WeChat, thisWord the text copied to the clipboard, and
     * bannerUrl the image the save button stores.
     */
    private String thisUrl, thisWord, bannerUrl;
    /**
     * Id of the current poster, sent to the server when a share is recorded.
     */
    private int thisId;

    private LinearLayout saveBtn;
    private ImageView imgView;

    /**
     * Index of the selected theme; the page listener uses it to find the poster behind a carousel
     * page.
     */
    private int themePosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_banner);


        // The response handler binds the theme list and the carousel, so initView must already
        // have set those view fields by the time it runs.
        loadBanner();
        initView();
        initBind();
    }

    private void initAdapter() {

        // Draws the horizontal theme tabs: the selected tab is darker and one point larger (13 vs
        // 12).
        commonAdapter = new CommonAdapter<SelectTextBean>(this, R.layout.titile_item, themes) {

            @Override
            protected void convert(ViewHolder holder, SelectTextBean item, int position) {
                holder.setText(R.id.text, item.getText());
                TextView textView = holder.getView(R.id.text);
                if (item.isSelected()) {
                    holder.setTextColor(R.id.text, Color.parseColor("#007ab8"));
                    textView.setTextSize(13);
                } else {
                    holder.setTextColor(R.id.text, Color.parseColor("#008FD7"));
                    textView.setTextSize(12);
                }

            }
        };
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int pos) {
                // Clears every flag before setting the clicked one, so exactly one tab shows as
                // selected; themePosition must change before initData so later page turns read the
                // new theme.
                themePosition = pos;
                for (int i = 0; i < themes.size(); i++) {
                    themes.get(i).setSelected(false);
                }
                themes.get(pos).setSelected(true);
                commonAdapter.notifyDataSetChanged();
                initData(pos);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int pos) {
                return false;
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ThemeRecyView.setLayoutManager(layoutManager);
        ThemeRecyView.setAdapter(commonAdapter);
    }

    private void loadBanner() {
        Request.getInstance().getShareBanner(this, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String msg) throws JSONException, IOException {

                Log.e("获取分享海报", result);

                JSONObject resultObject = new JSONObject(result);

                // "data" is an array of arrays: each inner array is one theme, and each of its
                // objects is one poster.
                JSONArray content = resultObject.getJSONArray("data");
                for (int i = 0; i < content.length(); i++) {

                    imgs = new ArrayList<>();
                    JSONArray obg = content.getJSONArray(i);
                    SelectTextBean selectTextBean = new SelectTextBean();
                    for (int j = 0; j < obg.length(); j++) {

                        JSONObject temp = obg.getJSONObject(j);
                        ShareBanner img = new ShareBanner();
                        img.setDefault(temp.getBoolean("IsDefault"));
                        img.setId(temp.getInt("Id"));
                        img.setTheme(temp.getString("Theme"));
                        img.setWords(temp.getString("Words"));
                        img.setUrl(temp.getString("Url"));

                        imgs.add(img);
                    }
                    // The tab label comes from the Theme field of the theme's first poster.
                    selectTextBean.setText(imgs.get(0).getTheme());
                    bannerList.add(imgs);
                    themes.add(selectTextBean);

                }
                // Selects the first theme by default, then builds the tabs and the carousel for
                // it.
                themes.get(0).setSelected(true);
                initAdapter();
                initData(0);

            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    private void initView() {
        saveBtn = findViewById(R.id.saveBtn);
        imgView = findViewById(R.id.imgView);
        ThemeRecyView = findViewById(R.id.ThemeRecyView);
        inviteTitle = findViewById(R.id.invite_title);
        inviteClose = findViewById(R.id.invite_close);
        xbanner = findViewById(R.id.xbanner);
        wxpyqBtn = findViewById(R.id.wxpyqBtn);
        wxhyBtn = findViewById(R.id.wxhyBtn);

    }

    /**
     * postion indexes bannerList and themes; the theme must hold at least one poster, because
     * get(0) is read first.
     */
    private void initData(int postion) {

        // The first item marked default in the theme supplies the url, id and text that are
        // shared; without one, the first item (shown first) supplies them.
        thisUrl = bannerList.get(postion).get(0).getUrl();
        thisId = bannerList.get(postion).get(0).getId();
        thisWord = bannerList.get(postion).get(0).getWords();
        for (int i = 0; i < bannerList.get(postion).size(); i++) {
            if (bannerList.get(postion).get(i).isDefault() || bannerList.get(postion).size() == 0) {
                thisUrl = bannerList.get(postion).get(i).getUrl();
                thisId = bannerList.get(postion).get(i).getId();
                thisWord = bannerList.get(postion).get(i).getWords();
                break;
            }
        }
        if(banners.size() > 0){
            banners.clear();
        }
        for (int i = 0; i < bannerList.get(postion).size(); i++) {
            banners.add(bannerList.get(postion).get(i).getUrl());
        }
        // The first image shows first (alone in the plain ImageView, or as the carousel's first
        // page); the page listener follows later turns.
        bannerUrl = banners.isEmpty() ? null : banners.get(0);
        // With one image, the carousel is hidden and the image is loaded straight into imgView;
        // the return skips carousel setup.
        if (banners.size() == 1) {
            xbanner.setVisibility(View.GONE);
            imgView.setVisibility(View.VISIBLE);
            Picasso.with(this).load(banners.get(0)).into(imgView);
            return;
        } else if (banners.size() == 2) {
            xbanner.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.GONE);

            // With two images, the first is appended again to both banners and bannerList, giving
            // three pages, so page index i still maps to the same poster in both lists. The copy
            // stays in bannerList, so selecting this theme again later finds three entries and
            // takes the else branch.
            banners.add(banners.get(0));
            bannerList.get(postion).add(bannerList.get(postion).get(0));

        } else {
            xbanner.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.GONE);
        }
        xbanner.setPageTransformer(Transformer.Default); //设置XBanner页面切换的动画效果
        xbanner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Reads the banners field, not the model argument, so the page at position shows
                // banners.get(position).
                Picasso.with(CreateBannerActivity.this).load(banners.get(position)).into((ImageView) view);
            }
        });
        xbanner.setData(banners, null);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Auto-scrolling runs only while the screen is visible: it starts in onResume and stops in
        // onStop.
        xbanner.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        xbanner.stopAutoPlay();
    }

    private void initBind() {

        inviteClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever bannerUrl currently holds, which is the first image of the theme
                // or the last page selected.
                SaveImgToLocal localSaver = new SaveImgToLocal(BaseApplication.Companion.getContext(), bannerUrl);
                localSaver.save();
            }
        });
        xbanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Uses themePosition and the page index together; this depends on bannerList for
                // the theme having the same length and order as banners.
                thisUrl = bannerList.get(themePosition).get(position).getUrl();
                thisId = bannerList.get(themePosition).get(position).getId();
                thisWord = bannerList.get(themePosition).get(position).getWords();
                bannerUrl = banners.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        wxpyqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // record(1) targets the timeline and record(0) a chat; see the scene choice in
                // share.
                record(1);
            }
        });
        wxhyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record(0);
            }
        });
    }


    private void record(int type) {
        // The share count is recorded on the server first; share runs only if the reply has code
        // 0, and errors are dropped without a message.
        Request.getInstance().recordShareTimes(CreateBannerActivity.this, String.valueOf(thisId), new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
                Log.e("记录分享次数", result);
                if (code == 0) {
                    share(type);

                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    private String buildTransaction(final String type) {
        // Builds a request tag from the prefix and the current millisecond time, e.g. "img" at
        // 12345 ms gives "img12345"; with a null prefix it is just the time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes bmp as PNG bytes. When needRecycle is true, the bitmap is recycled after compress
     * has written it out, so the caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private void share(int type) {

        // Copies the poster's text to the clipboard only when it is not empty, and tells the user
        // to paste it.
        if(!thisWord.equals("")){
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText(null, thisWord);
            cmb.setPrimaryClip(mClipData);
            T.showToast("复制成功, 快去粘贴给其他小伙伴吧～");
        }

        // Runs on a worker thread because Picasso's get() loads the image synchronously, and that
        // is not allowed on the main thread; every toast is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IWXAPI api = WXAPIFactory.createWXAPI(CreateBannerActivity.this, "YOUR_WECHAT_APP_ID", false);
                    api.registerApp("YOUR_WECHAT_APP_ID");

                    // Without WeChat installed, nothing is downloaded or sent.
                    if (!api.isWXAppInstalled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tt.INSTANCE.say("请安装最新版微信");
                            }
                        });
                        return;
                    }

                    // Downloads the current poster (thisUrl), not necessarily bannerUrl, as the
                    // full image of the message.
                    Bitmap bitmap = Picasso.with(CreateBannerActivity.this).load(thisUrl).get();
                    WXImageObject imgObj = new WXImageObject(bitmap);

                    // 设置缩略图
                    WXMediaMessage msgs = new WXMediaMessage();
                    msgs.mediaObject = imgObj;
                    // The thumbnail is a 100x100 scaled copy; only that copy is recycled, while
                    // the full bitmap stays with imgObj.
                    msgs.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bitmap, 100, 100, true), true);
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msgs;
                    // type 0 sends to a chat session; any other value posts to the timeline.
                    req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Tt.INSTANCE.say("分享失败，请稍后重试");
                        }
                    });
                }
            }
        }).start();
    }
}
