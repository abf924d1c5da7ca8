/*
 * Tests two parts of ApolloSDK: reading version data for a player library loaded from a debug
 * folder, and refusing a licence key made on the device, both locally and at the licence server.
 * The @After method clears the static debug path and config so neither leaks into later tests.
 */
package com.MelvaLor.Apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.MelvaLor.Apollo.auth.AuthServer;
import com.MelvaLor.Apollo.auth.KeyHelper;
import com.MelvaLor.Apollo.auth.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.huan.xiaoyoucast.server.EsServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ApolloSDKTest {

    @After
    public void noDebugFolder() {
        ApolloSDK.setApolloDebugSoPath(null);
        ApolloSDK.setConfig(null);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aPlayerWithoutVersionSectionsIsVersionedByTheFilesBesideIt() throws Exception {
        // The .so holds plain text and so has no sections to read a version from; the version then
        // comes from .lock, the child version from libchildVer.so, and no build sequence is found.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apollo-debug");
        write(new File(dir, "libu3player.so"), "not an ELF file");
        write(new File(dir, ".lock"), "2.9.1");
        write(new File(dir, "libchildVer.so"), "7");
        ApolloSDK.setApolloDebugSoPath(dir.getPath());

        assertEquals("2.9.1", ApolloSDK.getVersion());
        assertEquals("7", ApolloSDK.getChildVer());
        assertNull(ApolloSDK.getBuildSeq());
    }

    @Test
    public void aSelfMadeKeyIsRefusedAndTheLicenceServerAskedRefusesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo pkg = PackageInfo.get(context);
        // The key is base64 of this app's package key joined by a backquote to a suffix, built
        // here rather than issued, so checkAuthorization must refuse it.
        String key = Base64.getEncoder().encodeToString((pkg.key() + "`29991231").getBytes(StandardCharsets.UTF_8));
        Config config = new Config(new String[]{key}, "uid");
        ApolloSDK.setConfig(config);
        ApolloSDK.initialize(context);
        assertFalse(ApolloSDK.checkAuthorization());

        EsServerStandIn server = EsServerStandIn.shared();
        server.clear();
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // setDelayedMillis(0) sends the request at once; the callback puts either the failure code
        // or the result into answers, and poll waits up to 10 s for it.
        new AuthServer.AuthRequest(pkg, new KeyHelper.AuthKey(key), config).setDelayedMillis(0)
                .setCallback(new AuthServer.IRequestCallback() {
                    @Override
                    public void onFailed(int code, Throwable e) {
                        answers.add(code);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        answers.add(o);
                    }
                }).start();
        AuthServer.AuthResult result = (AuthServer.AuthResult) answers.poll(10, TimeUnit.SECONDS);
        // The shared server answers that there is no licence for this package, so the result is
        // neither valid nor an authorisation, and exactly one request reached the auth path.
        assertEquals("code=0`data=no licence for " + context.getPackageName(), result.rawData);
        assertFalse(result.isValid || result.isAuthorization);
        assertEquals(1, server.getReceived("/api/v1/sdk/auth").size());
    }
}
