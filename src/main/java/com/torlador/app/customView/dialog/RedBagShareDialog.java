/*
 * Shows a full-width share dialog at the bottom of the screen with three tabs: link, banner image
 * and mini program. The visible underline of the selected tab decides what the friend and timeline
 * buttons send through the WeChat Open SDK. Link shares download a thumbnail from imgUrl and image
 * shares fetch the banner with Picasso, each on its own thread; mini-program shares run on the
 * calling thread with a bundled drawable. The klView button fetches a share code through Retrofit
 * and RxJava and copies it to the clipboard, or opens Login when the user is not logged in. Saving
 * either hands bannerUrl to SaveImgToLocal or, through saveImg, downloads the image, writes a
 * JPEG, registers it with the media store and reports through mHandler.
 */
package com.torlador.app.customView.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loveplusplus.update.AppUtils;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlador.app.BaseApplication;
import com.torlador.app.R;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.ShareCodeService;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.SaveImgToLocal;
import com.torlador.app.utils.T;
import com.torlador.app.utils.Tt;
import com.torlador.app.view.login.Login;
import com.torlador.app.view.user.CreateBannerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The context passed in must be an Activity, because several paths cast it to Activity for
 * runOnUiThread, startActivityForResult and permission requests.
 */
public class RedBagShareDialog extends Dialog {

    private LinearLayout link, banner, program, friend, pyq, save, klView;
    private ImageView login_close, bannerView;
    private TextView linkText, bannerText, programText;
    /**
     * The underlines double as the selected-tab state: the friend and pyq handlers read their
     * visibility instead of keeping a separate field.
     */
    private View linkline, bannerline, programline;

    private Context context;
    private String h5Url;
    private String xUrl;
    private String bannerUrl;
    private String desc, title, kl,pid;
    private String imgUrl;
    /**
     * Message codes for mHandler; only SAVE_SUCCESS leads to visible feedback.
     */
    private static final int SAVE_SUCCESS = 0;
    private static final int SAVE_FAILURE = 1;
    private static final int SAVE_BEGIN = 2;

