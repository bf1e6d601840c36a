/*
 * Shows a home screen as one scrolling list: a header row, one row per store, then a footer row.
 * The header and footer each hold a nested vertical list built from topModules and bottomModules.
 * Each store row holds a horizontal product strip driven by MymHomeProductAdapter, and all store
 * rows share one RecycledViewPool. Clicks from every nested level are passed to the single
 * Listener. The replace and theme methods redraw every row, while appendStores inserts only the
 * new store rows.
 */
package com.belsatec.app.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.belsatec.app.component.viewmodule.MymViewModuleAdapter;
import com.belsatec.app.model.home.MymHomeProduct;
import com.belsatec.app.model.home.MymHomeStore;
import com.belsatec.app.model.viewmodule.MymViewModule;
import com.belsatec.app.theme.MymThemeManager;
import com.belsatec.app.ui.MymRpx;
import com.squareup.picasso.Picasso;
import com.torlador.app.R;

import java.util.ArrayList;
import java.util.List;

public class MymHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Row kinds. The header is always at position 0 and the footer is always at position
     * stores.size() + 1; every position between them is a store.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_STORE = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Every call site checks for null first, so a null Listener means clicks are silently dropped.
     */
    public interface Listener {
        void onSearchClick();

        void onModuleClick(int position, String content);

        void onStoreClick(MymHomeStore store);

        void onProductClick(MymHomeProduct product);

        void onAboutClick();
    }

    private final Listener listener;
    private final List<MymHomeStore> stores = new ArrayList<>();
    private final List<MymViewModule> topModules = new ArrayList<>();
    private final List<MymViewModule> bottomModules = new ArrayList<>();
    /**
     * One pool is shared by every store row's product list, so product item views made for one
     * store can be reused by another store's strip.
     */
    private final RecyclerView.RecycledViewPool productPool = new RecyclerView.RecycledViewPool();
    /**
     * Fallback colours, used until setTheme is called.
     */
    private int primaryColor = Color.rgb(251, 20, 56);
    private int primaryTextColor = Color.WHITE;

    public MymHomeAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * A null list just empties the stores; the full refresh also rebinds the header and footer.
     */
    public void replaceStores(List<MymHomeStore> items) {
        stores.clear();
        if (items != null) {
            stores.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Both module lists are replaced together, and a null argument leaves that list empty.
     */
    public void replaceModules(List<MymViewModule> top, List<MymViewModule> bottom) {
        topModules.clear();
        bottomModules.clear();
        if (top != null) {
            topModules.addAll(top);
        }
        if (bottom != null) {
            bottomModules.addAll(bottom);
        }
        notifyDataSetChanged();
    }

    /**
     * The theme must be non-null because it is read directly. A full refresh is needed because the
     * header search box and every store's delivery text use these colours.
     */
    public void setTheme(MymThemeManager theme) {
        primaryColor = theme.primary();
        primaryTextColor = theme.primaryText();
        notifyDataSetChanged();
    }

    /**
     * With 3 stores shown, new rows start at adapter position 4 and the footer moves down behind
     * them. Null or empty input returns without any notify call.
     */
    public void appendStores(List<MymHomeStore> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Adapter positions are shifted by one for the header row
        int start = stores.size() + 1;
        stores.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * Counts stores only, so the header and footer rows are not included.
     */
    public int getStoreCount() {
        return stores.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        if (position == stores.size() + 1) {
            return TYPE_FOOTER;
        }
        return TYPE_STORE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_mym_home_header, parent, false);
            MymRpx.scaleDesignTree(parent.getContext(), view);
            HeaderHolder holder = new HeaderHolder(view);
            // Nested scrolling is turned off so the outer list handles all scrolling and the inner
            // list only lays out its items.
            holder.modules.setLayoutManager(new LinearLayoutManager(parent.getContext()));
            holder.modules.setNestedScrollingEnabled(false);
            return holder;
        }
        if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.item_mym_home_footer, parent, false);
            MymRpx.scaleDesignTree(parent.getContext(), view);
            FooterHolder holder = new FooterHolder(view);
            holder.modules.setLayoutManager(new LinearLayoutManager(parent.getContext()));
            holder.modules.setNestedScrollingEnabled(false);
            return holder;
        }
        View view = inflater.inflate(R.layout.item_mym_home_store, parent, false);
        MymRpx.scaleDesignTree(parent.getContext(), view);
        StoreHolder holder = new StoreHolder(view);
        // The product strip scrolls horizontally inside a vertically scrolling store row.
        holder.products.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        holder.products.setRecycledViewPool(productPool);
        holder.products.setNestedScrollingEnabled(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            // A fresh module adapter is built on each bind, so module lists replaced by
            // replaceModules show up on the rebind that follows.
            MymViewModuleAdapter moduleAdapter = createModuleAdapter();
            moduleAdapter.submitList(topModules);
            header.modules.setAdapter(moduleAdapter);
            // Screen density is passed with the 22f and 18f sizes so the rounded backgrounds can
            // use the current primary colour.
            float density = header.itemView.getResources().getDisplayMetrics().density;
            header.search.setBackground(MymThemeManager.rounded(Color.WHITE, 22f, 1, primaryColor, density));
            header.searchButton.setTextColor(primaryTextColor);
            header.searchButton.setBackground(MymThemeManager.rounded(primaryColor, 18f, 0, primaryColor, density));
            header.search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSearchClick();
                    }
                }
            });
            return;
        }
        if (holder instanceof FooterHolder) {
            MymViewModuleAdapter moduleAdapter = createModuleAdapter();
            moduleAdapter.submitList(bottomModules);
            FooterHolder footer = (FooterHolder) holder;
            footer.modules.setAdapter(moduleAdapter);
            footer.about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAboutClick();
                    }
                }
            });
            return;
        }
        // Subtracts the header row from the position, so position 1 maps to stores[0].
        final MymHomeStore store = stores.get(position - 1);
        StoreHolder storeHolder = (StoreHolder) holder;
        storeHolder.name.setText(safe(store.shopBranchName));
        storeHolder.distance.setText(safe(store.distanceUnit));
        storeHolder.description.setText(safe(store.shortDescription));
        // The description row is collapsed when the text is null or empty.
        storeHolder.description.setVisibility(TextUtils.isEmpty(store.shortDescription) ? View.GONE : View.VISIBLE);
        // Delivery types are joined with two spaces, so ["A","B"] becomes "A  B", and a null list
        // becomes empty text.
        storeHolder.delivery.setText(store.allowDeliverTypes == null ? "" : TextUtils.join("  ", store.allowDeliverTypes));
        storeHolder.delivery.setTextColor(primaryColor);
        // The old drawable is cleared first so a reused row does not keep the previous store's
        // picture when this store has no image URL.
        Picasso.with(storeHolder.image.getContext()).cancelRequest(storeHolder.image);
        storeHolder.image.setImageDrawable(null);
        if (!TextUtils.isEmpty(store.shopImages)) {
            Picasso.with(storeHolder.image.getContext()).load(store.shopImages).fit().centerCrop().into(storeHolder.image);
        }

        // Each bind gets a new product adapter that passes product clicks to the outer Listener.
        MymHomeProductAdapter productAdapter = new MymHomeProductAdapter(new MymHomeProductAdapter.OnProductClickListener() {
            @Override
            public void onProductClick(MymHomeProduct product) {
                if (listener != null) {
                    listener.onProductClick(product);
                }
            }
        });
        productAdapter.submitList(store.products);
        storeHolder.products.setAdapter(productAdapter);
        // The strip is hidden when the store has no products, whether the list is null or empty.
        storeHolder.products.setVisibility(store.products == null || store.products.isEmpty() ? View.GONE : View.VISIBLE);

        // The final store captured here makes the click report the store bound to this row at bind
        // time.
        storeHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStoreClick(store);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the stores plus the header and footer, so even with zero stores there are two
        // rows: the header at 0 and the footer at 1.
        return stores.size() + 2;
    }

    /**
     * Passes module clicks and search clicks to the outer Listener; onLoadMore does nothing here.
     */
    private MymViewModuleAdapter createModuleAdapter() {
        return new MymViewModuleAdapter(new MymViewModuleAdapter.Listener() {
            @Override
            public void onModuleClick(int position, String content) {
                if (listener != null) {
                    listener.onModuleClick(position, content);
                }
            }

            @Override
            public void onLoadMore(JsonObject component, int page) {
            }

            @Override
            public void onSearchClick() {
                if (listener != null) {
                    listener.onSearchClick();
                }
            }
        });
    }

    /**
     * Turns null into an empty string so setText always gets a non-null value.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Views are looked up once when the holder is created, so binding only sets their content.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        final View search;
        final TextView searchButton;
        final RecyclerView modules;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);
            search = itemView.findViewById(R.id.mym_home_search);
            searchButton = (TextView) itemView.findViewById(R.id.mym_home_search_button);
            modules = (RecyclerView) itemView.findViewById(R.id.mym_home_modules);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        final RecyclerView modules;
        final ImageView about;

        FooterHolder(@NonNull View itemView) {
            super(itemView);
            modules = (RecyclerView) itemView.findViewById(R.id.mym_home_bottom_modules);
            about = (ImageView) itemView.findViewById(R.id.mym_home_about);
        }
    }

    /**
     * Holds the views of one store row, including its nested product strip that uses the shared
     * pool.
     */
    static class StoreHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView distance;
        final TextView description;
        final TextView delivery;
        final RecyclerView products;

        StoreHolder(@NonNull View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.mym_store_image);
            name = (TextView) itemView.findViewById(R.id.mym_store_name);
            distance = (TextView) itemView.findViewById(R.id.mym_store_distance);
            delivery = (TextView) itemView.findViewById(R.id.mym_store_delivery);
            description = (TextView) itemView.findViewById(R.id.mym_store_description);
            products = (RecyclerView) itemView.findViewById(R.id.mym_store_products);
        }
    }
}
