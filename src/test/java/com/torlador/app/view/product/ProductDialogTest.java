/*
 * Shows ProductDialog for product 1001 on a bare AppCompatActivity and waits until the name loaded
 * from the server appears.
 */
package com.torlador.app.view.product;

import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The product sheet (ProductDialog, one class again) opens as its callers open it and shows the product. */
@RunWith(RobolectricTestRunner.class)
public class ProductDialogTest {
    static {
        TestShop.start();
    }

    @Test
    public void showsTheProductFromTheServer() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set on the host before the sheet inflates its views.
        activity.setTheme(R.style.AppTheme);
        ProductDialog dialog = new ProductDialog("1001", "0");
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // idleUntil keeps running the loopers until the view exists and its name text holds the
        // product name.
        TestShop.idleUntil(() -> dialog.getView() != null
                && ((TextView) dialog.getView().findViewById(R.id.prod_name)).getText().toString().contains("红富士苹果"));
    }
}
