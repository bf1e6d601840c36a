/*
 * Builds the absolute URLs the networking code calls. One compile-time flag picks the test or
 * production host pair, and every base URL is derived from that pair. Each helper joins a relative
 * route onto its base, so changing the flag moves all of them at once.
 */
package com.belsatec.app.net;

public final class MymApiConfig {
    /**
     * When true, all hosts switch together to the test environment.
     */
    public static final boolean USE_TEST_ENV = false;

    public static final String TEST_HOST = "http://192.168.0.67:8083/";
    public static final String TEST_IMAGE_HOST = "http://test-img.shop.example/";

    public static final String PROD_HOST = "https://api.shop.example/";
    public static final String PROD_IMAGE_HOST = "https://img.shop.example/";

    public static final String HOST = USE_TEST_ENV
            ? TEST_HOST
            : System.getProperty("shop.server", PROD_HOST);
    public static final String IMAGE_BASE_URL = USE_TEST_ENV
            ? TEST_IMAGE_HOST
            : PROD_IMAGE_HOST;
    public static final String API_BASE_URL = HOST + "mobileshopapi/";
    public static final String JSON_BASE_URL = IMAGE_BASE_URL;
    public static final String HEXIAO_BASE_URL = HOST + "api/";
    public static final String FENXIAO_BASE_URL = HOST + "StoreAppApi/";

    public static final String PROVIDER = "WeiXinSmallProg";
    public static final String DEFAULT_APP_ID = "0";

    private MymApiConfig() {}

    public static String api(String path) {
        return join(API_BASE_URL, path);
    }

    public static String image(String path) {
        return join(IMAGE_BASE_URL, path);
    }

    public static String json(String path) {
        return join(JSON_BASE_URL, path);
    }

    public static String hexiao(String path) {
        return join(HEXIAO_BASE_URL, path);
    }

    public static String fenxiao(String path) {
        return join(FENXIAO_BASE_URL, path);
    }

    /**
     * Strips any number of leading slashes so the base's trailing slash is never doubled. For
     * example, "//Cart/GetCartCount" yields base + "Cart/GetCartCount". A null, empty or all-slash
     * path such as "///" leaves index at its length and returns the base unchanged.
     */
    private static String join(String base, String path) {
        if (path == null || path.length() == 0) return base;
        int index = 0;
        while (index < path.length() && path.charAt(index) == '/') index++;
        return base + path.substring(index);
    }
}
