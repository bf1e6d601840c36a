package com.torlador.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SPUtils, as BaseApplication initialises it: typed values, defaults and removal. */
@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Test
    public void valuesComeBackWithTheirTypeAndMissingOnesGiveTheDefault() {
        SPUtils sp = SPUtils.getInstance();
        sp.put("redPackClickCount", 3);
        sp.put("isUseGiftCard", true);
        sp.put("token", "abc");
        assertEquals(3, sp.get("redPackClickCount", 0));
        assertEquals(true, sp.get("isUseGiftCard", false));
        assertEquals("abc", sp.get("token", ""));
        assertEquals("none", sp.get("never-stored", "none"));
        // BaseApplication's first start wrote its defaults
        assertEquals(false, sp.get("FIRSTStart", true));

        sp.put("token", null);
        assertFalse(sp.contains("token"));
    }
}
