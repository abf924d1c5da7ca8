package escore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalrevio.runtime.utils.RuntimeStore;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.internal.EsViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app-start interceptors the Application adds, run in turn by EsKitManager.start. */
@RunWith(RobolectricTestRunner.class)
public class EsKitManagerTest {

    /**
     * The privacy interceptor interrupts a start without a package before any prompt, so the
     * policy check after it never runs: its one-time pass stays unspent and nothing starts.
     */
    @Test
    public void anInterruptedStartEndsTheChain() {
        RuntimeStore.setPpShow("", false);
        RuntimeStore.setPpShowOnce(true);
        EsData data = new EsData();
        EsKitManager.get().start(data);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(EsViewManager.get().getRunningApps().contains(data));
        assertTrue(RuntimeStore.isPpShowOnce());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
