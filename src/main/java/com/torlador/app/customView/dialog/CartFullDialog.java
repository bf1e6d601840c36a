/*
 * Shows a full-width bottom dialog that lists cart products in a 4-column grid, grouped under
 * section headers, and lets the user pick products to follow or to remove from the cart. loadData
 * fetches the cart through Request, and initData flattens the response into the shared list that
 * CartFullAdapter displays. The adapter hands each row back to bindType1 or bindType2, whose click
 * handlers flip selection flags on that same list and rebuild the shopids/scids id lists. The
 * follow and remove buttons send those ids, reload the data and post a CartRefresh event through
 * RxBus. onCreate must find the views before it binds listeners or attaches the adapter.
 */
package com.torlador.app.customView.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torlador.app.R;
import com.torlador.app.customView.dialog.bean.CartFullBean;
import com.torlador.app.event.CartRefresh;
import com.torlador.app.event.RxBus;
import com.torlador.app.net.CommonCallback;
import com.torlador.app.net.Request;
import com.torlador.app.utils.GsonUtil;
import com.torlador.app.utils.StringUtils;
import com.torlador.app.utils.T;
import com.torlador.app.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CartFullDialog extends Dialog {
    /**
     * Kept for the requests, toasts and Picasso loads made from listeners after construction.
     */
    Context context;
    private TextView word;
    private RelativeLayout top, head, bottom;
    private Button follow, remove;
    private RecyclerView recyclerView;
    private CartFullAdapter cartFullAdapter;
    private ImageView close;
    /**
     * Flat grid data: section header rows (isTitle 1) followed by their products, in display
     * order. The adapter holds this same list object, so changes here show up after a notify call.
     */
    private List<CartFullBean.DataBean.ItemBean> list = new ArrayList<>();
    /**
     * shopids and scids are filled together in one loop, so index i in both lists refers to the
     * same selected product. They are always rebuilt from the flags, never patched.
     */
    private List<String> shopids = new ArrayList<>();
    private List<String> scids = new ArrayList<>();
    /**
     * Every product in each section, as filled by initData. The section headers compare these
     * sizes with the matching selected* lists.
     */
    private List<CartFullBean.DataBean.ItemBean> noStockItems = new ArrayList<>();
    private List<CartFullBean.DataBean.ItemBean> recentItems = new ArrayList<>();
    private List<CartFullBean.DataBean.ItemBean> olderItems = new ArrayList<>();
    /**
     * Selected products per section. Only product taps in bindType2 rebuild these lists.
     */
    private List<CartFullBean.DataBean.ItemBean> selectedNoStock = new ArrayList<>();
    private List<CartFullBean.DataBean.ItemBean> selectedRecent = new ArrayList<>();
    private List<CartFullBean.DataBean.ItemBean> selectedOlder = new ArrayList<>();
    /**
     * Saved from the last successful load so the label can return to the capacity text when the
     * selection becomes empty.
     */
    private int count, maxCount;

    /**
     * Zero decor padding, MATCH_PARENT width and bottom gravity make the window sit flush along
     * the bottom edge of the screen at full width.
     */
    public CartFullDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(attributes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_full_dialog);
        // initView has to run first, because initBind and initAdapter both use the views it finds.
        initView();
        initBind();
        // On this first call list is still empty, so loadData skips its notify branch while
        // cartFullAdapter has not been created yet.
        loadData();
        initAdapter();
    }

    private void initAdapter() {

        // The adapter gets the dialog's own list rather than a copy. That is why initData filling
        // list and then notifyDataSetChanged is enough to refresh the grid.
        cartFullAdapter = new CartFullAdapter(context, list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 4, GridLayoutManager.VERTICAL, false);
        // The layout manager must be set before setAdapter. Setting the adapter triggers
        // onAttachedToRecyclerView, which installs the span lookup only if a GridLayoutManager is
        // already present.
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(cartFullAdapter);
    }

    /**
     * Empties the grid right away, then refills it from the server response. It is also the reload
     * path after a follow or remove succeeds.
     */
    private void loadData() {
        // Emptying list here is required, because initData only appends to it and would otherwise
        // duplicate every row.
        if (list.size() > 0) {
            list.clear();
            cartFullAdapter.notifyDataSetChanged();
        }
        Request.getInstance().getCartFull(context, new CommonCallback() {
            @Override
            public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                Log.e("购物车已满", response);
                // A code of 0 is the success case. Any other code leaves the grid empty and passes
                // msg on.
                if (code == 0) {
                    CartFullBean bean = GsonUtil.getGson().fromJson(response, CartFullBean.class);
                    initData(bean.getData());
                    cartFullAdapter.notifyDataSetChanged();

                    // The label shows the current item count and the cart's upper limit, both
                    // taken from the response.
                    count = bean.getData().getCount();
                    maxCount = bean.getData().getMaxcount();
                    word.setText("现有" + count + "件商品，购物车容量上限为" + maxCount + "件");
                    // After a reload the old ids no longer match the rows just built, so they are
                    // dropped and are not sent again.
                    if (scids.size() > 0) {
                        scids.clear();
                    }
                    if (shopids.size() > 0) {
                        shopids.clear();
                    }

                } else {
                    T.showToast(msg);
                }

            }

            @Override
            public void onError(Exception e) throws IOException, JSONException {

            }
        });
    }

    /**
     * Builds the flat grid list as up to three sections in a fixed order: no stock, added within 7
     * days (servenDayOut 0), added over 7 days (servenDayOut 1). An empty section gets no header.
     * noStockItems/recentItems/olderItems keep each section's products so selection counts can be
     * compared with them later.
     */
    private void initData(CartFullBean.DataBean data) {
        // Only the section lists are reset here. The flat list is expected to be empty already,
        // which loadData ensures.
        if (noStockItems.size() > 0) {
            noStockItems.clear();
        }
        if (recentItems.size() > 0) {
            recentItems.clear();
        }
        if (olderItems.size() > 0) {
            olderItems.clear();
        }

        // Each header row is a blank ItemBean marked with isTitle 1 and carrying its section's
        // flag, isoffline 1 here. bindType1 and the selection code recognise the header by that
        // flag.
        if (data.getOffData().size() != 0) {//无货商品
            CartFullBean.DataBean.ItemBean itemBean = new CartFullBean.DataBean.ItemBean();
            itemBean.setIsTitle(1);
            itemBean.setIsoffline(1);
            // The header is added before its products so that it is drawn above them and its
            // full-width span starts a new grid row.
            list.add(itemBean);
            for (int i = 0; i < data.getOffData().size(); i++) {
                list.add(data.getOffData().get(i));
                noStockItems.add(data.getOffData().get(i));
            }
        }
        // This header's servenDayOut is set to 0, and its isoffline is left as the bean's default.
        if (data.getOnSenvenData().size() != 0) {
            CartFullBean.DataBean.ItemBean itemBean = new CartFullBean.DataBean.ItemBean();
            itemBean.setIsTitle(1);
            itemBean.setServenDayOut(0);
            list.add(itemBean);
            for (int i = 0; i < data.getOnSenvenData().size(); i++) {
                list.add(data.getOnSenvenData().get(i));
                recentItems.add(data.getOnSenvenData().get(i));
            }
        }

        if (data.getOutSenvenData().size() != 0) {
            CartFullBean.DataBean.ItemBean itemBean = new CartFullBean.DataBean.ItemBean();
            itemBean.setIsTitle(1);
            itemBean.setServenDayOut(1);
            list.add(itemBean);

            for (int i = 0; i < data.getOutSenvenData().size(); i++) {
                list.add(data.getOutSenvenData().get(i));
                olderItems.add(data.getOutSenvenData().get(i));
            }
        }
    }

    /**
     * Wires the close, follow and remove buttons. follow and remove read the id lists as they
     * stand at the moment of the click.
     */
    private void initBind() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartFullDialog.this.dismiss();
            }
        });
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are joined into single strings for the request. The join format is
                // whatever StringUtils.listToString produces.
                String followshopids = StringUtils.listToString(shopids);

                String followscids = StringUtils.listToString(scids);

                // With nothing selected, no request is sent. The two lists always have the same
                // size, so checking both is the same as checking either.
                if (shopids.size() == 0 || scids.size() == 0) {
                    ToastUtil.showToast(context, "未选中商品");
                } else {
                    Request.getInstance().addFollows(context, followshopids, followscids, new CommonCallback() {
                        @Override
                        public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                            Log.e("批量添加关注", response);
                            if (code == 0) {
                                // On success the grid is reloaded, and then a CartRefresh(true)
                                // event is posted so other RxBus subscribers can refresh their own
                                // cart views.
                                loadData();
                                ToastUtil.showToast(context, "添加成功");
                                RxBus.Companion.getDefault().post(new CartRefresh(true));

                            } else {
                                ToastUtil.showToast(context, msg);
                            }
                        }

                        @Override
                        public void onError(Exception e) throws IOException, JSONException {

                        }
                    });
                }
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal needs only the cart entry ids (scids), not the shop ids.
                String removescids = StringUtils.listToString(scids);

                if (scids.size() == 0) {
                    ToastUtil.showToast(context, "未选中商品");
                    return;
                } else {
                    Request.getInstance().removeCart(context, removescids, new CommonCallback() {
                        @Override
                        public void onSuccess(String response, int code, String msg) throws JSONException, IOException {
                            Log.e("删除商品", response);
                            if (code == 0) {
                                // Reloading also clears shopids and scids, so the removed entries
                                // cannot be sent a second time.
                                loadData();
                                ToastUtil.showToast(context, "删除成功");
                                RxBus.Companion.getDefault().post(new CartRefresh(true));

                            } else {
                                ToastUtil.showToast(context, msg);
                            }
                        }

                        @Override
                        public void onError(Exception e) throws IOException, JSONException {

                        }
                    });
                }

            }
        });
    }

    private void initView() {
        // These ids must exist in the cart_full_dialog layout, or the fields stay null and later
        // calls on them fail.
        word = (TextView) findViewById(R.id.word);
        top = (RelativeLayout) findViewById(R.id.top);
        head = (RelativeLayout) findViewById(R.id.head);
        bottom = (RelativeLayout) findViewById(R.id.bottom);
        follow = (Button) findViewById(R.id.follow);
        remove = (Button) findViewById(R.id.remove);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        close = (ImageView) findViewById(R.id.close);
    }

    /**
     * Inner (non-static) adapter, so its bind methods can delegate to the dialog's
     * bindType1/bindType2, which use the dialog's fields.
     */
    class CartFullAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The values line up with ItemBean.isTitle: 1 selects the header layout and 0 selects the
         * product layout.
         */
        public static final int TYPE_TWO = 0;
        public static final int TYPE_ONE = 1;

        Context context;
        List<CartFullBean.DataBean.ItemBean> list;

        public CartFullAdapter(Context context, List<CartFullBean.DataBean.ItemBean> list) {
            this.context = context;
            this.list = list;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the row's isTitle value, as returned by getItemViewType.
            switch (viewType) {
                case TYPE_ONE:
                    return new MyViewHolder1(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_full_dialog_item_title, parent, false));
                case TYPE_TWO:
                    return new MyViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_full_dialog_item, parent, false));
                default:
                    Log.d("error", "viewholder is null");
                    return null;
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding is done by the dialog's methods, which read from the dialog's list. That is
            // the same object as this adapter's list.
            if (holder instanceof MyViewHolder1) {
                bindType1((MyViewHolder1) holder, position);
            } else if (holder instanceof MyViewHolder2) {
                bindType2((MyViewHolder2) holder, position);
            }
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is read straight from the isTitle flag. For example, a header row
            // gives 1 (TYPE_ONE), and a product row with isTitle 0 gives TYPE_TWO.
            return list.get(position).getIsTitle();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                // Headers take all 4 spans so each one fills a whole row. Products take 1 span,
                // giving 4 products per row.
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        switch (type) {
                            case TYPE_ONE:
                                return 4;
                            default:
                                return 1;
                        }
                    }
                });
            }
        }


        /**
         * Product cell: cover image, selection icon, and an overlay that is shown for no-stock
         * items.
         */
        class MyViewHolder2 extends RecyclerView.ViewHolder {

            private RelativeLayout item;
            private ImageView img;
            private ImageView selectView;
            private RelativeLayout noStockBg;
            private TextView noStockText;

            public MyViewHolder2(View inflate) {
                super(inflate);
                item = (RelativeLayout) inflate.findViewById(R.id.item);
                img = (ImageView) inflate.findViewById(R.id.img);
                selectView = (ImageView) inflate.findViewById(R.id.selectView);
                noStockText = (TextView) inflate.findViewById(R.id.noStockText);
                noStockBg = (RelativeLayout) inflate.findViewById(R.id.noStockBg);
            }
        }

        /**
         * Section header row: title text and a tick icon that selects or clears the whole section.
         */
        class MyViewHolder1 extends RecyclerView.ViewHolder {
            private RelativeLayout main;
            private TextView text;
            private ImageView selectView;

            public MyViewHolder1(View inflate) {
                super(inflate);
                selectView = (ImageView) inflate.findViewById(R.id.selectView);
                text = (TextView) inflate.findViewById(R.id.text);
                main = (RelativeLayout) inflate.findViewById(R.id.main);

            }
        }
    }

    /**
     * Binds one product cell and installs the tap handler that toggles it and recomputes every
     * selection list and header tick.
     */
    private void bindType2(CartFullAdapter.MyViewHolder2 holder, int position) {
        final CartFullBean.DataBean.ItemBean itemBean = list.get(position);
        // The overlay is set to VISIBLE or GONE explicitly in both branches because recycled
        // holders may still show the previous row's state.
        if (itemBean.getIsoffline() == 1) {
            holder.noStockBg.setVisibility(View.VISIBLE);
            holder.noStockText.setVisibility(View.VISIBLE);
        } else {
            holder.noStockBg.setVisibility(View.GONE);
            holder.noStockText.setVisibility(View.GONE);
        }
        // The tick icon mirrors the row's isSelected flag. Every click ends with
        // notifyDataSetChanged, so the icon is redrawn from that flag.
        if (itemBean.isSelected()) {
            holder.selectView.setImageResource(R.drawable.icon_ychoose);
        } else {
            holder.selectView.setImageResource(R.drawable.icon_choose);
        }
        // The image is loaded only when a cover URL is present, and the placeholder shows until
        // Picasso finishes.
        if (!itemBean.getCoverUrl().equals("")) {
            Picasso.with(context).load(itemBean.getCoverUrl()).placeholder(R.drawable.placeholder_pic).into(holder.img);
        }

        // The listener captures the bound position. Each click ends with notifyDataSetChanged,
        // which rebinds the rows and replaces these listeners with ones holding current positions.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five derived lists are emptied before the scan below, because the scan
                // appends to them.
                if (shopids.size() > 0) {
                    shopids.clear();
                }
                if (scids.size() > 0) {
                    scids.clear();
                }
                if (selectedNoStock.size() > 0) {
                    selectedNoStock.clear();
                }
                if (selectedRecent.size() > 0) {
                    selectedRecent.clear();
                }
                if (selectedOlder.size() > 0) {
                    selectedOlder.clear();
                }
                // Tapping a product flips its flag. shopids, scids and
                // selectedNoStock/selectedRecent/selectedOlder are then rebuilt from scratch by
                // scanning every non-title row, so they always mirror the current flags rather
                // than being updated incrementally.
                if (itemBean.isSelected()) {
                    list.get(position).setSelected(false);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getIsTitle() != 1) {
                            if (list.get(i).isSelected()) {
                                shopids.add(String.valueOf(list.get(i).getShopId()));
                                scids.add(String.valueOf(list.get(i).getScid()));

                            }
                        }
                        // The else-if order matters. A no-stock product only ever counts in
                        // selectedNoStock, whatever its servenDayOut, because initData puts it in
                        // noStockItems and the size comparisons below pair noStockItems with
                        // selectedNoStock.
                        if ((list.get(i).getIsTitle() != 1) && (list.get(i).getIsoffline() == 1)) {
                            if (list.get(i).isSelected()) {
                                selectedNoStock.add(list.get(i));
                            }
                        } else if ((list.get(i).getIsTitle() != 1) && (list.get(i).getServenDayOut() == 0)) {
                            if (list.get(i).isSelected() && list.get(i).getIsoffline() != 1) {
                                selectedRecent.add(list.get(i));
                            }
                        } else if ((list.get(i).getIsTitle() != 1) && (list.get(i).getServenDayOut() == 1)) {
                            if (list.get(i).isSelected() && list.get(i).getIsoffline() != 1) {
                                selectedOlder.add(list.get(i));
                            }
                        }


                    }

                    // Any section whose selected count differs from its full count gets its header
                    // unchecked. For example, with 3 items in the 7-day section and one of them
                    // just deselected, recentItems has 3 and selectedRecent has 2, so that header
                    // is cleared.
                    if (noStockItems.size() != selectedNoStock.size()) {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getIsTitle() == 1) && (list.get(i).getIsoffline() == 1)) {
                                list.get(i).setSelected(false);
                            }
                        }
                    }
                    if (recentItems.size() != selectedRecent.size()) {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getIsTitle() == 1) && (list.get(i).getServenDayOut() == 0) && (list.get(i).getIsoffline() == 0)) {
                                list.get(i).setSelected(false);
                            }
                        }
                    }

                    if (olderItems.size() != selectedOlder.size()) {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getIsTitle() == 1) && (list.get(i).getServenDayOut() == 1) && (list.get(i).getIsoffline() == 0)) {
                                list.get(i).setSelected(false);
                            }
                        }
                    }

                } else {
                    list.get(position).setSelected(true);
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getIsTitle() != 1) {
                            if (list.get(i).isSelected()) {
                                shopids.add(String.valueOf(list.get(i).getShopId()));
                                scids.add(String.valueOf(list.get(i).getScid()));

                            }
                        }
                        if ((list.get(i).getIsTitle() != 1) && (list.get(i).getIsoffline() == 1)) {
                            if (list.get(i).isSelected()) {
                                selectedNoStock.add(list.get(i));
                            }
                        } else if ((list.get(i).getIsTitle() != 1) && (list.get(i).getServenDayOut() == 0)) {
                            if (list.get(i).isSelected() && list.get(i).getIsoffline() != 1) {
                                selectedRecent.add(list.get(i));
                            }
                        } else if ((list.get(i).getIsTitle() != 1) && (list.get(i).getServenDayOut() == 1)) {
                            if (list.get(i).isSelected() && list.get(i).getIsoffline() != 1) {
                                selectedOlder.add(list.get(i));
                            }
                        }


                    }


                    // A header is checked only when every product in its section is selected. For
                    // example, with 2 no-stock items both selected, noStockItems and
                    // selectedNoStock both have size 2. The != 0 guard stops an empty section
                    // (0 == 0) from checking headers.
                    if (noStockItems.size() == selectedNoStock.size() && selectedNoStock.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getIsTitle() == 1) && (list.get(i).getIsoffline() == 1)) {
                                list.get(i).setSelected(true);

                            }
                        }
                    }
                    if (recentItems.size() == selectedRecent.size() && selectedRecent.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getIsTitle() == 1) && (list.get(i).getServenDayOut() == 0) && (list.get(i).getIsoffline() != 1)) {
                                list.get(i).setSelected(true);

                            }
                        }
                    }

                    if (olderItems.size() == selectedOlder.size() && selectedOlder.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getIsTitle() == 1) && (list.get(i).getServenDayOut() == 1) && (list.get(i).getIsoffline() != 1)) {
                                list.get(i).setSelected(true);
                            }
                        }
                    }


                }
                // If nothing is selected the capacity text comes back. Otherwise the label shows
                // how many products are selected, e.g. 3 ids give a count of 3.
                if (shopids.size() == 0) {
                    word.setText("现有" + count + "件商品，购物车容量上限为" + maxCount + "件");
                } else {
                    word.setText("已选择" + shopids.size() + "件商品");
                }

                // A full refresh is used because one tap can change the product's icon and its
                // section header's tick at once.
                cartFullAdapter.notifyDataSetChanged();
            }

        });


    }


    /**
     * Binds a section header: its tick state, a title chosen from the header's flags, and a tap
     * handler that selects or clears the whole section.
     */
    private void bindType1(CartFullAdapter.MyViewHolder1 holder, int position) {
        final CartFullBean.DataBean.ItemBean itemBean = list.get(position);
        if (itemBean.isSelected()) {
            holder.selectView.setImageResource(R.drawable.icon_ychoose);
        } else {
            holder.selectView.setImageResource(R.drawable.icon_choose);
        }
        // isoffline is checked before servenDayOut, so the no-stock header gets the no-stock title
        // whatever its servenDayOut value is.
        if (itemBean.getIsoffline() == 1) {
            holder.text.setText("无货商品");
        } else {
            if (itemBean.getServenDayOut() == 1) {
                holder.text.setText("7天以上加入购物车");

            } else {
                holder.text.setText("7天内加入购物车");

            }
        }


        // Only the tick icon reacts to taps; the rest of the header row does not.
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The ids are cleared first because the loops below rebuild them by appending.
                if (shopids.size() > 0) {
                    shopids.clear();
                }
                if (scids.size() > 0) {
                    scids.clear();
                }

                // The header's current flag decides the direction. A ticked header clears its
                // section, and an unticked one selects it.
                if (itemBean.isSelected()) {

                    list.get(position).setSelected(false);
                    // The header's flags choose the section, and only product rows (isTitle 0) in
                    // that section change. The date sections also require isoffline 0, so no-stock
                    // products are never touched by those headers.
                    if (itemBean.getIsoffline() == 1) {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getIsoffline() == 1) && (list.get(i).getIsTitle() == 0)) {
                                list.get(i).setSelected(false);
                            }
                        }
                    } else if (itemBean.getServenDayOut() == 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getServenDayOut() == 0) && (list.get(i).getIsTitle() == 0) && (list.get(i).getIsoffline() == 0)) {
                                list.get(i).setSelected(false);
                            }
                        }
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getServenDayOut() == 1) && (list.get(i).getIsTitle() == 0) && (list.get(i).getIsoffline() == 0)) {
                                list.get(i).setSelected(false);
                            }
                        }
                    }
                    // Only the ids are recomputed here; selectedNoStock, selectedRecent and
                    // selectedOlder are not rebuilt by header taps.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getIsTitle() != 1) {
                            if (list.get(i).isSelected()) {
                                shopids.add(String.valueOf(list.get(i).getShopId()));
                                scids.add(String.valueOf(list.get(i).getScid()));
                            }
                        }


                    }


                } else {
                    // For example, tapping an unticked 7-day header with 3 products ticks the
                    // header and all 3 products. The id lists then hold those 3 plus any products
                    // already selected in other sections.
                    list.get(position).setSelected(true);
                    if (itemBean.getIsoffline() == 1) {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getIsoffline() == 1) && (list.get(i).getIsTitle() == 0)) {
                                list.get(i).setSelected(true);
                            }
                        }
                    } else if (itemBean.getServenDayOut() == 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getServenDayOut() == 0) && (list.get(i).getIsTitle() == 0) && (list.get(i).getIsoffline() == 0)) {
                                list.get(i).setSelected(true);
                            }
                        }
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            if ((list.get(i).getServenDayOut() == 1) && (list.get(i).getIsTitle() == 0) && (list.get(i).getIsoffline() == 0)) {
                                list.get(i).setSelected(true);
                            }
                        }
                    }
                    // The ids are rebuilt from every selected product in the whole grid, not only
                    // the tapped section, so selections in other sections are kept.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getIsTitle() != 1) {
                            if (list.get(i).isSelected()) {
                                shopids.add(String.valueOf(list.get(i).getShopId()));
                                scids.add(String.valueOf(list.get(i).getScid()));
                            }
                        }


                    }
                }
                // The label logic is the same as in the product tap handler, using the size of the
                // rebuilt id list.
                if (shopids.size() == 0) {
                    word.setText("现有" + count + "件商品，购物车容量上限为" + maxCount + "件");
                } else {
                    word.setText("已选择" + shopids.size() + "件商品");
                }
                // Redraws every row, so the product ticks in the section show the new state along
                // with the header.
                cartFullAdapter.notifyDataSetChanged();
            }
        });
    }

    private void prodSetSelect() {

    }


}
