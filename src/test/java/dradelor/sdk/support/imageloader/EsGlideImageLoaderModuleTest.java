/*
 * Checks that openYUVDetect turns YUV detection on and off, and that isOpenYUVDetect resolves its
 * promise with the current state. The two answers are compared right after the calls, so each
 * resolve must happen before isOpenYUVDetect returns.
 */
package dradelor.sdk.support.imageloader;

import static org.junit.Assert.assertEquals;

import dradelor.sdk.support.EsPromise;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EsGlideImageLoaderModuleTest {

    @Test
    public void yuvDetectTurnsOnAndOffThroughTheSdkLoader() {
        EsGlideImageLoaderModule module = new EsGlideImageLoaderModule();
        module.init(RuntimeEnvironment.getApplication());
        List<Object> answers = new ArrayList<>();
        EsPromise promise = new EsPromise() {
            @Override
            public void resolve(Object value) {
                answers.add(value);
            }

            @Override
            public void reject(Object error) {
                // A rejection is recorded as text, so it shows in the failed list comparison
                // instead of being lost.
                answers.add("rejected " + error);
            }
        };
        module.openYUVDetect(true);
        module.isOpenYUVDetect(promise);
        module.openYUVDetect(false);
        module.isOpenYUVDetect(promise);
        assertEquals(List.of(true, false), answers);
    }
}
