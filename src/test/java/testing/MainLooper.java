package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Idles the main looper, where the SDK delivers its answers, until a condition holds. */
public final class MainLooper {

    public static void idleUntil(BooleanSupplier condition) {
        // Ten-second limit; the assertion below fails the test rather than letting it hang.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for a while, for checks that something does not happen. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Only elapsed time makes this true, so millis must stay under idleUntil's 10-second
        // limit.
        idleUntil(() -> System.currentTimeMillis() >= end);
    }
}
