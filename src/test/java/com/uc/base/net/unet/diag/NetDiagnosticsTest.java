/*
 * Robolectric test that, after NetDiagnostics is registered, a network info task started through
 * UNetDiagnosticJni completes with a JSON array of interfaces. Each entry has a name and at least
 * one address.
 */
package com.uc.base.net.unet.diag;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.mbg.unet.internal.UNetDiagnosticJni;
import com.alibaba.mbg.unet.internal.UNetDiagnosticTaskJni;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetDiagnosticsTest {

    @Test
    public void aNetworkInfoTaskOfTheEngineGetsTheInterfacesAsJson() throws Exception {
        // The blocking queue hands the result from whichever thread completes the task to the test
        // thread. The test waits up to 20 s for it.
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();
        NetDiagnostics.register();

        UNetDiagnosticJni.startNetworkInfoTask(new UNetDiagnosticTaskJni(0) {
            @Override
            public void notifyComplete(String result) {
                results.add(result);
            }
        });

        String result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull(result);
        JSONArray interfaces = new JSONArray(result);
        // Each entry must have a "name" key and a non-empty "inet_addresses" array.
        for (int i = 0; i < interfaces.length(); i++) {
            JSONObject info = interfaces.getJSONObject(i);
            assertTrue(info.has("name"));
            assertTrue(info.getJSONArray("inet_addresses").length() > 0);
        }
    }
}
