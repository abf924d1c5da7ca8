package com.MelvaLor.Apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApolloSDKTest {

    @After
    public void noDebugFolder() {
        ApolloSDK.setApolloDebugSoPath(null);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aPlayerWithoutVersionSectionsIsVersionedByTheFilesBesideIt() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apollo-debug");
        write(new File(dir, "libu3player.so"), "not an ELF file");
        write(new File(dir, ".lock"), "2.9.1");
        write(new File(dir, "libchildVer.so"), "7");
        ApolloSDK.setApolloDebugSoPath(dir.getPath());

        assertEquals("2.9.1", ApolloSDK.getVersion());
        assertEquals("7", ApolloSDK.getChildVer());
        assertNull(ApolloSDK.getBuildSeq());
    }
}
