/*
 * Exercises ProductDialog's pickers against the server. sheet signs a member in, shows the sheet
 * and waits for its price; each test then taps specs, processing labels, weight buttons, discounts
 * or the reminder button. Adds are checked by reading the member's cart back through cartLine,
 * which polls because the add reaches the server asynchronously. label and text are small helpers
 * that tap a label row and read a TextView. The activity field holds the host of the last sheet,
 * which the discount test uses to catch the screen the sheet starts.
 */
package com.torlador.app.view.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.net.Request;
import com.torlador.app.utils.FlowLayoutManager;
import com.torlador.app.utils.SPUtils;
import com.torlador.app.view.search.SearchResultActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product sheet's pickers (spec, processing label, weight), the buy dialog, the discount list and the arrival reminder. */
@RunWith(RobolectricTestRunner.class)
public class ProductPickJobsTest {
    static {
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private AppCompatActivity activity;

    /**
     * Must run before any tap: it signs in, sets the LOGIN flag in SPUtils, and returns only once
     * the price text starts with ¥, which shows the details have loaded.
     */
    private ProductDialog sheet(String phone, String productId) throws Exception {
        TestShop.signIn(phone);
        SPUtils.getInstance().put("LOGIN", true);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        ProductDialog sheet = new ProductDialog(productId, "0");
        sheet.show(activity.getSupportFragmentManager(), "dialog");
        TestShop.idleUntil(() -> sheet.getView() != null && text(sheet.getView(), R.id.prod_price).startsWith("¥"));
        return sheet;
    }

    @Test
    public void pickedSpecLabelAndWeightReachTheCart() throws Exception {
        View view = sheet("13700001931", "3101").getView();
        AdapterView<?> specs = view.findViewById(R.id.selectListView);
        assertEquals(3, specs.getAdapter().getCount());
        // Picks the second of the three specs; the selected-spec text then names it.
        specs.performItemClick(null, 1, 1);
        TestShop.idleUntil(() -> text(view, R.id.prod_specification).equals("已选择：约 1kg"));
        // Adding without a processing label is refused with a toast, so a label must be tapped
        // first.
        view.findViewById(R.id.prod_add_cart_a).performClick();
        view.findViewById(R.id.prod_add_cart_btn).performClick();
        assertEquals("请选择加工标签", ShadowToast.getTextOfLatestToast());
        label(view.findViewById(R.id.recyelerview), 1);
        view.findViewById(R.id.pro_plus).performClick();
        // One plus tap brings the weight to 1000g.
        assertEquals("1000g", text(view, R.id.pro_buy_num));
        view.findViewById(R.id.prod_add_cart_btn).performClick();
        // Product 3102 is the cart line the chosen spec adds, not the sheet's 3101.
        JSONObject line = cartLine(3102);
        // 1000g gives quantity 2 here and 1500g gives 3 in the next test, so these asserts count
        // one unit per 500g.
        assertEquals(2, line.getInt("quantity"));
        assertEquals("整条", line.getJSONObject("ps").getString("name"));
    }

    @Test
    public void buyDialogFromTheRecommendationsAddsTheChosenLabelAndWeight() throws Exception {
        View view = sheet("13700001932", "3201").getView();
        RecyclerView recommends = view.findViewById(R.id.recommend_prod);
        // Waits for the three recommendation rows to load.
        TestShop.idleUntil(() -> recommends.getAdapter() != null && recommends.getAdapter().getItemCount() == 3);
        // Builds and binds row 1 by hand, so its add button works without the list being laid out.
        RecyclerView.ViewHolder row = recommends.getAdapter().createViewHolder(recommends, recommends.getAdapter().getItemViewType(1));
        recommends.getAdapter().bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.plate_addprod).performClick();
        // The add opens a buy dialog; its decor view is the root searched from here on.
        View buy = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("规格：约 1kg", text(buy, R.id.select_prod_unit));
        buy.findViewById(R.id.prod_add_cart_btn).performClick();
        assertEquals("请选择加工标签", ShadowToast.getTextOfLatestToast());
        buy.findViewById(R.id.weight_btn).performClick();
        // The weight button opens another dialog; asserting the id shows it holds the instructions
        // view, since a missing view would throw.
        assertEquals(R.id.instruct_content, ShadowDialog.getLatestDialog().findViewById(R.id.instruct_content).getId());
        RecyclerView labels = buy.findViewById(R.id.recyelerview); // as tall as its chips, no blank under them
        // Layout runs on the main looper, so it is idled before the list's height is compared with
        // the FlowLayoutManager total height of its chips.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(((FlowLayoutManager) labels.getLayoutManager()).getTotalHeight(), labels.getHeight());
        label(labels, 0);
        buy.findViewById(R.id.plus_btn).performClick();
        // Two plus taps take the weight to 1500g.
        buy.findViewById(R.id.plus_btn).performClick();
        assertEquals("1500g", text(buy, R.id.prod_buy_num));
        buy.findViewById(R.id.prod_add_cart_btn).performClick();
        JSONObject line = cartLine(3102);
        assertEquals(3, line.getInt("quantity"));
        assertEquals("剁小段", line.getJSONObject("ps").getString("name"));
    }

