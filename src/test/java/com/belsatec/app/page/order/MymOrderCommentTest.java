/*
 * Writes a review for order 912 and then appends to it, all in one test on one signed-in app. The
 * first pass shows that each product's input must be filled. It then adds a photo through a
 * registered picker and the activity's result callback, and submits. The second pass opens the
 * same activity in append mode, waits for both products to load and submits the follow-up, and a
 * third open finds nothing left to append. clear signs the app out.
 */
package com.belsatec.app.page.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The belsatec review of the seeded member's delivered order 912 (data.json), with a photo, then appended to. */
@RunWith(RobolectricTestRunner.class)
public class MymOrderCommentTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        OfflinePayOrderTest.signOut(app);
    }

    /**
     * Finds the n-th view with the given id name in the activity and returns it as a TextView.
     */
    private static TextView view(Activity a, String id, int n) {
        return (TextView) AppHost.find(a, id, n);
    }

    /** The device's documents app, which answers the app's request for a picture (its answer is the onActivityResult below). */
    private static void documentsApp() throws Exception {
        // Registers an activity in Robolectric's package manager with an ACTION_OPEN_DOCUMENT
        // filter for the default and openable categories and any type, so the intent sent by
        // tapping the image tile resolves.
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("*/*");
        packages.addIntentFilterForActivity(picker, filter);
    }

    @Test
    public void reviewWithAPhotoThenAppended() throws Exception {
        app = new AppHost();
        app.launch();
        TestShop.home(app);
        app.command("click footer_bar_me_button");
        app.command("click me_login_button");
        app.command("open com.belsatec.app.page.order.MymOrderCommentActivity orderId=912");
        MymOrderCommentActivity write = (MymOrderCommentActivity) app.current();
        app.command("type mym_comment_input 橙子很甜");
        // Only the first product's input is filled, so the submit is refused with a toast.
        app.command("click mym_order_comment_submit");
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        // The second product's input is set directly through its index.
        view(write, "mym_comment_input", 1).setText("鸡蛋新鲜");
        // The picker must be registered before the image tile is clicked.
        documentsApp();
        ((ViewGroup) AppHost.find(write, "mym_comment_images", 0)).getChildAt(0).performClick();
        File photo = File.createTempFile("review", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 2});
        // Delivers the picked file with request code 8411; after the wait, the images row holds
        // two children.
        write.onActivityResult(8411, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        app.command("wait");
        assertEquals(2, ((ViewGroup) AppHost.find(write, "mym_comment_images", 0)).getChildCount());
        app.command("click mym_order_comment_submit");
        assertTrue(write.isFinishing());

        // Passing true opens the append form for the same order; idleUntil waits for the two
        // product blocks before the previous text is read.
        MymOrderCommentActivity.open(app.current(), "912", true);
        app.command("wait");
        Activity append = app.current();
        TestShop.idleUntil(() -> ((ViewGroup) append.findViewById(com.torlador.app.R.id.mym_order_comment_content)).getChildCount() == 2);
        // The first product shows the text from the first review.
        assertEquals("橙子很甜", view(append, "mym_comment_previous_content", 0).getText().toString());
        app.command("type mym_comment_input 放了一周还很新鲜");
        view(append, "mym_comment_input", 1).setText("个头均匀");
        app.command("click mym_order_comment_submit");
        assertTrue(append.isFinishing());
        MymOrderCommentActivity.open(app.current(), "912", true);
        app.command("wait");
        // Once each product has been appended to, a further open only shows a toast saying that
        // nothing is left to append.
        assertEquals("暂无可追加评论的商品", ShadowToast.getTextOfLatestToast());
    }
}
