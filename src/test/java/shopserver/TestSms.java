package shopserver;

/** Tests only: the last SMS code the stand-in server sent to a phone (what a user reads on the phone). */
public final class TestSms {
    private TestSms() {
    }

    public static String lastCode(ShopServer server, String phone) {
        synchronized (server.store) {
            return server.store.smsCodes.get(phone);
        }
    }
}
