/*
 * Checks that pointing the upload at a file that does not exist fails the request with error code
 * -6, in both ways a request can start. The synchronous start throws a RequestException. The
 * callback start reports the failure through onFailed.
 */
package com.alibaba.mbg.unet.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alibaba.mbg.unet.Request;
import com.alibaba.mbg.unet.RequestException;
import com.alibaba.mbg.unet.Response;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestImplTest {

    /** An upload file that is not there fails the request, in both starts, instead of sending no body. */
    @Test
    public void aMissingUploadFileFailsTheRequest() {
        String missing = "/no/such/upload.bin";
        // The synchronous start must throw rather than return, so assertThrows gets the exception
        // and its code.
        RequestException error = assertThrows(RequestException.class,
                () -> new RequestImpl("http://127.0.0.1:9/up").setUploadDataProvider(missing).start());
        assertEquals(-6, error.getErrorCode());

        List<Integer> failures = new ArrayList<>();
        // Only onFailed records anything. The list is checked as soon as start returns, so the
        // failure has to be delivered before start returns.
        new RequestImpl("http://127.0.0.1:9/up").setUploadDataProvider(missing).start(new Request.Callback() {
            @Override public void onResponseStarted(Request request, Response response) { }
            @Override public void onRedirectReceived(Request request, Response response, String newLocationUrl) { }
            @Override public void onSucceeded(Request request, Response response) { }
            @Override public void onFailed(Request request, Response response, RequestException e) {
                failures.add(e.getErrorCode());
            }
        });
        // Exactly one failure, with the same -6 code, shows that onFailed ran once and that no
        // success callback replaced it.
        assertEquals(List.of(-6), failures);
    }
}