    @Test
    public void discountListOpensTheDiscountsProducts() throws Exception {
        View view = sheet("13700001933", "3101").getView();
        view.findViewById(R.id.prod_discount_box).performClick();
        Dialog discounts = ShadowDialog.getLatestDialog();
        AdapterView<?> list = discounts.findViewById(R.id.discount_listview);
        // getView builds the first row straight from the adapter, with no list layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("满49减5", text(row, R.id.discount_title));
        // Tapping the row starts SearchResultActivity for that discount, caught by the host's
        // shadow.
        row.findViewById(R.id.dialog_box).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        // discountId travels as a String extra.
        assertEquals("2", search.getStringExtra("discountId"));
    }

    @Test
    public void outOfStockSpecTakesAnArrivalReminder() throws Exception {
        View view = sheet("13700001934", "3103").getView();
        TextView button = view.findViewById(R.id.prod_add_cart_btn);
        // Product 3103's spec is out of stock, so once loaded the add button shows the reminder
        // label.
        TestShop.idleUntil(() -> button.getText().toString().equals("到货提醒"));
        button.performClick();
        TestShop.idleUntil(() -> button.getText().toString().equals("已设置到货提醒"));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        Answer remind = new Answer();
        Request.getInstance().isSetProdRemind(context, "3103", remind);
        // The server confirms the reminder: isSetProdRemind returns data 1.
        assertEquals(1, new JSONObject(remind.await().body).getInt("data"));
        // A second tap clears the reminder and the label returns.
        button.performClick();
        TestShop.idleUntil(() -> button.getText().toString().equals("到货提醒"));
    }

    /** Taps the processing label at position as its row shows it. */
    private static void label(RecyclerView labels, int position) {
        // View type 0 is used for every label row.
        RecyclerView.ViewHolder row = labels.getAdapter().createViewHolder(labels, 0);
        labels.getAdapter().bindViewHolder(row, position);
        row.itemView.findViewById(R.id.text).performClick();
    }

    /** The member's cart line of the product, once the add has reached the server. */
    private JSONObject cartLine(int productId) throws Exception {
        // Up to 50 reads; each waits for the server, and the first line whose productId matches is
        // returned.
        for (int i = 0; i < 50; i++) {
            Answer cart = new Answer();
            Request.getInstance().getCartData(context, cart);
            // Lines are grouped into sections, each with its items, so both levels are scanned.
            JSONArray sections = new JSONObject(cart.await().body).getJSONObject("data").getJSONArray("sections");
            for (int s = 0; s < sections.length(); s++) {
                JSONArray items = sections.getJSONObject(s).getJSONArray("items");
                for (int k = 0; k < items.length(); k++) {
                    if (items.getJSONObject(k).getInt("productId") == productId) return items.getJSONObject(k);
                }
            }
        }
        // After 50 reads without the product, the test fails naming its id.
        throw new AssertionError("not in the cart: " + productId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
