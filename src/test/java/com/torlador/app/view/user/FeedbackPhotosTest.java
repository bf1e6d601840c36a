/*
 * Tests feedback with photos on Opinion. Each test starts from a host made by
 * OfflinePayOrderTest.scan and is signed out with OfflinePayOrderTest.signOut afterwards. The
 * first test skips the gallery: picked writes a small PNG and wraps it as the picker's result,
 * which the test hands straight to onActivityResult. The second fills a temp folder with three
 * PNGs and points device.pictures at it. It ticks two of them in the gallery by name and checks
 * both the count and the selection order.
 */
package com.torlador.app.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.torlador.app.TestShop;
import com.torlador.app.host.AppHost;
import com.torlador.app.view.order.OfflinePayOrderTest;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback sent with a photo picked in the gallery: its conversation shows the photo, which opens large. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPhotosTest {
    static {
        TestShop.start();
    }

    private AppHost app;

    @After
    public void clear() {
        // Clears the picture folder property, so a later test does not browse this test's
        // temporary folder.
        System.clearProperty("device.pictures");
        OfflinePayOrderTest.signOut(app);
    }

    /** The gallery's answer: one picked photo. */
    private static Intent picked() throws Exception {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 image. PNG is lossless, so the quality value of 100 has no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        // Only the path is set on the item.
        item.path = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        return new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
    }

    @Test
    public void photoSentWithFeedbackShowsInItsConversation() throws Exception {
        app = OfflinePayOrderTest.scan("13700002506", "");
        app.command("open com.torlador.app.view.user.Opinion");
        ((Opinion) app.current()).onActivityResult(Opinion.REQUEST_CODE_SELECT, ImagePicker.RESULT_CODE_ITEMS, picked());
        app.command("type opinion_box 包装破了");
        app.command("click submit");
        // showedToast matches any toast shown so far, not only the latest.
        assertTrue(ShadowToast.showedToast("提交成功，感谢您的反馈"));
        app.command("open com.torlador.app.view.user.Opinion");
        app.command("click opinion_link");
        app.command("click myListView 0");
        RecyclerView talk = (RecyclerView) AppHost.find(app.current(), "oRecyclerView", 0);
        // A feedback with a photo is expected to show two entries. Text-only feedback in
        // FeedbackTest shows one.
        assertEquals(2, talk.getAdapter().getItemCount());
        TestShop.idleUntil(() -> AppHost.find(app.current(), "opinion_img", 0).hasOnClickListeners()); // the photo loaded
        app.command("click opinion_img 0");
        assertEquals(ActivityTransitionToActivity.class, app.current().getClass());
    }

    @Test
    public void twoOfTheDevicesPicturesTickedInTheGalleryGoWithTheFeedback() throws Exception {
        File folder = java.nio.file.Files.createTempDirectory("pictures").toFile();
        // Three images are written, so ticking two leaves one unselected.
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Set before the host starts, so the gallery lists this folder.
        System.setProperty("device.pictures", folder.getPath());
        app = OfflinePayOrderTest.scan("13700002507", "");
        // a.png is ticked before c.png, and b.png is skipped.
        for (String c : new String[]{"open com.torlador.app.view.user.Opinion", "click getPhoto", "click \"a.png\"", "click \"c.png\"", "click \"完成\""}) app.command(c);
        assertEquals(2, ((Opinion) app.current()).images.size());
        // Index 1 holds c.png, so the images are kept in the order they were ticked.
        assertEquals(new File(folder, "c.png").getPath(), ((Opinion) app.current()).images.get(1).path);
        app.command("type opinion_box 两张照片");
        app.command("click submit");
        assertTrue(ShadowToast.showedToast("提交成功，感谢您的反馈"));
    }
}
