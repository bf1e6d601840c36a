/*
 * Runs a feedback screen where the user picks one tag from a grid loaded from the server, types a
 * description, optionally attaches up to three images through the shared ImagePicker, and submits
 * all of it with Request.submitUserOpinion. onCreate binds the views, builds the tag adapter and
 * attaches listeners. It then starts the tag and record-count requests and configures the picker.
 * The chosen images live in `images`, which onActivityResult replaces whenever the picker grid or
 * the preview-delete screen returns. At submit time their paths are copied into `imgs`. Tag
 * selection is tracked both in each OpinionTagModel's selected flag and in
 * lastPositon/lastCheckedOption, while `labels` holds the chosen tag's name.
 */
package com.torlador.app.view.user;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.tencent.mm.opensdk.utils.Log;
import com.torlador.app.R;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.MyGridView;
import com.torlador.app.utils.T;
import com.torlador.app.view.user.bean.OpinionTagModel;
import com.torlador.app.view.user.getPhoto.PicassoImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Opinion extends AppCompatActivity {
    TextView opinion_phone;
    MyGridView myGridView;
    /**
     * Shared by reference with TagAdapter: loadTag appends to this same list and then notifies the
     * adapter, so the grid shows new tags without building a new adapter.
     */
    List<OpinionTagModel> opinionTagModelList = new ArrayList<>();
    TagAdapter tagAdapter;
    /**
     * Holds the tag_btn layout found inside the grid cell that was clicked, so its selected state
     * can be cleared when another tag is picked.
     */
    LinearLayout lastCheckedOption;//定义一个Option记录上一个被点击的选项
    EditText mobile_input;
    EditText opinion_box;
    LinearLayout opinion_link;
    TextView record_box;
    LinearLayout getPhotoBox;
    ImageView opinion_close;
    RecyclerView photoGridView;
    ImageView getPhoto;
    TextView wordsnum;
    Button submit;
    /**
     * Name of the currently selected tag, sent with the submission; it stays empty if the user
     * never taps a tag.
     */
    String labels = "";


    /**
     * Index in opinionTagModelList of the selected tag, or -1 before the first selection; it is
     * used to clear the previous model's flag.
     */
    int lastPositon = -1;
    List<String> photoPath = new ArrayList<>();
    PhotoAdapter photoAdapter;

    private ImagePicker imagePicker;

    /**
     * Request codes let onActivityResult tell a return from the picker grid (100) apart from a
     * return from the preview-delete screen (101).
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    private static final int IMAGE_PICKER = 1;
    public static final int IMAGE_ITEM_ADD = -1;
    /**
     * Replaced, not edited in place, on each picker result; the current PhotoAdapter is always
     * built over the list held here at that moment.
     */
    ArrayList<ImageItem> images = new ArrayList<>();//selected image
    ProgressDialog progressDialog;
    /**
     * Path strings rebuilt from `images` on every submit, so repeated taps do not pile up
     * duplicates.
     */
    List<String> imgs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);
        initView();
        initData();
        initBind();
        //获取标签

        loadTag();

        //初始化图片
        initPhoto();

        //显示记录条数
        recordCount();

    }

    /**
     * 初始化图片
     */

    void initPhoto() {
        //        多选图片
        imagePicker = ImagePicker.getInstance();
        // The same loader is later fetched by PhotoAdapter to draw the thumbnails, so it must be
        // set before any picker result arrives.
        imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        // Matches the check in onActivityResult that hides the add-photo box once three images are
        // chosen.
        imagePicker.setSelectLimit(3);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(600);   //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(600);  //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(600);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(600);//保存文件的高度。单位像素
    }

    void loadTag() {
        // Asynchronous fetch; the response is read as {"data":[{"id","desc","name"},...]}, and a
        // missing key makes getString throw JSONException, which stops the loop.
        Request.getInstance().getOpinionTag(this, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
                Log.e("获取标签", result);
                JSONObject jsonObject = new JSONObject(result);
                JSONArray tagArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < tagArray.length(); i++) {
                    JSONObject data = tagArray.getJSONObject(i);
                    OpinionTagModel opinionTagModel = new OpinionTagModel();
                    opinionTagModel.setId(data.getString("id"));
                    opinionTagModel.setDesc(data.getString("desc"));
                    opinionTagModel.setName(data.getString("name"));
                    // Appends without clearing, so each call to loadTag adds its tags after any
                    // already present.
                    opinionTagModelList.add(opinionTagModel);
                }
                tagAdapter.notifyDataSetChanged();
            }

            // Failures are ignored, so the tag grid simply stays empty.
            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * 输出记录总数
     */
    void recordCount() {
        // Reads data.dataCount as an int; for example, 5 is shown as "5条反馈记录".
        Request.getInstance().recordCount(this, new CommonCallback() {
            @Override
            public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
                Log.e("记录条数", result);
                JSONObject jsonObject = new JSONObject(result);
                JSONObject data = jsonObject.getJSONObject("data");
                int dataCount = data.getInt("dataCount");
                record_box.setText(dataCount + "条反馈记录");
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    void initData() {
        //标签列表适配器
        tagAdapter = new TagAdapter(opinionTagModelList, this);
        // The grid's click listener, set in initBind, reads from the same list this adapter
        // renders.
        myGridView.setAdapter(tagAdapter);
    }

    void initView() {
        opinion_phone = findViewById(R.id.opinion_phone);
        myGridView = findViewById(R.id.mygridView);
        opinion_box = findViewById(R.id.opinion_box);
        opinion_link = findViewById(R.id.opinion_link);
        record_box = findViewById(R.id.record_box);
        getPhotoBox = findViewById(R.id.getPhotoBox);
        opinion_close = findViewById(R.id.opinion_close);
        photoGridView = findViewById(R.id.photoGridView);
        getPhoto = findViewById(R.id.getPhoto);
        wordsnum = findViewById(R.id.wordsnum);
        submit = findViewById(R.id.submit);
        opinion_close = findViewById(R.id.opinion_close);

        //上传显示框
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在上传中，请稍等......");

        //false表示dialog不可被取消
        progressDialog.setCancelable(false);


    }

    void initBind() {
        // Single choice: tapping the tag that is already selected does nothing. Tapping another
        // tag clears the previous model flag and view state, then selects the new one and redraws
        // the grid.
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!opinionTagModelList.get(i).isSelected()) {
                    // lastPositon of -1 means nothing was selected yet, so there is no previous
                    // tag to clear.
                    if (lastCheckedOption != null && lastPositon != -1) {
                        lastCheckedOption.setSelected(false);
                        opinionTagModelList.get(lastPositon).setSelected(false);
                    }
                    lastPositon = i;
                    // Only the tapped cell's view is marked here; after notifyDataSetChanged,
                    // getView redraws every cell from the model flags, so the model is what
                    // survives view recycling.
                    lastCheckedOption = (LinearLayout) view.findViewById(R.id.tag_btn);
                    opinionTagModelList.get(i).setSelected(true);
                    lastCheckedOption.setSelected(true);
                    tagAdapter.notifyDataSetChanged();
                    if (opinionTagModelList.get(i).isSelected()) {
                        // The chosen tag's name becomes the label for submission, and its
                        // description replaces the hint of the feedback box.
                        labels = opinionTagModelList.get(i).getName();
                        String desc = opinionTagModelList.get(i).getDesc();

                        opinion_box.setHint(desc);
                    }
                }
            }
        });


        //联系客服
        opinion_phone.setOnClickListener(new View.OnClickListener() {
            // Builds the dialog from two hand-made TextViews so the title and message can be
            // centred and styled.
            @Override
            public void onClick(View view) {
                //弹窗询问
                TextView title = new TextView(Opinion.this);
                title.setText("联系客服");
                title.setPadding(30, 30, 30, 30);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(getResources().getColor(R.color.black));
                title.setTextSize(20);
                TextView message = new TextView(Opinion.this);
                message.setText("是否立即联系客服?\n工作时间: 08:30 - 18:30");
                message.setGravity(Gravity.CENTER);
                message.setTextColor(getResources().getColor(R.color.black));
                message.setTextSize(16);
                new AlertDialog.Builder(Opinion.this).setCustomTitle(title).setView(message).
                        setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The call starts directly only when both CALL_PHONE and READ_PHONE_STATE
                        // are already granted. Otherwise a toast is shown and the permissions are
                        // requested, and the user has to tap the button again after granting them.
                        if (ActivityCompat.checkSelfPermission(Opinion.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Opinion.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            Intent dialIntent = new Intent(Intent.ACTION_CALL);
                            dialIntent.setData(Uri.parse("tel:000-00000000"));
                            startActivity(dialIntent);
                        } else {
                            Toast.makeText(Opinion.this, "请开启权限，否则会导致功能缺失", Toast.LENGTH_SHORT).show();
                            //申请权限  可以申请多个权限
                            ActivityCompat.requestPermissions(Opinion.this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE}, 2);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();


            }
        });

        //跳转链接
        opinion_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the screen that lists earlier feedback records.
                startActivity(new Intent(Opinion.this, OpinionList.class));
            }
        });

        //跳转关闭
        opinion_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //添加图片
        getPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker answers with RESULT_CODE_ITEMS, which onActivityResult handles under
                // REQUEST_CODE_SELECT.
                Intent intent = new Intent(Opinion.this, ImageGridActivity.class);
                intent.putExtra("asd", images);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
        });

        /**
         * 监听输入字数
         */

        opinion_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts characters, including spaces and line breaks, of the whole box after
                // every edit; for example, "ab c" shows 4.
                int wn = String.valueOf(opinion_box.getText()).length();
                wordsnum.setText(wn + "");
            }
        });

        //提交
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String explain = String.valueOf(opinion_box.getText());
                // Only an exactly empty text is rejected; text made only of spaces passes this
                // check.
                if (explain.equals("")) {
                    T.showToast("反馈内容不能为空");
                    return;
                }
                // Cleared first so that a second submit after a failure sends only the current
                // image paths.
                imgs.clear();
                if (images.size() > 0) {
                    for (int i = 0; i < images.size(); i++) {
                        imgs.add(images.get(i).path);
                    }
                }
                // Shown before the request and dismissed in both onSuccess and onError, so the
                // screen is never left blocked after a reply.
                progressDialog.show();
                Request.getInstance().submitUserOpinion(Opinion.this, explain, labels, imgs, new CommonCallback() {
                    @Override
                    public void onSuccess(String result, int code, String msg) throws JSONException, IOException {
                        progressDialog.dismiss();
                        // A code of 0 counts as success and closes the screen; the server message
                        // is toasted in every case.
                        if (code == 0) {
                            finish();
                        }
                        T.showToast(msg);
                    }

                    @Override
                    public void onError(Exception e) throws IOException, JSONException {
                        progressDialog.dismiss();
                    }
                });

            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImagePicker signals a grid selection with RESULT_CODE_ITEMS and a return from
        // preview-delete with RESULT_CODE_BACK; each branch also checks the matching request code.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // Takes the picker's full selection in place of the old list; reaching three
                // images hides the add-photo box.
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images.size() >= 3) {
                    getPhotoBox.setVisibility(View.GONE);
                }
                //这里简单的设置一个RecycleView
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Opinion.this, LinearLayoutManager.HORIZONTAL, false);
                photoGridView.setLayoutManager(layoutManager);
                photoAdapter = new PhotoAdapter(images);
                photoGridView.setAdapter(photoAdapter);
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {//预览删除图片之后的回调
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images.clear();
                images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                // After deletions in preview, dropping below three images shows the add-photo box
                // again.
                if (images.size() < 3) {
                    getPhotoBox.setVisibility(View.VISIBLE);
                }
                if (images != null) {
                    //这里简单的设置一个RecycleView
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Opinion.this, LinearLayoutManager.HORIZONTAL, false);
                    photoGridView.setLayoutManager(layoutManager);
                    photoAdapter = new PhotoAdapter(images);
                    photoGridView.setAdapter(photoAdapter);
                }
            }
        }
    }

    /**
     * Renders the chosen images as thumbnails. Tapping one opens ImagePreviewDelActivity at that
     * position, and its result comes back to onActivityResult under REQUEST_CODE_PREVIEW.
     */
    class PhotoAdapter extends RecyclerView.Adapter<Opinion.PhotoAdapter.ViewHolder> {
        private List<ImageItem> items;

        public PhotoAdapter(List<ImageItem> items) {
            this.items = items;
        }

        @Override
        public Opinion.PhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photp_preview, null, false);
            return new Opinion.PhotoAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final Opinion.PhotoAdapter.ViewHolder holder, final int position) {
            final ImageItem item = items.get(position);
            // Passes 110 * 32 = 3520 pixels as the width and height limit to the picker's image
            // loader.
            imagePicker.getImageLoader().displayImage(Opinion.this, item.path, holder.previewImg, 110 * 32, 110 * 32);
            holder.previewImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Opinion.this, ImagePreviewDelActivity.class);
                    // Sends the activity's `images` field; it is the same list this adapter was
                    // built with, because onActivityResult always constructs the adapter from it.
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

    /**
     * Renders each tag's name in the grid and marks the selected one with an icon and a different
     * text colour.
     */
    private class TagAdapter extends BaseAdapter {
        List<OpinionTagModel> opinionTagModelList;
        Context context;

        public TagAdapter(List<OpinionTagModel> opinionTagModelList, Context context) {
            this.opinionTagModelList = opinionTagModelList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return opinionTagModelList.size();
        }

        @Override
        public Object getItem(int i) {
            return opinionTagModelList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled cell reuses the child views cached in its tag, so findViewById runs only
            // when a cell is first inflated.
            if (null == view) {
                view = View.inflate(context, R.layout.opinion_tag_item, null);
                holder = new ViewHolder();
                //绑定id
                holder.tag_content = view.findViewById(R.id.tag_content);
                holder.tag_btn = view.findViewById(R.id.tag_btn);
                holder.right_icon = view.findViewById(R.id.right_icon);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            //初始化操作
            OpinionTagModel model = opinionTagModelList.get(i);
            holder.tag_content.setText(model.getName());
            // Selection is drawn from the model flag on every bind, so a recycled cell never keeps
            // the look of the tag it showed before.
            if (model.isSelected()) {
                holder.right_icon.setVisibility(View.VISIBLE);
                holder.tag_content.setTextColor(Color.parseColor("#e1544d"));

            } else {
                holder.right_icon.setVisibility(View.GONE);
                holder.tag_content.setTextColor(Color.parseColor("#666666"));
            }
            return view;
        }

        /**
         * Caches the cell's child views. tag_btn is stored here, but only the click listener in
         * initBind changes its selected state.
         */
        public class ViewHolder {
            TextView tag_content;
            LinearLayout tag_btn;
            ImageView right_icon;
        }
    }
}
