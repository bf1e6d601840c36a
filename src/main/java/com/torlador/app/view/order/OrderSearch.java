/*
 * Searches orders by a typed keyword, a saved history entry, or a keyword the server returns for a
 * scanned QR code, and shows the matches as a paged list of order cards. Every search goes through
 * loadSearchData. Offset 0 installs a fresh outer adapter, and scrolling upSclView to its bottom
 * requests the next page, which is appended to that adapter. The isLoading flag stops repeated
 * bottom-scroll events from requesting again before a response arrives. History lives in SPUtils
 * under "order_search_words" as one comma-joined string, which initData splits into the list that
 * commonAdapter shows. MyOuterAdapter binds each order card and wires its actions, and nests a
 * MyInnerAdapter for the order's products.
 */
package com.torlador.app.view.order;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loveplusplus.update.AppUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.utils.Log;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.torlador.app.R;
import com.torlador.app.constant.Constant;
import com.torlador.app.event.DeleteOrderEvent;
import com.torlador.app.event.OrderCancelEvent;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.retrofit.RetrofitProvider;
import com.torlador.app.retrofit.service.OrderCanaelService;
import com.torlador.app.utils.BottomStyleDialog;
import com.torlador.app.utils.Encryption;
import com.torlador.app.utils.Loading_view;
import com.torlador.app.utils.MyListView;
import com.torlador.app.utils.MyScrollView;
import com.torlador.app.utils.NoProdDialog;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.utils.ScrollLinearLayoutManager;
import com.torlador.app.utils.StringUtils;
import com.torlador.app.utils.T;
import com.torlador.app.view.common.CartActivity;
import com.torlador.app.view.home.bean.CartProdModle;
import com.torlador.app.view.order.bean.OrderAddress;
import com.torlador.app.view.order.bean.OrderItemProdModel;
import com.torlador.app.view.order.bean.OrderListModel;
import com.torlador.app.view.pay.Pay;
import com.torlador.app.view.product.ProductDialog;
import com.zhy.adapter.abslistview.CommonAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * MyOuterAdapter and its DeleteOrderDialog read and replace this activity's myOuterAdapter,
 * OrderListModelList and searchWord, so a reload started from a row goes through the same
 * loadSearchData path as a typed search.
 */
public class OrderSearch extends AppCompatActivity {
    /**
     * Replaced on every first-page load; loadSearchData compares it with the adapter captured when
     * a request starts to tell stale responses apart.
     */
    public MyOuterAdapter myOuterAdapter;
    /**
     * Overwritten by each outer row bind with that row's product adapter, so it refers only to the
     * most recently bound row.
     */
    public MyInnerAdapter myInnerAdapter;
    /**
     * Scratch list: loadSearchData gives each parsed order a fresh instance before filling it with
     * that order's products, so rows never share a product list.
     */
    public List<OrderItemProdModel> OrderItemProdModelList;

    ImageView scan;
    LinearLayout searchLinearView;
    RecyclerView orderList;
    private RelativeLayout noDataView;
    Button clearHistory;
    ImageView closeWin;
    EditText input;
    LinearLayout search_box;
    private RelativeLayout orderTitle;
    private MyScrollView upSclView;
    private MyListView searchListView;
    private MyScrollView orderSearchContent;
    /**
     * Comma-joined history exactly as stored under "order_search_words"; when it is empty,
     * initData hides search_box.
     */
    private String searchWordsForStr = "";
    /**
     * Keyword of the latest search, reused by onRestart and by a successful delete to reload the
     * first page.
     */
    private String searchWord = "";
    /**
     * Full history list that new keywords are appended to before it is joined and saved; it may
     * hold blank entries left by splitting.
     */
    List<String> searchWords = new ArrayList<>();
    /**
     * Non-blank history entries that commonAdapter displays; the same list object is cleared and
     * refilled, so the adapter keeps pointing at it, and item clicks index into it.
     */
    List<String> searchWords2 = new ArrayList<>();

    /**
     * History adapter, created by the first initData run that finds stored history and then
     * reused.
     */
    CommonAdapter<String> commonAdapter;
    /**
     * Reassigned to a new empty list by every loadSearchData call; a later page is still appended
     * to whichever list the current myOuterAdapter was built on.
     */
    public List<OrderListModel> OrderListModelList = new ArrayList<>();
    /**
     * Progress dialog; initData creates a new one each time it runs, and loadSearchData shows it
     * until the response or error arrives.
     */
    public Loading_view loading;

    /**
     * Gate for bottom-scroll paging: the scroll listener clears it before requesting the next
     * page, and a response, or an error for the current adapter, sets it back to true.
     */
    boolean isLoading = true;

