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

    /** Sets a setting of many values, giving back the one it held. */
    public static com.google.gson.JsonElement set(ShopServer server, String key, com.google.gson.JsonElement value) {
        synchronized (server.store) {
            com.google.gson.JsonElement was = server.store.site.get(key);
            server.store.site.add(key, value);
            return was;
        }
    }

    public static void set(ShopServer server, String key, int value) {
        synchronized (server.store) {
            server.store.site.addProperty(key, value);
        }
    }
}
