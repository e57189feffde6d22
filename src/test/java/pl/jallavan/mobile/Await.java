package pl.jallavan.mobile;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Waits for the app's background work: runs the main looper until the condition holds.
 */
public final class Await {

    private Await() {
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
