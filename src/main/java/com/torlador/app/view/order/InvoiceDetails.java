/*
 * Shows an order's invoice images in a carousel and offers three actions: open them full screen,
 * save them all to the device gallery, or have them emailed. initData reads the "orderid" and
 * "invoiceurls" extras. The email button opens MyDialog. A SendEmail event on RxBus with send set
 * then posts the address and order id through Request, and a response code of 0 closes the dialog.
 * Saving starts one background thread per URL. Each thread downloads a bitmap, writes it as a JPEG
 * to external storage, inserts it into MediaStore and reports back through mHandler on the main
 * thread.
 */
package com.torlador.app.view.order;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.torlador.app.R;
import com.torlador.app.event.RxBus;
import com.torlador.app.event.SendEmail;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.MyDialog;
import com.torlador.app.view.product.ViewPagerActivity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class InvoiceDetails extends RxAppCompatActivity {

    private ImageView invoice_details_close;
    Banner invoiceImgBox;
    /**
     * invoiceurls starts empty but is replaced by the extras list in initData. The list imgs is
     * never filled.
     */
    List<String> imgs = new ArrayList<>();
    List<String> invoiceurls = new ArrayList<>();
    MyDialog mDialog;
    Loading_view loading;//加载进度框
    String invoiceUrl;
    Button save_invoice;
    Button send_email_btn;
    String orderid;


    /**
     * These are the message codes that the save threads post to mHandler.
     */
    private static final int SAVE_SUCCESS = 0;
    //保存图片失败
    private static final int SAVE_FAILURE = 1;
    private static final int SAVE_BEGIN = 2;



    private ImageView invoice_details_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_details);

        // initView must come first, because initBind uses the buttons and sendEmail uses the
        // loading dialog it creates.
        initView();
        initBind();
        initData();
        sendEmail();


    }

    private void initData() {
        Bundle extras=getIntent().getExtras();
        orderid = extras.getString("orderid");
        // getStringArrayList returns an ArrayList, which is why the cast in the click handler
        // below holds.
        invoiceurls = extras.getStringArrayList("invoiceurls");
        Log.e("invoiceurls",invoiceurls.size()+"");
        //图片轮播
        invoiceImgBox.setImages(invoiceurls).setImageLoader(new GlideImageLoader()).start();
        invoiceImgBox.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(InvoiceDetails.this,ViewPagerActivity.class);
                intent.putStringArrayListExtra("urls",(ArrayList<String>)invoiceurls);
                intent.putExtra("position",position);
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(InvoiceDetails.this);
                // The options bundle asks for a scene transition into the full-screen pager, which
                // opens at the tapped position.
                startActivity(intent,compat.toBundle());
            }
        });
    }

    private void sendEmail() {

        // bindUntilEvent ends the subscription when the activity is destroyed, so events stop
        // reaching this screen after it closes.
        RxBus.Companion.getDefault().toObservable(SendEmail.class)
                .compose(this.<SendEmail>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        SendEmail sendEmail = (SendEmail) o;
                        // Events with send false are ignored.
                        if(sendEmail.isSend()){
                            //发送邮件
                            //进入加载中
                            loading.show();
                            String email = sendEmail.getEmail();
                            Request.getInstance().sendEmail(InvoiceDetails.this,orderid, email, new CommonCallback() {
                                @Override
                                public void onError(Exception e) throws IOException, JSONException {
                                    loading.dismiss();
                                }

                                @Override
                                public void onSuccess(String response, int id, String result) throws JSONException, IOException {
                                    loading.dismiss();
                                    Log.e("发送邮件response",response);
                                    // Every reply is shown as a toast. Only code 0 closes the
                                    // email dialog, so after a failure or onError the dialog stays
                                    // open for another try.
                                    int code = new JSONObject(response).getInt("code");
                                    String message = new JSONObject(response).getString("msg");
                                    Toast.makeText(InvoiceDetails.this,message,Toast.LENGTH_SHORT).show();
                                    if(code==0){
                                        // mDialog is the dialog created by the most recent click
                                        // on the email button.
                                        mDialog.dismiss();
                                    }

                                }
                            });
                        }

                    }
                });
    }

    private void initBind() {
        invoice_details_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        send_email_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出邮件form表单
                mDialog = new MyDialog(InvoiceDetails.this, R.style.MyDialog);
                mDialog.show();
                mDialog.setCancelable(true);

            }
        });



        save_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存到本地

                for(int i=0;i<invoiceurls.size();i++){
                    // finalI is a copy of i, because the anonymous Runnable can capture only
                    // effectively final locals.
                    final int finalI = i;
                    // One thread runs for each image, and all of them run at once. With three
                    // URLs, three downloads run in parallel, and up to three success toasts can
                    // appear in any order.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.obtainMessage(SAVE_BEGIN).sendToTarget();
                            // returnBitMap returns null when the download or decoding fails.
                            // saveImageToPhotos turns that into SAVE_FAILURE.
                            Bitmap bitmap=returnBitMap(invoiceurls.get(finalI));
                            saveImageToPhotos(InvoiceDetails.this, bitmap);

                        }
                    }).start();

                }


                }



        });

    }


    private void saveImageToPhotos(Context context, Bitmap bmp){

        // 下载失败时没有图片可保存
        if (bmp == null) {
            mHandler.obtainMessage(SAVE_FAILURE).sendToTarget();
            return;
        }
        // The target folder sits directly under the external storage root. mkdir creates only that
        // one level.
        File appDir = new File(Environment.getExternalStorageDirectory(), "myQrcode");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file name is the current time in milliseconds plus ".jpg", for example
        // 1500000000000.jpg.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality. Write errors below are only printed, and
            // the media insert still runs.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 其次把文件插入到系统图库
        try {
            // Only a FileNotFoundException from the insert, which a null answer also gives, leads
            // to SAVE_FAILURE. Any other exception escapes the thread.
            savePhotoToMedia(context, file, fileName);
            mHandler.obtainMessage(SAVE_SUCCESS).sendToTarget();

        }catch (FileNotFoundException e){
            e.printStackTrace();
            mHandler.obtainMessage(SAVE_FAILURE).sendToTarget();
        }



    }

    /**
     * insertImage copies the written file into the media store with fileName as its title and
     * returns the content URI as a string.
     */
    public static void savePhotoToMedia(Context context, File target, String fileName) throws FileNotFoundException {
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(),target.getAbsolutePath(), fileName, null);
        // insertImage answers null when the media store keeps nothing.
        if (url == null) {
            throw new FileNotFoundException(target.getAbsolutePath());
        }
        // The content URI is resolved to a file path so the scanner broadcast can use a file URI.
        updatePhotoMedia(new File(getRealPathFromURI(Uri.parse(url), context)), context);
    }

    private static void updatePhotoMedia(File target, Context context) {
        Intent intent = new Intent();
        // This broadcast asks the media scanner to index the given file so gallery apps list it.
        intent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri uri = Uri.fromFile(target);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * The query asks only for the DATA column, which holds the file path, and the value is read
     * from the first row.
     */
    private static String getRealPathFromURI(Uri contentURI,Context context) {
        String result = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor =context.getContentResolver().query(contentURI, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        cursor.moveToFirst();
        result = cursor.getString(column_index);
        cursor.close();
        return result;
    }


    /**
     * Errors from a malformed URL or I/O are printed and give null. decodeStream also gives null
     * when the data is not an image.
     */
    public static final Bitmap returnBitMap(String url){
        URL myFileUrl = null;
        Bitmap bitmap= null;
        try {
            myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream input = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * The Handler is created as the activity is constructed on the main thread, so handleMessage
     * runs there and may show a Toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only SAVE_SUCCESS shows anything. SAVE_BEGIN and SAVE_FAILURE arrive without a
            // visible effect.
            if (msg.what == SAVE_SUCCESS) {
                Toast.makeText(InvoiceDetails.this, "图片保存成功,请前往相册查看", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Each path string is set as a URI on the view. createImageView supplies Fresco's
     * SimpleDraweeView, which loads the image from that URI.
     */
    class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage (Context context, Object path, ImageView imageView){
            imageView.setImageURI(Uri.parse((String) path));
        }

        @Override
        public ImageView createImageView(Context context){
            return new SimpleDraweeView(context);
        }
    }











    private void initView() {
        invoiceImgBox = (Banner) findViewById(R.id.invoiceImgBox);
        loading = new Loading_view(this, R.style.CustomDialog);
        save_invoice = (Button) findViewById(R.id.save_invoice);
        send_email_btn = (Button) findViewById(R.id.send_email_btn);

        invoice_details_close = (ImageView) findViewById(R.id.invoice_details_close);
    }
}
