package shopserver;

/** Tests only: a site setting of the stand-in server's store, as the shop's back office would set it. */
public final class TestSite {
    private TestSite() {
    }

    public static void set(ShopServer server, String key, String value) {
        synchronized (server.store) {
            server.store.site.addProperty(key, value);
        }
    }

    public static void set(ShopServer server, String key, int value) {
        synchronized (server.store) {
            server.store.site.addProperty(key, value);
        }
    }
}
