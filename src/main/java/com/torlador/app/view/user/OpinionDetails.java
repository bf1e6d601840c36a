/*
 * Shows one feedback thread as a chat screen and lets the user reply with text or with pictures
 * from a picker. loadData fetches one page of thread items by offset through Request, merges it
 * with the items already held and rebuilds DialogOuterAdapter. That adapter nests a
 * DialogInnerAdapter per item, which lays out each reply with the left, right or picture row
 * layout. Pulling the PtrClassicFrameLayout fetches the next offset until start plus limit reaches
 * the total. Both text boxes write the shared sendContent, which decides whether the plus buttons
 * toggle the input panel or call sendMsg; a successful send clears the lists and reloads from
 * offset 0.
 */
package com.torlador.app.view.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.T;
import com.torlador.app.view.user.bean.OpinionDetailsItem;
import com.torlador.app.view.user.bean.OpinionDetailsItemDialog;
import com.torlador.app.view.user.bean.OpinionDetailsModel;
import com.torlador.app.view.user.bean.OpinionJson;
import com.torlador.app.view.user.getPhoto.PicassoImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Holds the view references, paging state, pending text and picked pictures that loadData, sendMsg
 * and the listeners set in initBind share.
 */
public class OpinionDetails extends AppCompatActivity {
    LinearLayout eid_box, eid_box2, opinion_plus, opinion_plus2, img_bottom, img_top2;
    /**
     * Text of whichever input box changed last, kept untrimmed, and empty whenever that box holds
     * only whitespace. Both plus buttons read it to choose between toggling the panel and sending,
     * and sendMsg uses it as the message body.
     */
    String sendContent = "";
    ImageView opinion_plus_icon, opinion_plus_icon2, opinion_close, sendPicBtn;
    PtrClassicFrameLayout dialog_box;
    EditText edit_box, edit_box2;
    RecyclerView oRecyclerView;
    TextView refresh_btn;
    DialogOuterAdapter dialogOuterAdapter;
    /**
     * opinionDetailsItemList is the list bound to the adapter after each load;
     * opinionDetailsItemList2 holds the items already loaded so the next page can be merged with
     * them. After a successful load both names point to the same list object, and refresh or send
     * replaces both with empty lists so the reload starts fresh.
     */
    List<OpinionDetailsItem> opinionDetailsItemList = new ArrayList<>(), opinionDetailsItemList2 = new ArrayList<>();
    OpinionDetailsModel opinionDetailsModel = new OpinionDetailsModel();
    Gson gson = new Gson();
    /**
     * Pictures returned by the picker; sendMsg turns them into the paths sent with a picture
     * message and clears them when a text message is sent.
     */
    ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * limit is the page size sent with every fetch, six items per request. total is overwritten
     * from each response, but the pull handler pages with the response's own start, limit and
     * total locals rather than these fields.
     */
    int limit = 6, total = 0, start;
    /**
     * True while the input panel is open; the text watchers use it to show the close icon instead
     * of the plus icon when a box is empty.
     */
    boolean isclose;
    Animation myAnimation_Translate;
    RelativeLayout text_box, text_box2;
    /**
     * Thread id read from the launching intent's "id" extra and sent with every fetch and every
     * send.
     */
    String feedBackId;
    private ImagePicker imagePicker;
    /**
     * Paths built from images for the submit request; rebuilt from scratch on every send.
     */
    List<String> imgs = new ArrayList<>();
    /**
     * Non-cancelable upload indicator shown during submitFeedback and dismissed in both of its
     * callbacks.
     */
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion_details);
        // initView must run before initBind and loadData, because both dereference the view fields
        // it fills; loadData(0, false) then fetches the first page without scrolling to the end.
        initView();
        initBind();
        initData();
        loadData(0, false);
        initListener();
        initPhoto();

        // The dialog is only used by sendMsg, which is reached from a click or a picker result, so
        // building it after the first fetch has started still comes before any use.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传中，请稍等......");
        progressDialog.setCancelable(false);
    }

    /**
     * Runs once in onCreate, so these settings are in place before sendPicBtn can start
     * ImageGridActivity.
     */
    void initPhoto() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                           //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                 //是否按矩形区域保存
        imagePicker.setSelectLimit(3);                        //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(1200);                     //裁剪框的宽度。单位像素（圆形自动取宽高最小值
        imagePicker.setFocusHeight(1200);                   //裁剪框的高度。单位像素（圆形自动取宽高最小值
        imagePicker.setOutPutX(2200);                      //保存文件的宽度。单位像素
        imagePicker.setOutPutY(2200);                     //保存文件的高度。单位像素
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's item result code is handled, and request code 100 matches the one
        // sendPicBtn passes to startActivityForResult; any other result is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == 100) {
                images.clear();
                // The selection under "extra_result_items" replaces the list and sendMsg(true)
                // posts it at once with no text, so choosing pictures is itself the send action.
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                sendMsg(true);
            }
        }
    }

    /**
     * Fetches limit items from offset start_A for this thread. On a non-empty page it places the
     * previously held items after the new ones, rebuilds the adapter over the merged list and
     * reinstalls the tap and pull handlers with this response's paging values; when isPhoto is
     * true it then scrolls to the last row.
     */
    private void loadData(int start_A, boolean isPhoto) {
        Request.getInstance().getFeedbackData(this, start_A, limit, feedBackId, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
            }

            @Override
            public void onSuccess(String response, int code, String message) throws JSONException, IOException {

                Log.e("反馈详情response", response);

                // The response body is parsed as OpinionJson and its data object replaces the
                // model.
                OpinionJson model = gson.fromJson(response, OpinionJson.class);
                opinionDetailsModel = model.getData();
                total = opinionDetailsModel.getTotal();

                opinionDetailsItemList = opinionDetailsModel.getItems();

                // An empty page shows a toast and stops here, so the adapter and pull handler from
                // the previous load stay installed.
                if (opinionDetailsItemList.size() == 0) {
                    T.showToast("无消息内容");
                    return;
                }

                // These locals shadow the fields and are captured by the pull handler below, so
                // each handler pages from the response that installed it.
                int start = opinionDetailsModel.getStart();
                int limit = opinionDetailsModel.getLimit();
                int total = opinionDetailsModel.getTotal();


                // New page first, then everything loaded before. Example with six per page: the
                // first load gives A1 to A6 and List2 becomes that list; a later load of B1 to B6
                // becomes B1 to B6 followed by A1 to A6, twelve rows in all.
                opinionDetailsItemList.addAll(opinionDetailsItemList2);
                opinionDetailsItemList2 = opinionDetailsItemList;

                // A new adapter and layout manager are set on every load instead of notifying the
                // old adapter, so the whole list is rebuilt each time.
                dialogOuterAdapter = new DialogOuterAdapter(OpinionDetails.this, opinionDetailsItemList);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OpinionDetails.this, LinearLayoutManager.VERTICAL, false);
                oRecyclerView.setLayoutManager(linearLayoutManager);
                oRecyclerView.setAdapter(dialogOuterAdapter);

                // Tapping either input box scrolls to the last row; the field is read at tap time,
                // so the latest merged list is always used.
                edit_box2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        oRecyclerView.scrollToPosition(opinionDetailsItemList.size() - 1);
                    }
                });

                edit_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        oRecyclerView.scrollToPosition(opinionDetailsItemList.size() - 1);
                    }
                });

                // Waits 500 ms, then either stops paging or requests the next offset. Example with
                // limit 6 and total 14: a response at start 0 gives 6 < 14, so offset 6 is
                // fetched; that response installs a handler with start 6, giving 12 < 14 and a
                // fetch at 12; its handler sees 18 >= 14, shows the toast and disables load more.
                dialog_box.setPtrHandler(new PtrDefaultHandler() {
                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (start + limit >= total) {
                                    T.showToast("已显示所有数据");
                                    dialog_box.refreshComplete();
                                    dialog_box.setLoadMoreEnable(false);
                                    return;
                                } else {
                                    int start_A = start + limit;
                                    loadData(start_A, false);
                                    // refreshComplete runs right after the request is issued, not
                                    // when its response arrives, so the header closes while the
                                    // page is still loading.
                                    dialog_box.refreshComplete();
                                }
                            }
                        }, 500);
                    }

                });

                // isPhoto is true only for the reload after a successful send, text or picture, so
                // the thread ends scrolled to its last row.
                if (isPhoto) {
                    oRecyclerView.scrollToPosition(opinionDetailsItemList.size() - 1);
                }
            }
        });
    }

    /**
     * Binds one row per thread item: its creation date and a nested RecyclerView listing that
     * item's replies.
     */
    class DialogOuterAdapter extends RecyclerView.Adapter<DialogOuterAdapter.ViewHolder> {

        Context context;
        List<OpinionDetailsItem> opinionDetailsItemList;

        public DialogOuterAdapter(Context context, List<OpinionDetailsItem> opinionDetailsItemList) {
            this.context = context;
            this.opinionDetailsItemList = opinionDetailsItemList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflating with a null parent means the row root's layout parameters are not resolved
            // against the list.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.opinion_details_outer, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            OpinionDetailsItem itemModel = opinionDetailsItemList.get(i);
            viewHolder.msglist_date.setText(itemModel.getDateCreated());

            // A new inner adapter and layout manager are created on every bind, including for a
            // recycled holder, so the nested list always shows this item's replies.
            DialogInnerAdapter dialogInnerAdapter = new DialogInnerAdapter(context, itemModel.getReplyList());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OpinionDetails.this, LinearLayoutManager.VERTICAL, false);
            viewHolder.iRecyclerView.setLayoutManager(linearLayoutManager);
            viewHolder.iRecyclerView.setAdapter(dialogInnerAdapter);
        }

        @Override
        public int getItemCount() {
            return opinionDetailsItemList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public RecyclerView iRecyclerView;
            TextView msglist_date;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                msglist_date = (TextView) itemView.findViewById(R.id.msglist_date);
                iRecyclerView = (RecyclerView) itemView.findViewById(R.id.iRecyclerView);
            }
        }

    }

    /**
     * Lays out the replies of one thread item in three row styles chosen by getItemViewType;
     * picture replies are loaded off the main thread and open ActivityTransitionToActivity when
     * tapped.
     */
    class DialogInnerAdapter extends RecyclerView.Adapter<DialogInnerAdapter.ViewHolder> {
        Context context;
        List<OpinionDetailsItemDialog> opinionDetailsItemDialogList;
        /**
         * Adapter-local view-type ids; TYPE_IMG shares the value 2 with the reply type tested in
         * getItemViewType, but the two are unrelated.
         */
        private static final int TYPE_IMG = 2;
        private static final int TYPE_LEFT = 1;
        private static final int TYPE_RIGHT = 0;

        public DialogInnerAdapter(Context context, List<OpinionDetailsItemDialog> opinionDetailsItemDialogList) {
            this.context = context;
            this.opinionDetailsItemDialogList = opinionDetailsItemDialogList;
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view;
            // Each view type gets its own row layout; any type other than left or right falls
            // through to the picture layout.
            if (viewType == TYPE_LEFT) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.opinion_left_item, null, false);
                return new ViewHolder(view);
            } else if (viewType == TYPE_RIGHT) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.opnion_right_item, null, false);
                return new ViewHolder(view);
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.opinion_img_item, null, false);
                return new ViewHolder(view);
            }
        }


        @Override
        public int getItemViewType(int pos) {
            // Reply type 2 always gives the left layout, with or without an image; any other type
            // gives the right layout when getReplyImage() is empty and the picture layout
            // otherwise, so getReplyImage() must not be null there. Example: a non-2 type with
            // image "" is TYPE_RIGHT, with a URL it is TYPE_IMG.
            if (opinionDetailsItemDialogList.get(pos).getType() == 2) {
                return TYPE_LEFT;
            } else {
                if (opinionDetailsItemDialogList.get(pos).getReplyImage().equals("")) {
                    return TYPE_RIGHT;
                } else {
                    return TYPE_IMG;
                }
            }
        }


        /**
         * Starts ActivityTransitionToActivity with the encoded picture in the "bitmap" extra and a
         * shared-element animation from the tapped view; the transition name given must match the
         * one the target screen sets on its view. Below API 21 it only shows a toast and returns.
         */
        private void transition(View view, byte[] bytes) {
            if (Build.VERSION.SDK_INT < 21) {
                Toast.makeText(OpinionDetails.this, "21+ only, keep out", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(OpinionDetails.this, ActivityTransitionToActivity.class);
            //传递信息
            intent.putExtra("bitmap", bytes);
            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(OpinionDetails.this, view, "111");
            startActivity(intent, activityOptions.toBundle());
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            // Left rows set the fixed icon and show either the reply picture or its text; right
            // and picture rows load the avatar; picture rows then load the reply picture, and
            // every other row gets the reply text.
            final OpinionDetailsItemDialog opinionDetailsItemDialog = opinionDetailsItemDialogList.get(i);

            if (getItemViewType(i) == TYPE_LEFT) {
                viewHolder.item_header.setImageResource(R.drawable.mine_icon_kefu1);
                if (!opinionDetailsItemDialog.getReplyImage().equals("")) {
                    viewHolder.kefu_img.setVisibility(View.VISIBLE);
                    viewHolder.opinion_content.setVisibility(View.GONE);
                    // Picasso's get() loads synchronously and must not run on the main thread, so
                    // the load runs on a new Thread and the bitmap is handed back through
                    // runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // this.transformation is the Runnable's own field declared below;
                                // field initialisers run when the Runnable is constructed, so it
                                // is set before run() executes.
                                final Bitmap bmp = Picasso.with(context).load(opinionDetailsItemDialog.getReplyImage())
                                        .transform(this.transformation).get();
                                OpinionDetails.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewHolder.kefu_img.setImageBitmap(bmp);
                                        viewHolder.kefu_img.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Encoding to JPEG happens on each tap; a
                                                // lossless PNG of a photo is too large for the
                                                // intent.
                                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                                bmp.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                                                byte[] bytes = byteArrayOutputStream.toByteArray();
                                                transition(v, bytes);
                                            }
                                        });
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Scales the bitmap to the display width while keeping its aspect ratio.
                        // Example: on a 1080-pixel-wide display a 540 by 720 source gets newHeight
                        // = 1080 * (720 / 540) = 1440, becoming 1080 by 1440. A zero source width
                        // or a zero result returns the source unchanged, which also avoids
                        // dividing by zero.
                        Transformation transformation = new Transformation() {

                            @Override
                            public Bitmap transform(Bitmap source) {
                                int maxCircleSize = getWindowManager().getDefaultDisplay().getWidth();
                                if (source.getWidth() == 0) {
                                    return source;
                                }
                                int newHeight = (int) (maxCircleSize * ((source.getHeight() * 1.00) / (source.getWidth() * 1.00)));
                                if (newHeight == 0 || maxCircleSize == 0) {
                                    return source;
                                }
                                //按照图片的宽度比例来缩放图片的高度，不然会导致图片壓缩后变形
                                Bitmap target = Bitmap.createScaledBitmap(source,
                                        maxCircleSize,
                                        newHeight, false);
                                // createScaledBitmap may return the source itself when the size
                                // already matches, so the source is recycled only when a new
                                // bitmap was made.
                                if (target != source) {
                                    source.recycle();
                                }

                                return target;
                            }

                            @Override
                            public String key() {
                                // Picasso combines this key with the request's own key; it is one
                                // fixed string because the only parameter is the display width.
                                return "transformation" + " desiredWidth";
                            }
                        };
                    }).start();


                } else {
                    // Text-only left rows hide the picture view and show the text; both
                    // visibilities are set because a recycled holder may still carry the other
                    // state.
                    viewHolder.kefu_img.setVisibility(View.GONE);
                    viewHolder.opinion_content.setVisibility(View.VISIBLE);
                    viewHolder.opinion_content.setText(opinionDetailsItemDialog.getReplyContent());
                }
            } else {
                // An empty getAvatarUrl() shows the default head drawable; otherwise Picasso loads
                // the avatar straight into the header view.
                if (opinionDetailsItemDialog.getAvatarUrl().equals("")) {
                    viewHolder.item_header.setImageResource(R.drawable.mine_head_touxiang);
                } else {
                    Picasso.with(context).load(opinionDetailsItemDialog.getAvatarUrl()).into(viewHolder.item_header);
                }
            }
            // Picture rows repeat the left-row loading path into the img view, with the same
            // scaling and tap handling.
            if (getItemViewType(i) == TYPE_IMG) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Bitmap bmp = Picasso.with(context).load(opinionDetailsItemDialog.getReplyImage())
                                    .transform(this.transformation).get();
                            OpinionDetails.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.img.setImageBitmap(bmp);
                                    viewHolder.img.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                            bmp.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                                            byte[] bytes = byteArrayOutputStream.toByteArray();
                                            transition(v, bytes);
                                        }
                                    });
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    Transformation transformation = new Transformation() {

                        @Override
                        public Bitmap transform(Bitmap source) {
                            int maxCircleSize = getWindowManager().getDefaultDisplay().getWidth();
                            if (source.getWidth() == 0) {
                                return source;
                            }
                            int newHeight = (int) (maxCircleSize * ((source.getHeight() * 1.00) / (source.getWidth() * 1.00)));
                            if (newHeight == 0 || maxCircleSize == 0) {
                                return source;
                            }
                            //按照图片的宽度比例来缩放图片的高度，不然会导致图片壓缩后变形
                            Bitmap target = Bitmap.createScaledBitmap(source,
                                    maxCircleSize,
                                    newHeight, false);
                            if (target != source) {
                                source.recycle();
                            }

                            return target;
                        }

                        @Override
                        public String key() {
                            return "transformation" + " desiredWidth";
                        }
                    };
                }).start();

            } else {
                // Reached by left and right rows; for a left row with a picture the text is set on
                // the hidden text view.
                viewHolder.opinion_content.setText(opinionDetailsItemDialog.getReplyContent());
            }

        }

        @Override
        public int getItemCount() {
            return opinionDetailsItemDialogList.size();
        }

        /**
         * Every layout is searched for all four ids; findViewById returns null for any id not
         * present in the inflated layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView item_header;
            TextView opinion_content;
            RoundedImageView img;
            ImageView kefu_img;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                item_header = (RoundedImageView) itemView.findViewById(R.id.item_header);
                opinion_content = (TextView) itemView.findViewById(R.id.opinion_content);
                img = (RoundedImageView) itemView.findViewById(R.id.opinion_img);
                kefu_img = (ImageView) itemView.findViewById(R.id.kefu_img);
            }
        }

    }

    private void initListener() {
        // Only sets how the pull layout behaves; the handler that does the paging is installed by
        // loadData after each non-empty response.
        dialog_box.setLastUpdateTimeRelateObject(this);
        dialog_box.setResistance(1.7f);  //阻力系数
        dialog_box.setDurationToCloseHeader(1000);  //关闭头部的时长
        dialog_box.setPullToRefresh(false);  //松手后才刷新
        dialog_box.setKeepHeaderWhenRefresh(true);  //刷新时保持头部显示
    }

    private void initData() {
        feedBackId = getIntent().getStringExtra("id");
    }

    private void initBind() {
        opinion_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // With no text pending this opens the input panel: both icons switch to the close icon and
        // text_box slides up from one parent height below its place over 600 ms. With text pending
        // it sends that text instead.
        opinion_plus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sendContent.equals("")) {
                    isclose = true;
                    opinion_plus_icon2.setImageResource(R.drawable.x_icon);
                    opinion_plus_icon.setImageResource(R.drawable.x_icon);
                    text_box.setVisibility(View.VISIBLE);
                    myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                    myAnimation_Translate.setDuration(600);

                    myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(OpinionDetails.this,
                            android.R.anim.accelerate_decelerate_interpolator));
                    // 如果不添加，图片的位置会在动画结束后回到原点
                    myAnimation_Translate.setFillAfter(true);
                    text_box.startAnimation(myAnimation_Translate);
                    // The params are read now but changed in onAnimationEnd, so the list's bottom
                    // margin grows to the panel height only once the panel has slid into place.
                    final RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) dialog_box.getLayoutParams();

                    // 动画监听
                    myAnimation_Translate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            layoutParams1.setMargins(0, 0, 0, text_box.getHeight());
                            dialog_box.setLayoutParams(layoutParams1);
                            img_top2.setVisibility(View.GONE);
                            // Scrolling after the margin change keeps the last row visible above
                            // the opened panel.
                            oRecyclerView.scrollToPosition(opinionDetailsItemList.size() - 1);
                        }
                    });
                } else {
                    sendMsg(false);
                }
            }
        });

        sendPicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker with request code 100, which onActivityResult checks; the
                // current images list goes in the "asd" extra.
                Intent intent = new Intent(OpinionDetails.this, ImageGridActivity.class);
                intent.putExtra("asd", images);
                startActivityForResult(intent, 100);
            }
        });


        opinion_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no text pending this closes the panel: icons return to plus, text_box
                // slides down by one parent height over 1000 ms, and the list's bottom margin is
                // set to img_top2's height before img_top2 is shown. With text pending it sends,
                // as opinion_plus2 does.
                if (sendContent.equals("")) {
                    oRecyclerView.scrollToPosition(opinionDetailsItemList.size() - 1);
                    isclose = false;
                    opinion_plus_icon2.setImageResource(R.drawable.jia_icon);
                    opinion_plus_icon.setImageResource(R.drawable.jia_icon);

                    myAnimation_Translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
                    myAnimation_Translate.setDuration(1000);

                    myAnimation_Translate.setInterpolator(AnimationUtils.loadInterpolator(OpinionDetails.this,
                            android.R.anim.accelerate_decelerate_interpolator));
                    // The animation only moves where text_box is drawn; the view stays VISIBLE,
                    // and fill-after keeps it in the lowered position.
                    text_box.startAnimation(myAnimation_Translate);

                    // 如果不添加，图片的位置会在动画结束后回到原点
                    myAnimation_Translate.setFillAfter(true);

                    final RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) dialog_box.getLayoutParams();
                    layoutParams1.setMargins(0, 0, 0, img_top2.getHeight());
                    dialog_box.setLayoutParams(layoutParams1);
                    img_top2.setVisibility(View.VISIBLE);
                } else {
                    sendMsg(false);
                }
            }

        });

        // Keeps sendContent and this box's icon in step with its text: non-blank text is stored
        // untrimmed with the send icon, blank text clears sendContent and shows the close or plus
        // icon by isclose. Example: typing "  hi " stores "  hi " as is, while typing only spaces
        // stores "".
        edit_box2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("ada", String.valueOf(edit_box2.getText()).trim());
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    sendContent = String.valueOf(s);
                    opinion_plus_icon2.setImageResource(R.drawable.fasong_icon);
                } else {
                    sendContent = "";
                    if (isclose) {
                        opinion_plus_icon2.setImageResource(R.drawable.x_icon);
                    } else {
                        opinion_plus_icon2.setImageResource(R.drawable.jia_icon);
                    }
                }
            }
        });

        // Same rule for edit_box and opinion_plus_icon; since both watchers write sendContent,
        // whichever box changed last decides what gets sent.
        edit_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!String.valueOf(edit_box.getText()).trim().equals("")) {
                    sendContent = String.valueOf(s);
                    opinion_plus_icon.setImageResource(R.drawable.fasong_icon);
                } else {
                    sendContent = "";
                    if (isclose) {
                        opinion_plus_icon.setImageResource(R.drawable.x_icon);
                    } else {
                        opinion_plus_icon.setImageResource(R.drawable.jia_icon);
                    }
                }
            }
        });

        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops all held items and reloads from offset 0 without scrolling; that load
                // reinstalls the pull handler.
                opinionDetailsItemList = new ArrayList<>();
                opinionDetailsItemList2 = new ArrayList<>();
                loadData(0, false);
            }
        });

    }

    /**
     * Posts either the typed text or the picked pictures to this thread; on response code 0 it
     * reloads the thread from offset 0 and scrolls to the end. The server message is toasted on
     * every successful response, whatever the code.
     */
    private void sendMsg(final boolean isPhoto) {
        Log.e("sendContent", sendContent);
        // A photo send leaves any typed text out of the request.
        String content = sendContent;
        if (isPhoto) {
            content = "";
        }

        // A non-empty text message goes out without pictures, so any earlier picker selection is
        // discarded; a picture send arrives with content empty and keeps images.
        if (!content.equals("")) {
            images.clear();
        }

        // imgs is cleared first so paths from an earlier send are not sent again; with no images
        // it goes out empty.
        imgs.clear();
        if (images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                imgs.add(images.get(i).path);
            }
        }

        progressDialog.show();
        Request.getInstance().submitFeedback(this, feedBackId, content, imgs, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response, int code, String message) throws JSONException, IOException {
                progressDialog.dismiss();
                if (code == 0) {
                    // Only a text send clears the boxes and sendContent; after a picture send any
                    // typed text stays in the box and in sendContent.
                    if (!isPhoto) {
                        edit_box.setText("");
                        edit_box2.setText("");
                        sendContent = "";
                    }
                    // Both lists are reset so loadData(0, true) rebuilds the thread from the first
                    // page instead of merging onto the old rows.
                    opinionDetailsItemList = new ArrayList<>();
                    opinionDetailsItemList2 = new ArrayList<>();
                    loadData(0, true);
                }
                T.showToast(message);
            }
        });
    }

    private void initView() {
        // Binds the view fields from activity_opinion_details; this must run after setContentView
        // and before anything that uses them.
        refresh_btn = (TextView) findViewById(R.id.refresh_btn);
        eid_box = (LinearLayout) findViewById(R.id.eid_box);
        sendPicBtn = (ImageView) findViewById(R.id.sendPicBtn);
        eid_box2 = (LinearLayout) findViewById(R.id.eid_box);
        edit_box = (EditText) findViewById(R.id.edit_box);
        edit_box2 = (EditText) findViewById(R.id.edit_box2);
        opinion_plus_icon = (ImageView) findViewById(R.id.opinion_plus_icon);
        opinion_plus_icon2 = (ImageView) findViewById(R.id.opinion_plus_icon2);
        img_top2 = (LinearLayout) findViewById(R.id.img_top2);
        opinion_close = (ImageView) findViewById(R.id.opinion_close);
        oRecyclerView = (RecyclerView) findViewById(R.id.oRecyclerView);
        opinion_plus = (LinearLayout) findViewById(R.id.opinion_plus);
        dialog_box = (PtrClassicFrameLayout) findViewById(R.id.dialog_box);
        img_bottom = (LinearLayout) findViewById(R.id.img_bottom);
        text_box = (RelativeLayout) findViewById(R.id.text_box);
        opinion_plus2 = (LinearLayout) findViewById(R.id.opinion_plus2);
    }
}
