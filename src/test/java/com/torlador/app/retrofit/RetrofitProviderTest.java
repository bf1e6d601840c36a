package com.torlador.app.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torlador.app.TestShop;
import com.torlador.app.retrofit.service.SetUpService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Retrofit stack: RetrofitProvider on the server setting, Gson into the service's beans, RxJava 1. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitProviderTest {
    static {
        TestShop.start();
    }

    @Test
    public void setUpServiceAnswersTheSiteSettings() {
        SetUpService.SetUpRes res = RetrofitProvider.getInstance().create(SetUpService.class)
                .setUp("1", "", "1.0", "0").toBlocking().first();
        assertEquals(0, res.getCode());
        assertNotNull(res.getData().getMapUse());
    }
}
