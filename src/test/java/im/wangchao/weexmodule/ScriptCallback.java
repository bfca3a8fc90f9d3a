/*
 * Records every value a module hands to a script callback, and lets tests run the main looper
 * until a condition on those values holds.
 */
package im.wangchao.weexmodule;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A page script's callback: keeps what it is given, in order. */
public class ScriptCallback implements JSCallback {

    /**
     * A copy-on-write list, so states() can iterate while another thread adds a result.
     */
    public final List<Map<String, Object>> results = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    public void invoke(Object data) {
        results.add((Map<String, Object>) data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        // Kept-alive calls are recorded the same way as one-off calls.
        invoke(data);
    }

    public List<Object> states() {
        List<Object> states = new ArrayList<>();
        for (Map<String, Object> result : results) {
            // A result with no callbackState adds null, so indexes here match those in results.
            states.add(result.get("callbackState"));
        }
        return states;
    }

    public Map<String, Object> last() {
        // Throws IndexOutOfBoundsException when nothing has arrived yet.
        return results.get(results.size() - 1);
    }

    /** Runs the main looper until condition holds, failing after five seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            // Idling runs any work posted to the main looper, which the condition may be waiting
            // on; the condition is checked first, so one already true returns without idling.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
