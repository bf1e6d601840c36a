/*
 * Opens three pages through their own static open methods and checks what they show: a product
 * loaded from the server, an address form filled from a given MymShippingAddress, and the commerce
 * page for the store application feature. opened runs the open call against a plain host activity
 * and builds the page from the intent it started, so each page gets its input only through the
 * extras open put there.
 */
package com.belsatec.app.page;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.belsatec.app.model.address.MymShippingAddress;
import com.belsatec.app.page.address.MymAddressEditActivity;
import com.belsatec.app.page.commerce.MymCommerceFeatureActivity;
import com.belsatec.app.page.product.MymProductDetailActivity;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The belsatec pages built from their layouts, opened as their callers open them. */
@RunWith(RobolectricTestRunner.class)
public class MymPagesTest {
    static {
        TestShop.start();
    }

    @Test
    public void productPageShowsTheLoadedProduct() throws Exception {
        Activity page = opened(MymProductDetailActivity.class,
                host -> MymProductDetailActivity.open(host, "1101", "0", "0"));
        // The content view turns visible once product 1101 has loaded, and name and price are read
        // only after that.
        TestShop.idleUntil(() -> page.findViewById(R.id.mym_product_content).getVisibility() == View.VISIBLE);
        assertEquals("赣南脐橙", text(page, R.id.mym_product_name));
        // The price is shown with the ¥ sign and two decimals.
        assertEquals("¥19.90", text(page, R.id.mym_product_price));
    }

    @Test
    public void addressPageEditsTheGivenAddress() {
        MymShippingAddress address = new MymShippingAddress();
        address.id = "7";
        address.contactUser = "张三";
        address.contactPhone = "13800000000";
        address.addressPath = "浙江省,杭州市,西湖区";
        address.addressNo = "文三路 1 号";
        Activity page = opened(MymAddressEditActivity.class, host -> MymAddressEditActivity.open(host, address));
        assertEquals("编辑收货地址", text(page, R.id.mym_address_edit_title));
        assertEquals("张三", text(page, R.id.mym_address_edit_contact));
        assertEquals("13800000000", text(page, R.id.mym_address_edit_phone));
        // The comma-separated addressPath is shown with spaces between its three parts.
        assertEquals("浙江省 杭州市 西湖区", text(page, R.id.mym_address_edit_region));
        assertEquals("文三路 1 号", text(page, R.id.mym_address_edit_house));
        // Given an existing address with an id, the page shows the delete button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.mym_address_edit_delete).getVisibility());
    }

    @Test
    public void commercePageShowsTheChosenFeature() {
        Activity page = opened(MymCommerceFeatureActivity.class,
                host -> MymCommerceFeatureActivity.open(host, MymCommerceFeatureActivity.FEATURE_STORE_APPLY));
        // FEATURE_STORE_APPLY selects the title, the label of the name field and a visible form.
        assertEquals("申请开店", text(page, R.id.mym_commerce_feature_title));
        assertEquals("店铺名称", text(page, R.id.mym_commerce_name_label));
        assertEquals(View.VISIBLE, page.findViewById(R.id.mym_commerce_form).getVisibility());
    }

    /** The page that open starts from an activity, built from the intent open made. */
    private static <T extends Activity> T opened(Class<T> type, Consumer<Activity> open) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // getNextStartedActivity takes the intent open started, and is null if open started
        // nothing.
        open.accept(host);
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
