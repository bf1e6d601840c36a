/*
 * Checks that an answer without the app's usual envelope ends in the callback's error path and not
 * its success path. It runs against the shop server that the static block starts once for the
 * class.
 */
package com.torlador.app.net;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import com.torlador.app.TestShop;
import com.torlador.app.TestShop.Answer;
import com.torlador.app.constant.Constant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's Request calls, through okhttputils and CommonCallback, against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    static {
        TestShop.start();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void answerWithoutEnvelopeGoesToOnError() throws Exception {
        Answer page = new Answer();
        MyOkHttpUtils.getInstance(context).request(Constant.BASE + "h5/notice", true, page);
        // Both checks are needed: an error is recorded and no body is kept, so the answer never
        // reached the success path.
        assertNotNull(page.await().error);
        assertNull(page.body);
    }
}
