package shopserver;

/** Tests only: what a person reads off an image code the stand-in server drew. */
public final class TestCodes {
    private TestCodes() {
    }

    /** The code of the latest image handed out. */
    public static String latestImageCode(ShopServer server) {
        return server.store.imageCodes.get(String.valueOf(server.store.imageCodes.size()));
    }
}