    /**
     * initView must run first, because initData and initBind dereference the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        initView();
        initData();
        initBind();
    }

    /**
     * Focuses the given field, then asks for the soft keyboard 500 ms later; the request runs on a
     * java.util.Timer thread, not on the main thread.
     */
    public void showSoftInputFromWindow(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }

        }, 500);
    }

    /**
     * Used by the search and history-click paths just before the results load.
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Request code for CaptureActivity; onActivityResult reads the scan text under it.
     */
    private static final int REQUEST_QRCODE = 0x01;
    /**
     * Serves both as the camera permission request code and as an onActivityResult case that
     * reopens the scanner.
     */
    private static final int REQUEST_QRCODE_AGAIN = 0x02;

    /**
     * 判断相机权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void cameraPermissions() {
        int hasCAMERAPermission = ActivityCompat.checkSelfPermission(this, Manifest
                .permission.CAMERA);
        // With the permission already granted, the scanner opens at once; otherwise the system
        // dialog appears and onRequestPermissionsResult opens the scanner only after the user
        // allows it.
        if (hasCAMERAPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_QRCODE_AGAIN);
        } else {
            doOpenCamera();
        }
    }

    /**
     * Starts the QR scanner and expects its result under REQUEST_QRCODE.
     */
    private void doOpenCamera() {
        Intent intent = new Intent(OrderSearch.this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_QRCODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked because cameraPermissions asks for the camera alone; a
        // denial or an empty result array opens nothing.
        if (requestCode == REQUEST_QRCODE_AGAIN && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doOpenCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_QRCODE:
                if (data != null) {
                    // 获取扫描结果
                    Bundle bundle = data.getExtras();
                    // A result without extras ends handling here.
                    if (bundle == null) {
                        return;
                    }
                    // Only result_type 1 is acted on, with its text read from result_string; any
                    // other type is dropped without a message.
                    if (bundle.getInt("result_type") == 1) {
                        String code = bundle.getString("result_string");
                        Log.e("code", "code:" + code);
                        scanCode(code);
                    }
                }
                break;
            // A result arriving under the permission request code opens the scanner directly.
            case REQUEST_QRCODE_AGAIN:
                doOpenCamera();
                break;
        }
    }

    /**
     * @param code 二维码返回字符串
     */
    private void scanCode(String code) {
        // Sends the scanned text to the server and searches with the keyword it returns. The
        // keyword is put into the input box but, unlike a typed search, it is not added to the
        // history. A network error shows a message.
        Request.getInstance().orderScanSearch(this, code, new CommonCallback() {
            @Override
            public void onSuccess(String response, int status, String msg) throws JSONException, IOException {
                // Status 0 carries the keyword as a string under "data"; any other status only
                // shows the server message.
                if (status == 0) {
                    JSONObject object = new JSONObject(response);
                    String keyword = object.getString("data");
                    //设置输入框的值
                    input.setText(keyword);
                    // Stored so that onRestart and a delete reload repeat this scanned search.
                    searchWord = keyword;
                    //搜索
                    loadSearchData(-1, 0, keyword);
                } else {
                    Toast.makeText(OrderSearch.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {
                Toast.makeText(OrderSearch.this, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initBind() {
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the permission check that leads to the QR scanner.
                cameraPermissions();
            }
        });
        //重新点击输入历史记录的框
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("点击", "点击");
                input.setCursorVisible(true);
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
                input.requestFocus();
                // Hides the results and the empty view, then reruns initData. That reloads history
                // from storage, shows search_box again when any exists, and installs a new empty
                // outer adapter.
                noDataView.setVisibility(View.GONE);
                orderList.setVisibility(View.GONE);
                initData();
            }
        });
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored string, both in-memory lists and the joined string together,
                // so a later save rebuilds history only from new keywords; commonAdapter then
                // redraws an empty list.
                SPUtils.getInstance().put("order_search_words", "");
                searchWords2.clear();
                searchWords.clear();
                searchWordsForStr = "";
                commonAdapter.notifyDataSetChanged();
                input.setCursorVisible(false);
                search_box.setVisibility(View.GONE);
            }
        });
        closeWin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; every path returns false, so the
                // field keeps its default action handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Blocks input clicks, which would rerun initData, until the loadSearchData
                    // callbacks make the field clickable again.
                    input.setClickable(false);
                    search_box.setVisibility(View.GONE);
                    String keyword = String.valueOf(input.getText());
                    searchWord = keyword;
                    // An empty keyword starts no search and is not saved; search_box has already
                    // been hidden by this point.
                    if (keyword.equals("")) {
                        input.setClickable(true);
                        return false;
                    } else {
                        // Repeats are appended as typed. Example: history holding a and b plus a
                        // search for a saves the list [a, b, a]; initData later splits the stored
                        // string on commas and passes it through StringUtils.removeDuplicate.
                        searchWords.add(keyword);
                        searchWordsForStr = StringUtils.listToString(searchWords);
                        SPUtils.getInstance().put("order_search_words", searchWordsForStr);
                        Log.e("searchWordsForStr", searchWordsForStr);
                    }
                    // Moves the cursor to the end before hiding it, then closes the keyboard.
                    input.setSelection(keyword.length());
                    hintKeyBoard();
                    input.setCursorVisible(false);

                    // Status -1 with offset 0 starts a first-page search, replacing any results on
                    // screen.
                    loadSearchData(-1, 0, keyword);
                }
                return false;
            }
        });
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchWords2, the filtered list the adapter shows, not
                // searchWords; a history click does not save the keyword again.
                String keyword = searchWords2.get(position);
                searchWord = keyword;
                input.setText(keyword);
                input.setSelection(keyword.length());
                hintKeyBoard();
                input.setCursorVisible(false);
                loadSearchData(-1, 0, keyword);
            }
        });
    }

    /**
     * Loads one page of orders for keyword. Status is always -1 from this screen, and offset 0 is
     * the first page. The first page starts a new adapter on an empty list; later pages are
     * appended to the list the current myOuterAdapter holds.
     */
    private void loadSearchData(int status, int offset, String keyword) {
        // Dismissed in both callbacks, including when the response belongs to an adapter that has
        // since been replaced.
        loading.show();
        OrderItemProdModelList = new ArrayList<>();
        OrderListModelList = new ArrayList<>();
        // On a later page the freshly assigned OrderListModelList is attached to nothing; parsed
        // rows reach the screen through myOuterAdapter.addItem into the list that adapter was
        // built with.
        if (offset == 0) {
            myOuterAdapter = new MyOuterAdapter(this, OrderListModelList);
            orderList.setAdapter(myOuterAdapter);
        }
        // Captures the adapter this request belongs to; both callbacks compare it with the field,
        // which a newer first-page search, onRestart or a delete may have replaced by then.
        final MyOuterAdapter requestAdapter = myOuterAdapter;
        Request.getInstance().getSearchOrderList(this, status, offset, keyword, new CommonCallback() {
            @Override
            public void onError(Exception e) throws IOException, JSONException {
                Toast.makeText(OrderSearch.this, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
                loading.dismiss();
                // Re-enabled whatever the outcome, so a failed search does not leave the input
                // unclickable.
                input.setClickable(true);
                // Only a failure for the current list reopens paging; a stale failure leaves
                // isLoading as it is.
                if (requestAdapter == myOuterAdapter) {
                    isLoading = true;
                }
            }

            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                loading.dismiss();
                input.setClickable(true);
                // A response for a list that has since been replaced is ignored.
                if (requestAdapter != myOuterAdapter) {
                    return;
                }
                android.util.Log.e("搜索订单列表response", response);
                // Code 0 carries a page object under "data" with start, limit, total and rows; any
                // other code shows msg and leaves the list unchanged.
                if (code == 0) {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.getJSONObject("data");
                    int start = data.getInt("start");
                    int limit = data.getInt("limit");
                    int total = data.getInt("total");
                    JSONArray rows = data.getJSONArray("rows");
                    android.util.Log.e("列表数量：", rows.length() + "");
                    //如果有数据展示列表
                    if (total > 0) {
                        search_box.setVisibility(View.GONE);
                        orderList.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        for (int i = 0; i < rows.length(); i++) {
                            // A fresh list for each order, so each OrderListModel keeps only its
                            // own products.
                            OrderItemProdModelList = new ArrayList<>();
                            OrderListModel orderListModel = new OrderListModel();
                            OrderAddress oa = new OrderAddress();
                            JSONObject jsonObject = rows.getJSONObject(i);
                            orderListModel.setId(jsonObject.getInt("id"));
                            orderListModel.setStatus(jsonObject.getInt("status"));
                            orderListModel.setStatusName(jsonObject.getString("statusName"));
                            // Each row must carry an address object and a shops array; a missing
                            // key throws JSONException out of onSuccess after the earlier rows of
                            // this page were already added.
                            oa.setName(jsonObject.getJSONObject("address").getString("name"));
                            oa.setCnee(jsonObject.getJSONObject("address").getString("cnee"));
                            oa.setCneeMobilePhone(jsonObject.getJSONObject("address").getString("cneeMobilePhone"));
                            orderListModel.setOriginalAmount(jsonObject.getDouble("originalAmount"));
                            orderListModel.setAmount(jsonObject.getDouble("amount"));
                            orderListModel.setGiftCard(jsonObject.getBoolean("isGiftCard"));
                            orderListModel.setDiscountAmount(jsonObject.getDouble("discountAmount"));
                            orderListModel.setDiffAmount(jsonObject.getDouble("diffAmount"));
                            orderListModel.setDatecreated(jsonObject.getString("datecreated"));
                            orderListModel.setOrderNo(jsonObject.getString("orderNo"));
                            orderListModel.setTradeNo(jsonObject.getString("tradeNo"));
                            orderListModel.setDelivery(jsonObject.getString("delivery"));
                            // The shops array is fetched again on each pass, and each entry
                            // becomes one OrderItemProdModel.
                            for (int j = 0; j < jsonObject.getJSONArray("shops").length(); j++) {
                                OrderItemProdModel orderItemProdModel = new OrderItemProdModel();
                                JSONObject shopsObject = jsonObject.getJSONArray("shops").getJSONObject(j);
                                orderItemProdModel.setId(shopsObject.getInt("id"));
                                orderItemProdModel.setCateid(shopsObject.getString("cateid"));
                                orderItemProdModel.setName(shopsObject.getString("name"));
                                orderItemProdModel.setCoverUrl(shopsObject.getString("coverUrl"));
                                orderItemProdModel.setOriginalPrice(shopsObject.getDouble("originalPrice"));
                                orderItemProdModel.setPrice(shopsObject.getDouble("price"));
                                orderItemProdModel.setOriginalAmount(shopsObject.getDouble("originalAmount"));
                                orderItemProdModel.setAmount(shopsObject.getDouble("amount"));
                                orderItemProdModel.setUnit(shopsObject.getString("unit"));
                                orderItemProdModel.setIsStepByMaxWeight(shopsObject.getInt("isStepByMaxWeight"));
                                orderItemProdModel.setSpecification(shopsObject.getString("specification"));
                                orderItemProdModel.setQuantity(shopsObject.getInt("quantity"));
                                orderItemProdModel.setDiffAmount(shopsObject.getDouble("diffAmount"));
                                orderItemProdModel.setWeight(shopsObject.getDouble("weight"));
                                orderItemProdModel.setMaxWeight(shopsObject.getDouble("maxWeight"));
                                orderItemProdModel.setMachiningTags(shopsObject.getString("machiningTags"));
                                OrderItemProdModelList.add(orderItemProdModel);
                            }
                            orderListModel.setOrderItemProdModelList(OrderItemProdModelList);
                            // addItem notifies the adapter once per order, so the list redraws row
                            // by row while the page is parsed.
                            myOuterAdapter.addItem(orderListModel);
                        }
                        // Reopens paging now that this page is in.
                        isLoading = true;
                        // Replaced after each current page with rows, so the listener always works
                        // from the latest page's start, limit and total.
                        upSclView.setScrollViewListener(new MyScrollView.IScrollChangedListener() {
                            @Override
                            public void onScrolledToBottom() {
                                // 滑到底部时加载下一页
                                if (isLoading) {
                                    isLoading = false;
                                    // Example: start 0, limit 10 and total 25 give nextStart 10,
                                    // then 20. From the page at 20, nextStart is 30, which is not
                                    // below 25, so no request is made and isLoading stays false
                                    // until a new search's response resets it.
                                    int nextStart = start + limit;
                                    if (nextStart < total) {
                                        // Reuses this call's status and keyword, captured from the
                                        // enclosing loadSearchData call.
                                        loadSearchData(status, nextStart, keyword);
                                    }
                                }
                            }

                            @Override
                            public void onScrolledToTop() {
                            }
                        });
                        //如果无数据显示无订单记录
                    } else {
                        // No matches: only the empty view shows, and the empty adapter installed
                        // for offset 0 stays in place.
                        search_box.setVisibility(View.GONE);
                        orderList.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(OrderSearch.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Puts the screen in its idle search state: keyboard raised, history list filled and an empty
     * results list. It runs from onCreate and again on every input click.
     */
    private void initData() {
        // A new progress dialog on each run, replacing the previous reference.
        loading = new Loading_view(this, R.style.CustomDialog);
        showSoftInputFromWindow(input);
        searchWords2.clear();
        // The default "" stands for no history; the empty string written by clearHistory is
        // treated the same way.
        searchWordsForStr = (String) SPUtils.getInstance().get("order_search_words", "");
        Log.e("searchWordsForStr", searchWordsForStr);
        if (searchWordsForStr.equals("")) {
            search_box.setVisibility(View.GONE);
        } else {
            search_box.setVisibility(View.VISIBLE);
            // Example: a stored "milk,,eggs" splits into [milk, "", eggs]; the loop below skips
            // any blank entry it receives, so only non-blank words reach searchWords2.
            searchWords = StringUtils.removeDuplicate(new ArrayList<String>(Arrays.asList(searchWordsForStr.split(","))));
            for (int i = 0; i < searchWords.size(); i++) {
                if (!searchWords.get(i).equals("")) {
                    searchWords2.add(searchWords.get(i)); // 为避免取出元素为空
                }
            }
            // Built once and bound to searchWords2; later runs refill that same list instead of
            // creating a new adapter.
            if (commonAdapter == null) {
                commonAdapter = new CommonAdapter<String>(this, R.layout.order_search_item, searchWords2) {
                    @Override
                    protected void convert(com.zhy.adapter.abslistview.ViewHolder viewHolder, String item, int position) {
                        viewHolder.setText(R.id.search_name, item);
                    }
                };
                searchListView.setAdapter(commonAdapter);
            }
        }
        // Resets the results to a new adapter over the current OrderListModelList.
        myOuterAdapter = new MyOuterAdapter(this, OrderListModelList);
        // The results list calls setScrollEnable(false); paging is driven by upSclView's
        // bottom-scroll listener, which loadSearchData installs.
        ScrollLinearLayoutManager testLayoutManager = new ScrollLinearLayoutManager(OrderSearch.this, LinearLayoutManager.VERTICAL, false);
        testLayoutManager.setScrollEnable(false);
        orderList.setLayoutManager(testLayoutManager);
        orderList.setAdapter(myOuterAdapter);
    }


    /**
     * Looks up the activity's views by id; every later method relies on these fields.
     */
    private void initView() {
        scan = (ImageView) findViewById(R.id.scan);
        searchLinearView = (LinearLayout) findViewById(R.id.searchLinearView);
        orderList = (RecyclerView) findViewById(R.id.orderList);
        noDataView = (RelativeLayout) findViewById(R.id.noDataView);
        clearHistory = (Button) findViewById(R.id.clearHistory);
        closeWin = (ImageView) findViewById(R.id.closeWin);
        input = (EditText) findViewById(R.id.input);
        search_box = (LinearLayout) findViewById(R.id.search_box);
        orderTitle = (RelativeLayout) findViewById(R.id.orderTitle);
        upSclView = (MyScrollView) findViewById(R.id.upSclView);
        searchListView = (MyListView) findViewById(R.id.searchListView);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen reloads the first page for the last keyword. If no search has
        // run, searchWord is empty and that empty keyword is still sent; loadSearchData installs
        // yet another adapter for offset 0 right after this one.
        myOuterAdapter = new MyOuterAdapter(this, OrderListModelList);
        orderList.setAdapter(myOuterAdapter);
        loadSearchData(-1, 0, searchWord);
    }

    /**
     * Binds one order card per OrderListModel in the list it was built with; addItem appends later
     * pages to that same list.
     */
    class MyOuterAdapter extends RecyclerView.Adapter<MyOuterAdapter.ViewHolder> {
        /**
         * The list shared with loadSearchData's appends and with the cancel callback's removal.
         */
        private List<OrderListModel> orderListModelList;
        public Context context;
        /**
         * Products named in a failed buy-again response; recreated on every bind and cleared when
         * buyAg starts.
         */
        public List<CartProdModle> cartProdModleList;
        /**
         * buyAg dismisses it on a successful buy-again when it is set.
         */
        public NoProdDialog noProdDialog;

        /**
         * Appends one order and redraws the whole list.
         */
        public void addItem(OrderListModel orderListModel) {
            orderListModelList.add(orderListModel);
            notifyDataSetChanged();
        }

        public MyOuterAdapter(Context mContext, List<OrderListModel> orderListModelList) {
            context = mContext;
            this.orderListModelList = orderListModelList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root layout params of the item layout are not
            // applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_outer, null, false);
            return new ViewHolder(view);
        }

        /**
         * Asks the server to put an order's items back in the cart. Status 0 opens the cart. Any
         * other status shows the server message and fills cartProdModleList with the products
         * listed in "data", but the products are not shown here.
         */
        private void buyAg(int orderId, int template) {
            // Cleared before the request, so the products from a failure replace any left from an
            // earlier call.
            cartProdModleList.clear();
            Request.getInstance().buyAgain(context, orderId, template, new CommonCallback() {
                @Override
                public void onSuccess(String response, int status, String msg) throws JSONException, IOException {
                    if (status == 0) {
                        if (noProdDialog != null) {
                            noProdDialog.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setClass(context, CartActivity.class);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        // A non-zero status is expected to carry a "data" array of products with
                        // id, name and coverUrl; without it, getJSONArray throws after the toast
                        // has appeared.
                        JSONObject object = new JSONObject(response);
                        JSONArray jsonArray = object.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            CartProdModle pro = new CartProdModle();
                            JSONObject prod = jsonArray.getJSONObject(j);
                            pro.setId(prod.getInt("id"));
                            pro.setName(prod.getString("name"));
                            pro.setCoverUrl(prod.getString("coverUrl"));
                            cartProdModleList.add(pro);
                        }
                    }
                }

                @Override
                public void onError(Exception e) throws IOException, JSONException {
                    Toast.makeText(context, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Replaced on every bind; the field is shared by all rows of this adapter.
            cartProdModleList = new ArrayList<>();
            final OrderListModel orderListModelItem = orderListModelList.get(position);
            holder.order_item_no.setText("订单号：" + orderListModelItem.getOrderNo());
            // The card total is amount minus diffAmount. Example: amount 58.0 with diffAmount 3.5
            // shows 54.5, formatted through OrderList.df.
            holder.order_item_total.setText("¥" + OrderList.df.format(orderListModelItem.getAmount() - orderListModelItem.getDiffAmount()));
            holder.order_item_delivery.setText(orderListModelItem.getDelivery());
            // Both buttons start hidden because the view may be recycled from a row with another
            // status; the checks below reopen the one that applies.
            holder.order_item_pay_btn.setVisibility(View.GONE);
            holder.order_item_pingjia_btn.setVisibility(View.GONE);
            // The difference line appears only for a non-zero diffAmount, compared exactly as a
            // double.
            if (orderListModelItem.getDiffAmount() != 0) {
                holder.order_item_diffAmount.setVisibility(View.VISIBLE);
                holder.order_item_diffAmount_llt.setVisibility(View.VISIBLE);
                holder.order_item_diffAmount.setText("¥" + OrderList.df.format(orderListModelItem.getDiffAmount()));
            } else {
                holder.order_item_diffAmount.setVisibility(View.GONE);
                holder.order_item_diffAmount_llt.setVisibility(View.GONE);
            }

            // Status 0 offers payment and 3 offers evaluation; later checks set buy-again, the
            // complete icon, delete and the status colour. Example: status 5 shows buy-again and
            // delete, keeps its status name and greys it; status 1 shows none of them and restores
            // the default colour.
            if (orderListModelItem.getStatus() == 0) {
                holder.order_item_pay_btn.setVisibility(View.VISIBLE);
            } else if (orderListModelItem.getStatus() == 3) {
                holder.order_item_pingjia_btn.setVisibility(View.VISIBLE);
            }
            if (orderListModelItem.getStatus() == 3 || orderListModelItem.getStatus() == 4 || orderListModelItem.getStatus() == 5) {
                holder.order_item_buy_again_btn.setVisibility(View.VISIBLE);
            } else {
                holder.order_item_buy_again_btn.setVisibility(View.GONE);
            }

            if (orderListModelItem.getStatus() == 4 || orderListModelItem.getStatus() == 3) {
                holder.complete_icon.setVisibility(View.VISIBLE);
                // Statuses 3 and 4 show the icon instead of text, and the text is cleared so a
                // recycled view shows no old name.
                holder.order_item_status.setText("");
            } else {
                holder.complete_icon.setVisibility(View.GONE);
                holder.order_item_status.setText(orderListModelItem.getStatusName());
            }

            if (orderListModelItem.getStatus() == 4 || orderListModelItem.getStatus() == 5 || orderListModelItem.getStatus() == 3) {
                holder.order_delete.setVisibility(View.VISIBLE);
                if (orderListModelItem.getStatus() == 5) {
                    holder.order_item_status.setTextColor(Color.parseColor("#999999"));
                } else {
                    holder.order_item_status.setTextColor(Color.parseColor("#008FD7"));
                }
            } else {
                holder.order_delete.setVisibility(View.GONE);
                // Restores the colours captured when the holder was created, undoing a grey or
                // blue colour set for an earlier row.
                holder.order_item_status.setTextColor(holder.statusTextColors);
            }
            // For an unpaid order (status 0) the button cancels after confirmation; for any other
            // status it opens RefundApplication.
            holder.order_item_cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderListModelItem.getStatus() == 0) {
                        new android.app.AlertDialog.Builder(context)
                                .setTitle("取消订单")
                                .setMessage("是否取消该订单")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The request is signed: the order id and a
                                                // timestamp go into the map from which Encryption
                                                // derives the sign, so both must be set before the
                                                // Encryption object is built.
                                                OrderCanaelService.Params params = new OrderCanaelService.Params();
                                                params.setOrderid(orderListModelList.get(position).getId());
                                                params.setTs(Encryption.getTs());
                                                Encryption encryption = new Encryption(params.object2Map());
                                                params.setSign(encryption.getSign());
                                                // Sent with the stored deliverSiteId and token, the
                                                // app version name and "0"; missing stored values
                                                // default to empty strings.
                                                RetrofitProvider.getInstance()
                                                        .create(OrderCanaelService.class)
                                                        .cancelOrder(params, (String) SPUtils.getInstance().get("deliverSiteId", ""), (String) SPUtils.getInstance().get("token", ""), AppUtils.getVersionName(OrderSearch.this),"0")
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(new Action1<OrderCanaelService.CartRes>() {
                                                            @Override
                                                            public void call(OrderCanaelService.CartRes cartRes) {
                                                                // A non-zero code ends here silently, with no
                                                                // message and no change to the list.
                                                                if (cartRes.getCode() == 0) {
                                                                    // A successful cancel posts DeleteOrderEvent.
                                                                    // OrderCancelEvent is posted only when this
                                                                    // adapter's list is empty. The cancelled row is
                                                                    // removed from the list first.
                                                                    orderListModelList.remove(orderListModelItem);
                                                                    notifyDataSetChanged();
                                                                    RxBus.Companion.getDefault().post(new DeleteOrderEvent());
                                                                    if (orderListModelList.size() == 0) {
                                                                        RxBus.Companion.getDefault().post(new OrderCancelEvent());
                                                                    }
                                                                }
                                                            }
                                                        }, new Action1<Throwable>() {
                                                            @Override
                                                            public void call(Throwable throwable) {
                                                                // Network and parse failures are printed and then
                                                                // reported with the standard network-error text.
                                                                throwable.printStackTrace();
                                                                Toast.makeText(OrderSearch.this, Constant.NET_BREAK, Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                            }
                                        }
                                ).setNegativeButton("取消", null)
                                .create().show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(OrderSearch.this, RefundApplication.class);
                        // Passes isAll true, the order's refundAmount and its id as extras.
                        intent.putExtra("isAll", true);
                        intent.putExtra("refundAmount", orderListModelItem.getRefundAmount());
                        intent.putExtra("orderid", orderListModelItem.getId());
                        startActivity(intent);
                    }
                }
            });

            holder.order_item_buy_again_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gift-card orders reorder through CardOrderConfirm using the first product's
                    // id and quantity, so such an order needs at least one product, since get(0)
                    // throws on an empty list. Other orders go through buyAg with template 0.
                    if (orderListModelItem.isGiftCard()) {
                        Intent intent = new Intent();
                        intent.putExtra("cardId", orderListModelItem.getOrderItemProdModelList().get(0).getId());
                        intent.putExtra("quantity", orderListModelItem.getOrderItemProdModelList().get(0).getQuantity());
                        intent.setClass(OrderSearch.this, CardOrderConfirm.class);
                        startActivity(intent);
                    } else {
                        buyAg(orderListModelItem.getId(), 0);
                    }

                }
            });

            holder.order_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request and the first-page reload both happen inside this
                    // confirmation dialog.
                    DeleteOrderDialog removeProdDialog = new DeleteOrderDialog(context, R.style.MyDialog, orderListModelList.get(position).getId());
                    removeProdDialog.show();
                    removeProdDialog.setCancelable(true);
                }
            });

            holder.order_item_pay_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                    // This activity finishes before Pay starts. The amount passed is getAmount()
                    // unchanged, unlike the card total, which subtracts diffAmount.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderid", orderListModelList.get(position).getId());
                    bundle.putDouble("amount", (orderListModelList.get(position).getAmount()));
                    intent.putExtras(bundle);
                    intent.setClass(context, Pay.class);
                    context.startActivity(intent);
                }
            });
            holder.order_item_pingjia_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The whole OrderListModel is passed under "orderListMode"; the cast throws
                    // ClassCastException at runtime if the model does not implement Serializable.
                    bundle.putSerializable("orderListMode", (Serializable) orderListModelList.get(position));
                    intent.putExtras(bundle);
                    intent.setClass(context, Evaluate.class);
                    ((Activity) context).startActivityForResult(intent, 41);
                }
            });
            // More than one product gives a horizontal strip of images (type 1) with a count such
            // as 共3种; one product or none gives a detailed vertical row (type 0).
            if (orderListModelItem.getOrderItemProdModelList().size() > 1) {
                holder.order_list_package_box.setVisibility(View.VISIBLE);
                holder.order_list_box.setVisibility(View.GONE);
                holder.confirm_order_package_num.setText("共" + orderListModelItem.getOrderItemProdModelList().size() + "种");
                myInnerAdapter = new MyInnerAdapter(context, orderListModelItem.getOrderItemProdModelList(), 1, String.valueOf(orderListModelItem.getId()));
                LinearLayoutManager layoutmanager = new LinearLayoutManager(context);
                layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.confirm_order_package.setLayoutManager(layoutmanager);
                holder.confirm_order_package.setAdapter(myInnerAdapter);
            } else {
                holder.order_list_package_box.setVisibility(View.GONE);
                holder.order_list_box.setVisibility(View.VISIBLE);
                // Detailed single-product list, whose layout manager calls setScrollEnable(false)
                // like the outer results list.
                myInnerAdapter = new MyInnerAdapter(context, orderListModelItem.getOrderItemProdModelList(), 0, String.valueOf(orderListModelItem.getId()));
                ScrollLinearLayoutManager testLayoutManager = new ScrollLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                testLayoutManager.setScrollEnable(false);
                holder.order_item_inner.setLayoutManager(testLayoutManager);
                holder.order_item_inner.setAdapter(myInnerAdapter);
            }
            // Tapping the card body opens OrderDetails for this order.
            holder.prod_item_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderid", orderListModelList.get(position).getId());
                    intent.putExtras(bundle);
                    intent.setClass(OrderSearch.this, OrderDetails.class);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return orderListModelList.size();
        }

        /**
         * Holds every view of an order card; the fields are looked up once here and rebound on
         * each onBindViewHolder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView order_item_no, order_item_status, order_item_total, order_item_diffAmount, order_item_delivery, confirm_order_package_num;
            public Button order_item_buy_again_btn, order_item_cancel_btn, order_item_pay_btn, order_item_pingjia_btn;
            public RecyclerView order_item_inner, confirm_order_package;
            public LinearLayout order_item_diffAmount_llt, order_list_package_box, order_list_box;
            public ImageView order_delete;
            public ImageView complete_icon;
            public LinearLayout prod_item_box;
            /**
             * Default status colours from the layout, kept so recycled rows can be reset after
             * grey or blue was applied.
             */
            public ColorStateList statusTextColors;

            public ViewHolder(View itemView) {
                super(itemView);
                complete_icon = (ImageView) itemView.findViewById(R.id.complete_icon);
                order_list_box = (LinearLayout) itemView.findViewById(R.id.order_list_box);
                confirm_order_package_num = (TextView) itemView.findViewById(R.id.confirm_order_package_num);
                order_item_no = (TextView) itemView.findViewById(R.id.order_item_no);
                order_item_buy_again_btn = (Button) itemView.findViewById(R.id.order_item_buy_again_btn);
                order_item_status = (TextView) itemView.findViewById(R.id.order_item_status);
                // Read right after lookup, before any bind changes the colour.
                statusTextColors = order_item_status.getTextColors();
                order_item_total = (TextView) itemView.findViewById(R.id.order_item_total);
                order_item_diffAmount = (TextView) itemView.findViewById(R.id.order_item_diffAmount);
                order_item_delivery = (TextView) itemView.findViewById(R.id.order_item_delivery);
                order_delete = (ImageView) itemView.findViewById(R.id.order_delete);
                order_item_pay_btn = (Button) itemView.findViewById(R.id.order_item_pay_btn);
                order_item_pingjia_btn = (Button) itemView.findViewById(R.id.order_item_pingjia_btn);
                order_item_cancel_btn = (Button) itemView.findViewById(R.id.order_item_cancel_btn);
                order_item_inner = (RecyclerView) itemView.findViewById(R.id.order_item_inner);
                order_item_diffAmount_llt = (LinearLayout) itemView.findViewById(R.id.order_item_diffAmount_llt);
                confirm_order_package = (RecyclerView) itemView.findViewById(R.id.confirm_order_package);
                order_list_package_box = (LinearLayout) itemView.findViewById(R.id.order_list_package_box);
                prod_item_box = (LinearLayout) itemView.findViewById(R.id.prod_item_box);
            }
        }

        /**
         * Confirms deleting one order. On success, the results are rebuilt from the first page for
         * searchWord; a failed status shows a short toast, and a network error only closes the
         * dialog.
         */
        public class DeleteOrderDialog extends Dialog {//删除订单确认Dialog
            /**
             * Shadows the outer adapter's context field inside this dialog.
             */
            Context context;
            Button removeNoProdBtn;
            Button backCartBtn;
            /**
             * Fixed when the dialog is created, so it keeps the tapped order even if the list
             * changes in the meantime.
             */
            int orderId;

            public DeleteOrderDialog(Context context, int theme, int orderId) {
                super(context, theme);
                this.context = context;
                this.orderId = orderId;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The buttons exist only after setContentView, so initView must run after it.
                setContentView(R.layout.delete_order_dialog);
                initView();
            }

            private void initView() {
                backCartBtn = (Button) findViewById(R.id.backCartBtn);
                removeNoProdBtn = (Button) findViewById(R.id.removeNoProdBtn);
                // Closes without deleting.
                backCartBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                removeNoProdBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Request.getInstance().deleteOrder(OrderSearch.this, orderId, new CommonCallback() {
                            @Override
                            public void onSuccess(String response, int status, String msg) throws JSONException, IOException {
                                if (status == 0) {
                                    // Same reload as onRestart: a new adapter over
                                    // OrderListModelList, then the first page for searchWord.
                                    myOuterAdapter = new MyOuterAdapter(OrderSearch.this, OrderListModelList);
                                    orderList.setAdapter(myOuterAdapter);
                                    loadSearchData(-1, 0, searchWord);
                                } else
                                    T.showToast("失败");
                                // Dismissed after both a successful and a failed status.
                                dismiss();
                            }

                            @Override
                            public void onError(Exception e) throws IOException, JSONException {
                                dismiss();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Binds one order's products in one of two layouts chosen by type: 1 gives image-only tiles,
     * and any other value gives a detailed product row.
     */
    class MyInnerAdapter extends RecyclerView.Adapter<MyInnerAdapter.ViewHolder> {
        public Context context;
        private List<OrderItemProdModel> orderItemProdModelList;
        private int type;
        /**
         * The order id as a string; taps parse it back to an int for OrderDetails.
         */
        String id;

        public MyInnerAdapter(Context mContext, List<OrderItemProdModel> orderItemProdModelList, int type, String orderId) {
            context = mContext;
            this.orderItemProdModelList = orderItemProdModelList;
            this.type = type;
            id = orderId;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // The layout comes from the adapter-wide type, not from the item, so all rows of one
            // adapter look the same.
            if (type == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.confirm_order_img_item, null, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_list_item_prod, null, false);
            }

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            OrderItemProdModel orderItemProdModel = orderItemProdModelList.get(position);
            if (type == 1) {
                // An empty coverUrl starts no load; otherwise the image loads at 200x200 in
                // RGB_565, neither read from nor written to Picasso's memory cache.
                if (!orderItemProdModel.getCoverUrl().equals("")) {
                    Picasso.with(context).load(orderItemProdModel.getCoverUrl()).
                            resize(200, 200).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(holder.confirm_order_img_item_img);
                }
                holder.confirm_order_img_item_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderid", Integer.parseInt(id));
                        intent.putExtras(bundle);
                        intent.setClass(OrderSearch.this, OrderDetails.class);
                        context.startActivity(intent);
                    }
                });
            } else {
                // Tapping the row's content area opens OrderDetails; tapping the product image
                // opens ProductDialog instead.
                holder.order_list_item_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("orderid", Integer.parseInt(id));
                        intent.putExtras(bundle);
                        intent.setClass(OrderSearch.this, OrderDetails.class);
                        context.startActivity(intent);
                    }
                });
                if (!orderItemProdModel.getCoverUrl().equals("")) {
                    Picasso.with(context).load(orderItemProdModel.getCoverUrl()).
                            resize(200, 200).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(holder.order_list_item_prod_img);
                }
                holder.order_list_item_prod_title.setText(orderItemProdModel.getName());
                holder.order_list_item_prod_specification.setText("规格：" + orderItemProdModel.getSpecification());
                holder.order_list_item_prod_price.setText("￥" + OrderList.df.format(orderItemProdModel.getPrice()));
                // A non-zero diffAmount shows the refunded difference and the actual weight in
                // grams. Example: weight 480.0 prints as 实称:480.0g, and the difference is
                // formatted by OrderList.df.
                if (orderItemProdModel.getDiffAmount() != 0) {
                    holder.order_list_item_diffAmount.setText("退差 ¥ " + OrderList.df.format(orderItemProdModel.getDiffAmount()));
                    holder.order_list_item_weight.setText("实称:" + orderItemProdModel.getWeight() + "g");
                } else {
                    holder.order_list_item_diffAmount.setVisibility(View.GONE);
                    holder.order_list_item_weight.setVisibility(View.GONE);
                }
                // The weight info icon appears whenever maxWeight is non-zero.
                if (orderItemProdModel.getMaxWeight() != 0) {
                    holder.weight_instruct.setVisibility(View.VISIBLE);
                } else {
                    holder.weight_instruct.setVisibility(View.GONE);
                }


                // The literal "null" is checked because org.json's getString turns a JSON null
                // into the text "null".
                if (orderItemProdModel.getMachiningTags().equals("") || orderItemProdModel.getMachiningTags().equals("null")) {
                    holder.machiningTagsContent.setVisibility(View.GONE);
                } else {
                    holder.machiningTagsContent.setVisibility(View.VISIBLE);
                    holder.machiningTagsBox.setText("虾笨加工服务:" + orderItemProdModel.getMachiningTags());
                }

                // Weight-stepped products show grams, and the cast applies to maxWeight alone
                // before multiplying. Example: maxWeight 250.0 and quantity 3 show 数量：750 with
                // unit g and a /500g price unit.
                if (orderItemProdModel.getIsStepByMaxWeight() == 1) {
                    holder.order_list_item_prod_quantity.setText("数量：" + (int) orderItemProdModel.getMaxWeight() * orderItemProdModel.getQuantity());
                    holder.order_list_item_prod_unit_b.setText("g");
                    holder.order_list_item_prod_amount.setText("¥" + OrderList.df.format(orderItemProdModel.getAmount()));
                    holder.order_list_item_prod_unit_a.setText("/500g");
                } else {
                    // Other products show the plain quantity, with their own unit on both unit
                    // labels.
                    holder.order_list_item_prod_quantity.setText("数量：" + orderItemProdModel.getQuantity());
                    holder.order_list_item_prod_unit_a.setText("/" + orderItemProdModel.getUnit());
                    holder.order_list_item_prod_unit_b.setText("" + orderItemProdModel.getUnit());
                    holder.order_list_item_prod_amount.setText("¥" + OrderList.df.format(orderItemProdModel.getAmount()));
                }
                // Exact double comparison: any difference, however small, shows the struck-through
                // original amount.
                if (orderItemProdModel.getAmount() != orderItemProdModel.getOriginalAmount()) {
                    holder.order_list_item_prod_originalAmount.setVisibility(View.VISIBLE);
                    holder.order_list_item_prod_originalAmount.setText("¥" + OrderList.df.format(orderItemProdModel.getOriginalAmount()));
                    holder.order_list_item_prod_originalAmount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                holder.weight_instruct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast needs the context to be an Activity, which holds because the
                        // outer adapter passes in this OrderSearch.
                        BottomStyleDialog.getInstance((Activity) context).show();
                    }
                });
                holder.order_list_item_prod_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the product dialog for this product's id with "0" as its second
                        // argument, using the activity's support fragment manager.
                        ProductDialog productDialog = new ProductDialog(String.valueOf(orderItemProdModelList.get(position).getId()), "0");
                        productDialog.show(getSupportFragmentManager(), "dialog");
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return orderItemProdModelList.size();
        }

        /**
         * Both layouts share this holder; views absent from the inflated layout stay null, and
         * each type's branch touches only the views of its own layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView order_list_item_prod_title, order_list_item_prod_specification, order_list_item_prod_price, order_list_item_prod_unit_a, order_list_item_prod_quantity,
                    order_list_item_prod_unit_b, order_list_item_prod_amount, order_list_item_prod_originalAmount, order_list_item_weight, order_list_item_diffAmount, machiningTagsBox;
            public ImageView weight_instruct, confirm_order_img_item_img, order_list_item_prod_img;
            public LinearLayout order_list_item_content, machiningTagsContent;

            public ViewHolder(View itemView) {
                super(itemView);
                machiningTagsBox = (TextView) itemView.findViewById(R.id.machiningTagsBox);
                machiningTagsContent = (LinearLayout) itemView.findViewById(R.id.machiningTagsContent);
                order_list_item_prod_title = (TextView) itemView.findViewById(R.id.order_list_item_prod_title);
                order_list_item_prod_specification = (TextView) itemView.findViewById(R.id.order_list_item_prod_specification);
                order_list_item_prod_price = (TextView) itemView.findViewById(R.id.order_list_item_prod_price);
                order_list_item_prod_unit_a = (TextView) itemView.findViewById(R.id.order_list_item_prod_unit_a);
                order_list_item_prod_quantity = (TextView) itemView.findViewById(R.id.order_list_item_prod_quantity);
                order_list_item_prod_unit_b = (TextView) itemView.findViewById(R.id.order_list_item_prod_unit_b);
                order_list_item_prod_amount = (TextView) itemView.findViewById(R.id.order_list_item_prod_amount);
                order_list_item_prod_originalAmount = (TextView) itemView.findViewById(R.id.order_list_item_prod_originalAmount);
                order_list_item_prod_img = (ImageView) itemView.findViewById(R.id.order_list_item_prod_img);
                order_list_item_content = (LinearLayout) itemView.findViewById(R.id.order_list_item_content);
                weight_instruct = (ImageView) itemView.findViewById(R.id.weight_instruct);
                order_list_item_weight = (TextView) itemView.findViewById(R.id.order_list_item_weight);
                order_list_item_diffAmount = (TextView) itemView.findViewById(R.id.order_list_item_diffAmount);
                confirm_order_img_item_img = (ImageView) itemView.findViewById(R.id.confirm_order_img_item_img);
            }
        }

    }
}
