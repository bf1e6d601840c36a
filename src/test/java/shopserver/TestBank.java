package shopserver;

import com.google.gson.JsonObject;

/** Tests only: the bank's notice to the stand-in server that a trade was paid (no pay stand-in ever sends it). */
public final class TestBank {
    private TestBank() {
    }

    public static void paid(ShopServer server, String tradeNo) {
        synchronized (server.store) {
            for (Store.Member m : server.store.members.values()) {
                for (JsonObject o : m.orders) {
                    if (tradeNo.equals(J.str(o, "tradeNo", ""))) o.addProperty("status", 1);
                }
                for (com.google.gson.JsonElement e : J.array(m.data, "packageTrades")) {
                    if (tradeNo.equals(J.str(e.getAsJsonObject(), "tradeNo", ""))) e.getAsJsonObject().addProperty("status", 1);
                }
            }
        }
    }
}
