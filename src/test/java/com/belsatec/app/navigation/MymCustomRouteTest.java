/*
 * Checks MymCustomRoute.matches against several link forms: a path with a leading slash and a
 * query, a full URL, a path without its leading slash, another route's path, null and the empty
 * string.
 */
package com.belsatec.app.navigation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MymCustomRouteTest {

    @Test
    public void matchesPathFallbackAndPathWithoutLeadingSlash() {
        assertTrue(MymCustomRoute.CART.matches("/pages/cart/cart?x=1"));
        assertTrue(MymCustomRoute.RECHARGE.matches("https://h/packageE/pages/UserRecharge/x"));
        // No leading slash and a query string still match HOME.
        assertTrue(MymCustomRoute.HOME.matches("pages/index/index?x=1"));
        assertFalse(MymCustomRoute.LOGIN.matches("/pages/cart/cart"));
        // null and empty return false rather than throwing.
        assertFalse(MymCustomRoute.CART.matches(null));
        assertFalse(MymCustomRoute.CART.matches(""));
    }
}
