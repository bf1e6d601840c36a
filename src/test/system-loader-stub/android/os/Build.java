package android.os;

/** Test-only: its Build$VERSION class shadows android-all's for the system class loader (RxJava 1 reads it there). */
public class Build {
    public static class VERSION {
        public static final int SDK_INT = 0;
    }
}