    /**
     * pid must parse as an integer for the klView flow. The window is widened to MATCH_PARENT,
     * anchored to the bottom and stripped of decor padding, so the dialog spans the screen edge to
     * edge.
     */
    public RedBagShareDialog(@NonNull Context context, String h5Url, String xUrl, String bannerUrl, String imgUrl, String desc, String title, String kl,String pid) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
        this.h5Url = h5Url;
        this.xUrl = xUrl;
        this.bannerUrl = bannerUrl;
        this.imgUrl = imgUrl;
        this.desc = desc;
        this.title = title;
        this.kl = kl;
        this.pid = pid;
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
    }

    /**
     * Runs on a new thread because URL.openStream does network I/O, which Android forbids on the
     * main thread. isFreind true sends to a chat session and false to the timeline. Any failure,
     * such as a bad imgUrl, a network error or an undecodable image, lands in the catch and shows
     * a failure message on the UI thread.
     */
    private void linkShare(boolean isFreind) {
        new Thread((new Runnable() {
            @Override
            public void run() {
                try {
                        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
//注册AppID
                        api.registerApp("YOUR_WX_APP_ID");
                        // Returns without sending anything; the message is posted with
                        // runOnUiThread because this worker thread cannot touch the UI.
                        if (!api.isWXAppInstalled()) {

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Tt.INSTANCE.say("请安装最新版微信");
                                }
                            });
                            return;

                        }
                        WXWebpageObject contentObj = new WXWebpageObject();
                        contentObj.webpageUrl = h5Url;
                        WXMediaMessage msg = new WXMediaMessage(contentObj);
                        msg.title = title;
                        msg.description = desc;

                        // imgUrl must be an absolute URL; a malformed or unreachable one throws
                        // here and reaches the outer catch.
                        URL url = new URL(imgUrl);
                        InputStream in = url.openStream();
                        Bitmap bitmap;
                        try {
                            // decodeStream returns null for data that is not an image, and the
                            // scaling below then throws into the outer catch.
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        // Scales to a 150x150 thumbnail, then recycles the downloaded full-size
                        // bitmap when it is a separate copy that is no longer needed.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                        if (thumbBmp != bitmap) {
                            bitmap.recycle();
                        }
                        byte[] bytes = CreateBannerActivity.bmpToByteArray(thumbBmp, true);
                        msg.thumbData = bytes;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the tag that identifies this
                        // request.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        if (isFreind) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        } else {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        api.sendReq(req);

                } catch (Exception e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Tt.INSTANCE.say("分享失败");
                        }
                    });
                }
            }
        })).start();
    }


    /**
     * Prefixes the type to the current milliseconds, e.g. type "img" at 12345 ms gives "img12345";
     * a null type yields just "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or findViewById finds nothing. initBind must
        // come after initView, because it attaches listeners to the fields initView fills.
        setContentView(R.layout.prod_red_bag_share_dialog);
        initView();
        initBind();
    }

    /**
     * Resets every tab to gray, hides all three underlines and shows every action button. Each tab
     * click calls this first, then applies its own highlight and hides the buttons that don't
     * apply to it.
     */
    private void initUi() {
        linkText.setTextColor(Color.parseColor("#333333"));
        bannerText.setTextColor(Color.parseColor("#333333"));
        programText.setTextColor(Color.parseColor("#333333"));
        linkline.setVisibility(View.GONE);
        programline.setVisibility(View.GONE);
        bannerline.setVisibility(View.GONE);
        friend.setVisibility(View.VISIBLE);
        pyq.setVisibility(View.VISIBLE);
        save.setVisibility(View.VISIBLE);
        klView.setVisibility(View.VISIBLE);
    }

    private void initBind() {
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses the content by checking the link underline, then the banner underline;
                // whenever neither is visible, the mini program is shared.
                if (linkline.getVisibility() == View.VISIBLE) {
                    linkShare(true);
                } else if (bannerline.getVisibility() == View.VISIBLE) {
                    try {
                        // imgShare declares IOException, but its work runs on its own thread,
                        // which reports failures itself.
                        imgShare(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    programShare();
                }
            }
        });
        klView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored LOGIN flag gates the request. Integer.valueOf throws
                // NumberFormatException when pid is null or not numeric.
                if ((boolean) SPUtils.getInstance().get("LOGIN", false)){
                    ShareCodeService.ID idp = new ShareCodeService.ID();
                    idp.setProductid(Integer.valueOf(pid));
                    // The request runs on the IO scheduler and its result is observed on the main
                    // thread, so the dismiss, clipboard and toast calls in both callbacks run on
                    // the UI thread.
                    RetrofitProvider.getInstance().create(ShareCodeService.class)
                            .getShareCode(idp, (String) SPUtils.getInstance().get("deliverSiteId", ""),
                                    (String) SPUtils.getInstance().get("token", ""),
                                    AppUtils.getVersionName(context), "0")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<ShareCodeService.GetShareCodeRes>() {
                                @Override
                                public void call(ShareCodeService.GetShareCodeRes getShareCodeRes) {
                                    dismiss();
                                    final String code = getShareCodeRes.getData().getShareCode();
                                    // A null or empty code counts as a failure and copies nothing.
                                    if (code != null && !code.equals("")) {
                                        ClipboardManager clip =  (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);; // 剪贴板管理工具类
                                        // 创建新的剪贴数据
                                        ClipData clipData = ClipData.newPlainText(""+(int) SPUtils.getInstance().get("memberid",0),code);
                                        clip.setPrimaryClip(clipData); // 设置剪贴数据
                                        T.showToast("复制成功, 快去粘贴给其他小伙伴吧～");
                                        dismiss();
                                    } else {
                                        T.showToast("复制口令失败");
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                    T.showToast("复制口令失败");
                                }
                            });
                }else {
                    Intent intent = new Intent();
                    intent.setClass(context, Login.class);
                    ((Activity) context).startActivityForResult(intent, 17);
                }
            }
        });
        // Handles only the link and banner tabs; the program tab hides this button, so the mini
        // program is never sent to the timeline.
        pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (linkline.getVisibility() == View.VISIBLE) {
                    linkShare(false);
                } else if (bannerline.getVisibility() == View.VISIBLE) {
                    try {
                        imgShare(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContacts();
            }
        });
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link tab keeps klView but hides save, since there is no image to store.
                initUi();
                linkText.setTextColor(Color.parseColor("#008FD7"));
                linkline.setVisibility(View.VISIBLE);
                save.setVisibility(View.GONE);
                klView.setVisibility(View.VISIBLE);
            }
        });
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banner tab hides klView; save stays visible from initUi.
                initUi();
                bannerText.setTextColor(Color.parseColor("#008FD7"));
                bannerline.setVisibility(View.VISIBLE);
                klView.setVisibility(View.GONE);
            }
        });
        program.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The program tab leaves only the friend button, because programShare always
                // targets a chat session.
                initUi();
                programText.setTextColor(Color.parseColor("#008FD7"));
                programline.setVisibility(View.VISIBLE);
                pyq.setVisibility(View.GONE);
                save.setVisibility(View.GONE);
                klView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the calling thread, since the thumbnail comes from a bundled drawable and needs no
     * network. xUrl is URL-decoded before use, e.g. "pages%2Fhome" becomes "pages/home".
     */
    private void programShare() {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        miniProgram.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
        miniProgram.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniProgram.path = URLDecoder.decode(xUrl);            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = title;      // 小程序消息title
        msg.description = desc; // 小程序消息desc
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.idea_icon_pic);
        // The thumbnail is scaled to 200x200, then the decoded source bitmap is recycled because
        // only the scaled copy is sent.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
        bitmap.recycle();
        byte[] bytes = CreateBannerActivity.bmpToByteArray(thumbBmp, true);
        msg.thumbData = bytes;     // 小程序消息封面图片
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        api.sendReq(req);
    }


    /**
     * Writes the bitmap as a quality-100 JPEG into the myQrcode folder of external storage, named
     * by the current milliseconds, e.g. "12345.jpg". Write errors are only printed; the
     * media-store step alone decides whether SAVE_SUCCESS or SAVE_FAILURE is posted.
     */
    private void saveImageToPhotos(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "myQrcode");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);

            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            savePhotoToMedia(context, file, fileName);
            mHandler.obtainMessage(SAVE_SUCCESS).sendToTarget();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mHandler.obtainMessage(SAVE_FAILURE).sendToTarget();
        }
    }


    /**
     * 保存到本地
     *
     * @param context  上下文
     * @param file     图片路径
     * @param fileName 保存为图片的命名
     */
    public static void savePhotoToMedia(Context context, File file, String fileName) throws FileNotFoundException {
        // insertImage copies the file into the system image collection and returns the new content
        // URI as a string.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        // insertImage answers null when the media store keeps nothing.
        if (url == null) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        // Resolves the content URI back to a file path through the DATA column, then asks the
        // media scanner to index that file.
        File localFile = new File(getRealPathFromURI(Uri.parse(url), context));
        updatePhotoMedia(localFile, context);
    }

    /**
     * 检查权限
     */
    public void showContacts() {
        // Without WRITE_EXTERNAL_STORAGE, this only requests it with request code 1; the save runs
        // only on the branch where permission is already granted.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }else{
            // Passes the application context rather than the dialog's context.
            new SaveImgToLocal(BaseApplication.Companion.getContext(), bannerUrl).save();
        }
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the file URI, so the gallery picks up the new
     * image.
     */
    private static void updatePhotoMedia(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }


    /**
     * Created without an explicit Looper, so it binds to the thread that builds the dialog, and
     * messages posted from save threads are handled there. SAVE_FAILURE and SAVE_BEGIN are
     * accepted but do nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case SAVE_SUCCESS:
                    Toast.makeText(context, "图片保存成功,请前往相册查看", Toast.LENGTH_SHORT).show();
                    break;
                case SAVE_FAILURE:
                    break;
                case SAVE_BEGIN:
                    break;
            }
        }
    };
    /**
     * Projects only the DATA column and reads it from the first row of the query result; the
     * cursor is closed before returning.
     */
    private static String getRealPathFromURI(Uri contentUri, Context context) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        res = cursor.getString(column_index);
        cursor.close();
        return res;
    }
    /**
     * Uses a worker thread because returnBitMap does blocking network I/O; saveImageToPhotos then
     * runs on that same thread.
     */
    private void saveImg() {
        Thread saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.obtainMessage(SAVE_BEGIN).sendToTarget();
                Bitmap savedImage = returnBitMap(bannerUrl);
                saveImageToPhotos(context, savedImage);
            }
        });
        saveThread.start();
    }

    /**
     * Returns null on a malformed URL or an I/O error, and decodeStream also gives null for data
     * that is not an image.
     */
    public static final Bitmap returnBitMap(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url)
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            return BitmapFactory.decodeStream(conn.getInputStream());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Picasso's get() loads synchronously, so it must stay off the main thread, which is why this
     * runs on its own thread. The full bitmap goes into the image object, and a 100x100 scaled
     * copy becomes the thumbnail. Failures show the same message as linkShare.
     */
    private void imgShare(final boolean isFriend) throws IOException {
        new Thread((new Runnable() {
            @Override
            public void run() {
                try {
                    IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
//注册AppID
                    api.registerApp("YOUR_WX_APP_ID");
                    if (!api.isWXAppInstalled()) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Tt.INSTANCE.say("请安装最新版微信");
                            }
                        });
                        return;

                    }
                    Bitmap bmp = Picasso.with(context).load(bannerUrl).get();
                    WXImageObject imageObject = new WXImageObject(bmp);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObject;
                    byte[] bytes = CreateBannerActivity.bmpToByteArray(Bitmap.createScaledBitmap(bmp, 100, 100, true), true);
                    msg.thumbData = bytes;
                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Gives a tag such as "img12345" by way of buildTransaction.
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = isFriend ? SendMessageToWX.Req.WXSceneSession :
                            SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req);

                } catch (Exception e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Tt.INSTANCE.say("分享失败");
                        }
                    });
                }
            }
        })).start();

    }

    /**
     * Looks up every view from the inflated layout, then starts an asynchronous Picasso load of
     * bannerUrl into the preview, so the banner appears once the download finishes.
     */
    private void initView() {
        klView = findViewById(R.id.klView);
        login_close = findViewById(R.id.login_close);
        bannerView = findViewById(R.id.bannerView);
        link = findViewById(R.id.link);
        linkText = findViewById(R.id.linkText);
        linkline = findViewById(R.id.linkline);
        banner = findViewById(R.id.banner);
        bannerText = findViewById(R.id.bannerText);
        bannerline = findViewById(R.id.bannerline);
        program = findViewById(R.id.program);
        programText = findViewById(R.id.programText);
        programline = findViewById(R.id.programline);
        friend = findViewById(R.id.friend);
        pyq = findViewById(R.id.pyq);
        save = findViewById(R.id.save);
        Picasso.with(context).load(bannerUrl).into(bannerView);
    }
}
