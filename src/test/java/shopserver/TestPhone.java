package shopserver;

/** Tests only: the SMS the stand-in server last sent to a phone, as the member reads it on the phone. */
public final class TestPhone {
    private TestPhone() {
    }

    public static String lastCode(ShopServer server, String phone) {
        synchronized (server.store) {
            return server.store.smsCodes.get(phone);
        }
    }
}
