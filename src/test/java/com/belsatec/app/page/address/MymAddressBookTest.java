/*
 * Drives the address editor and list under Robolectric against one member's book, which is also
 * read and written through the legacy request API. One address is seeded through the legacy route
 * before the list activity is built. Each activity the list starts is rebuilt by hand from the
 * intent it fired. The list is refreshed by pausing and resuming the same controller. Each step
 * depends on the rows the steps before it left.
 */
package com.belsatec.app.page.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.belsatec.app.net.MymSession;
import com.torlador.app.R;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.net.Request;
import com.torlador.app.utils.SPUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The belsatec address list and editor work on the member's one address book (the legacy routes read it too). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MymAddressBookTest {
    static {
        // Runs once, before any instance field is set, so the shop backend is up before the first
        // test.
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addPickRegionEditAndDelete() throws Exception {
        TestShop.signIn("13620240001");
        // Copies the token that signIn stored in SPUtils into MymSession, so the belsatec screens
        // act for the member the legacy requests use.
        MymSession.save((String) SPUtils.getInstance().get("token", ""), "", "0", true);
        Answer legacy = new Answer();
        // await blocks until the server answers, so the list built next has exactly this one row
        // to show.
        Request.getInstance().saveAddress(context, "家", "李四", "13620240001", "花园路 1 号", "济南市", "山东省", "0", -1, 36.67, 117.12, legacy);
        legacy.await();

        ActivityController<MymAddressListActivity> controller = Robolectric.buildActivity(MymAddressListActivity.class).setup();
        MymAddressListActivity list = controller.get();
        RecyclerView rows = list.findViewById(R.id.mym_address_list);
        // Rows load asynchronously, so idleUntil keeps running the looper until the adapter has
        // laid out the seeded row.
        TestShop.idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("花园路 1 号", text(rows.getChildAt(0), R.id.mym_address_no));

        list.findViewById(R.id.mym_address_add).performClick();
        // The click only records an intent; building the editor from getNextStartedActivity gives
        // it the extras the list sent.
        Activity add = Robolectric.buildActivity(MymAddressEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // An empty form must stop at the consignee name check before any request is sent.
        add.findViewById(R.id.mym_address_edit_save).performClick();
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.mym_address_edit_contact)).setText("王五");
        ((TextView) add.findViewById(R.id.mym_address_edit_phone)).setText("13620240002");
        ((TextView) add.findViewById(R.id.mym_address_edit_house)).setText("泉城路 8 号");
        // The picker dialog's default selection is accepted as is; the editor then joins province,
        // city and district with spaces.
        add.findViewById(R.id.mym_address_edit_region_row).performClick();
        TestShop.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("山东省 济南市 历下区", text(add.getWindow().getDecorView(), R.id.mym_address_edit_region));
        add.findViewById(R.id.mym_address_edit_default).performClick();
        add.findViewById(R.id.mym_address_edit_save).performClick();
        // The editor finishes only after the save answer arrives, so waiting on isFinishing also
        // waits on the server.
        TestShop.idleUntil(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        controller.pause().resume();
        TestShop.idleUntil(() -> rows.getChildCount() == 2);
        // The list row joins the same three names with commas instead of spaces.
        assertEquals("山东省,济南市,历下区", text(rows.getChildAt(1), R.id.mym_address_path));
        // the legacy list shows the new address as the default
        Answer book = new Answer();
        Request.getInstance().getAddressList(context, book);
        // Index 1 is the address added above; the default switch clicked before saving must have
        // set its isdefault flag.
        JSONArray legacyRows = new JSONObject(book.await().body).getJSONArray("data");
        assertEquals("王五", legacyRows.getJSONObject(1).getString("cnee"));
        assertEquals(true, legacyRows.getJSONObject(1).getBoolean("isdefault"));

        // Row 0 is the seeded legacy address, so deleting it must leave only the new one.
        rows.getChildAt(0).findViewById(R.id.mym_address_edit).performClick();
        Activity edit = Robolectric.buildActivity(MymAddressEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Delete only asks for confirmation; the dialog's positive button sends the request.
        edit.findViewById(R.id.mym_address_edit_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestShop.idleUntil(edit::isFinishing);
        controller.pause().resume();
        TestShop.idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("泉城路 8 号", text(rows.getChildAt(0), R.id.mym_address_no));
    }

    /**
     * Throws if the id is missing under root or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search by exact text; it returns true once a matching view's performClick
     * reports the click handled, otherwise it keeps searching and ends with false.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
