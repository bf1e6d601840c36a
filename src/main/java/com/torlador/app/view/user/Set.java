/*
 * Settings screen for a signed-in user. It shows the stored avatar, phone and nickname, the app
 * version and the cache size, and sends each row tap to another screen or action. onCreate must
 * run initView first, because eventView wires the view fields and initData fills them, and both
 * read what initView found. The profile comes from SPUtils under "nickname", "avatarUrl" and
 * "mobilephone", and is read again when the profile editor, started with request code 5, returns
 * result 52. Logging out clears the stored login and location keys, posts two RxBus events and
 * finishes with result 4.
 */
package com.torlador.app.view.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.loveplusplus.update.UpdateChecker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.utils.Log;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.event.CloseService;
import com.torlador.app.event.HomeLocation;
import com.torlador.app.event.RxBus;
import com.torlador.app.utils.ActivityManager;
import com.torlador.app.utils.CacheUtil;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SwitchView;
import com.torlador.app.view.active.ActiveActivity;
import com.torlador.app.view.order.WebViewActivity;

public class Set extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout about_us;
    private RelativeLayout open_notice;
    private RelativeLayout clear_cache;
    private RelativeLayout check_version;
    private View tongzhi_line;
    private TextView versionNum;
    private RelativeLayout account;
    private TextView nickname;
    private RelativeLayout gotoMESet;
    private TextView tel;
    private Button login_out_btn;
    /**
     * Avatar target, loaded from the stored avatarUrl by both initData and onActivityResult.
     */
    RoundedImageView roundedImageView;
    private ImageView login_close;
    private RelativeLayout address;

    private RelativeLayout accountBox;
    private RelativeLayout editPswBox;
    private RelativeLayout purchaseBox;
    private RelativeLayout redpackBtn;

    /**
     * Mirrors the boolean stored under "openRedPackSwitch": initData reads it on open, and each
     * tap writes it back.
     */
    SwitchView switchBtn;


    /**
     * Shows the text from CacheUtil.getTotalCacheSize; it is read again after the cache is
     * cleared.
     */
    private TextView cacheBox;
    private RelativeLayout privacypolicy;
    private RelativeLayout evaluate;
    private RelativeLayout font_size_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffff"),true);
        ActivityManager.getScreenManager().pushActivity(this);

        // Order matters: initView assigns every view field, and eventView and initData use them,
        // so running either of those first would throw NullPointerException.
        initView();
        eventView();
        initData();
    }

    private void initData() {
        // A missing key yields false, so the switch starts closed. A value stored under this key
        // as anything but a Boolean would make the boolean cast throw ClassCastException.
        Boolean defaultValue=false;
        Log.e("openRedPackSwitch",""+(boolean)SPUtils.getInstance().get("openRedPackSwitch",defaultValue));
        if((boolean)SPUtils.getInstance().get("openRedPackSwitch",defaultValue)){
            switchBtn.setOpened(true);
        }else {
            switchBtn.setOpened(false);
        }
        // An empty string is both the default for a missing key and the "nothing stored" case, so
        // the layout's own avatar, phone and nickname stay as they are.
        String nickenameStr = (String) SPUtils.getInstance().get("nickname", "");
        String avaterUrl = (String) SPUtils.getInstance().get("avatarUrl", "");
        String telStr = (String) SPUtils.getInstance().get("mobilephone", "");
        if (!avaterUrl.equals("")) {
            Picasso.with(Set.this).
                    load( avaterUrl)
                    .into(roundedImageView);
        }

        if (!telStr.equals("")) {
            tel.setText(telStr);
        }
        if (!nickenameStr.equals("")) {
            // The stored nickname follows a fixed label: a stored "Ann" shows as 用户名：Ann.
            nickname.setText("用户名：" + nickenameStr);
        }
    }

    /**
     * Every clickable row reports to the single onClick below, which tells them apart by view id.
     * A view not registered here never reaches onClick.
     */
    private void eventView() {
        login_out_btn.setOnClickListener(this);
        login_close.setOnClickListener(this);
        about_us.setOnClickListener(this);
        clear_cache.setOnClickListener(this);
        open_notice.setOnClickListener(this);
        check_version.setOnClickListener(this);
        redpackBtn.setOnClickListener(this);
        gotoMESet.setOnClickListener(this);
        account.setOnClickListener(this);
        address.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        purchaseBox.setOnClickListener(this);
        editPswBox.setOnClickListener(this);
        accountBox.setOnClickListener(this);
        privacypolicy.setOnClickListener(this);

        evaluate.setOnClickListener(this);
        font_size_view.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor started from the gotoMESet row (request 5) that answers with result 52
        // refreshes the header. Any other request or result, including a cancelled edit, leaves it
        // unchanged. The refresh repeats the profile part of initData, reading the values the
        // editor stored.
        if (requestCode == 5 && resultCode == 52) {

            String nickenameStr = (String) SPUtils.getInstance().get("nickname", "");
            String avaterUrl = (String) SPUtils.getInstance().get("avatarUrl", "");
            String telStr = (String) SPUtils.getInstance().get("mobilephone", "");
            if (!avaterUrl.equals("")) {
                Picasso.with(Set.this).
                        load( avaterUrl)
                        .into(roundedImageView);
            }

            if (!telStr.equals("")) {
                tel.setText(telStr);
            }
            if (!nickenameStr.equals("")) {
                nickname.setText("用户名：" + nickenameStr);
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    private void initView() {

        font_size_view = findViewById(R.id.font_size_view);

        evaluate = findViewById(R.id.evaluate);
        privacypolicy = findViewById(R.id.privacypolicy);

        accountBox = findViewById(R.id.accountBox);
        editPswBox = findViewById(R.id.editPswBox);
        purchaseBox = findViewById(R.id.purchaseBox);
        redpackBtn = findViewById(R.id.redpackBtn);

        switchBtn = findViewById(R.id.switchBtn);

        address = findViewById(R.id.address);

        account = findViewById(R.id.account);
        tel = findViewById(R.id.tel);

        nickname = findViewById(R.id.nickname);

        open_notice = findViewById(R.id.open_notice);
        login_out_btn = findViewById(R.id.login_out_btn);
        roundedImageView = findViewById(R.id.me_header_img);
        login_close = findViewById(R.id.login_close);


        cacheBox = findViewById(R.id.cacheBox);
        versionNum = findViewById(R.id.versionNum);
        // Reads the versionName of this app's own package. On NameNotFoundException the trace is
        // printed and the layout's default text stays.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
            versionNum.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        gotoMESet = findViewById(R.id.gotoMESet);
        about_us = findViewById(R.id.about_us);
        clear_cache = findViewById(R.id.clear_cache);
        check_version = findViewById(R.id.check_version);

        tongzhi_line = findViewById(R.id.tongzhi_line);
        // Any exception while measuring the cache is printed, and the label keeps its layout text.
        try {
            String cacheSize = CacheUtil.getTotalCacheSize(this);
            cacheBox.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends appPkg to a market details URI and opens it. An empty appPkg returns without doing
     * anything. A non-empty marketPkg limits the intent to that one store app; otherwise the
     * system picks any handler. Failures, such as no app that can handle the intent, are caught
     * and printed, so the tap then does nothing visible.
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            // Starts the store screen in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Cases compare against R.id constants. The account and accountBox rows open the same
        // AccountSaveActivity.
        switch (v.getId()) {
            case R.id.about_us:
                startActivity(new Intent(Set.this, AboutUsActivity.class));
                break;
            case R.id.redpackBtn:
                startActivity(new Intent(Set.this, RedSetActivity.class));
                break;
            case R.id.account:
                Intent intent = new Intent();
                intent.setClass(Set.this, AccountSaveActivity.class);
                startActivity(intent);
                break;
            case R.id.accountBox:
                Intent intent1 = new Intent();
                intent1.setClass(Set.this, AccountSaveActivity.class);
                startActivity(intent1);
                break;
            case R.id.purchaseBox:
                Intent intent2 = new Intent();
                // ActiveActivity gets a display title and a page address through the "activeName"
                // and "activeUrl" extras.
                Bundle bd2  = new Bundle();
                bd2.putString("activeName","企业采购");
                bd2.putString("activeUrl", "https://m.shop.example/html/onlypic/yq-gift.html");
                intent2.putExtras(bd2);
                intent2.setClass(Set.this, ActiveActivity.class);
                startActivity(intent2);
                break;
            case R.id.address:
                Intent intent3 = new Intent();
                intent3.putExtra("linkFrom", 0);
                intent3.setClass(Set.this, Address.class);
                startActivity(intent3);
                break;
            case R.id.gotoMESet:
                Intent intent4 = new Intent();
                // Request code 5 pairs with onActivityResult, which refreshes the header only for
                // this request.
                intent4.putExtra("isFirstReg", "no");
                intent4.setClass(Set.this, PerfectInfoActivity.class);
                startActivityForResult(intent4, 5);
                break;
            case R.id.open_notice:
                goToSet();
                break;
            case R.id.check_version:
                UpdateChecker.checkForDialog(Set.this);
                break;
            case R.id.clear_cache:
                // The anonymous subclass overrides getSize as a hook that measures the cache
                // again, updates cacheBox and shows a success toast. When clearAllCache calls it
                // is decided inside CacheUtil.
                new CacheUtil() {
                    @Override
                    public void getSize() {
                        try {
                            String cacheSize = CacheUtil.getTotalCacheSize(Set.this);
                            cacheBox.setText(cacheSize);
                            Toast.makeText(Set.this, "清除成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.clearAllCache(Set.this);

                break;
            case R.id.login_close:
                finish();
                break;
            case R.id.switchBtn:
                // Stores the switch's current opened state under "openRedPackSwitch", so initData
                // restores the same position on the next open.
                if(switchBtn.isOpened()){
                    SPUtils.getInstance().put("openRedPackSwitch",true);
                }else {
                    SPUtils.getInstance().put("openRedPackSwitch",false);
                }
                break;
            case R.id.login_out_btn:
                showNormalDialog();
                break;
            case R.id.privacypolicy:
                // The privacy page address is Constant.M_BASE plus a fixed path, passed to
                // WebViewActivity as the "url" extra.
                String url = Constant.M_BASE + "/html/about/agreement.html";
                Intent intentWeb = new Intent(Set.this, WebViewActivity.class);
                intentWeb.putExtra("url", url);
                startActivity(intentWeb);
                break;
            case R.id.evaluate:
                // Opens this app's own store page, pinned to one particular store client. If that
                // client is missing, the catch in launchAppDetail absorbs the error.
                launchAppDetail(getPackageName(), "com.tencent.android.qqdownloader");
                break;
            case R.id.font_size_view:
                startActivity(new Intent(Set.this, SetFontSizeActivity.class));
                break;
            default:
                break;
        }

    }

    private void goToSet() {
        Intent intent = new Intent(Set.this, MsgNoticeActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for confirmation before logging out. Only the positive button acts; the negative
     * listener is empty, so that button just closes the dialog, as AlertDialog buttons dismiss it
     * by default.
     */
    private void showNormalDialog() {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(Set.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("是否确定退出?");
        normalDialog.setPositiveButton("确定",

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the login flag, token and session data. It then resets the stored
                        // address, coordinates, image path, cart count (to 0) and site id, so a
                        // later login starts from empty values.
                        SPUtils.getInstance().put("LOGIN", false);
                        SPUtils.getInstance().put("token", "");
                        com.belsatec.app.net.MymSession.clearLoginData();
                        SPUtils.getInstance().put("address_name", "");
                        SPUtils.getInstance().put("longitude", "");
                        SPUtils.getInstance().put("latitude", "");
                        SPUtils.getInstance().put("imagePath", "");
                        SPUtils.getInstance().put("shoppingcart_count", 0);
                        SPUtils.getInstance().put("deliverSiteId","");
                        // HomeLocation(false) and CloseService(true) go out on the shared RxBus to
                        // other subscribers. setResult(4) must run before finish for the calling
                        // screen to receive 4.
                        RxBus.Companion.getDefault().post(new HomeLocation(false));
                        Set.this.setResult(4);
                        RxBus.Companion.getDefault().post(new CloseService(true));
                        finish();
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }
}
