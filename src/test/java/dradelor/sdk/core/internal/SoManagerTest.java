/*
 * Drives the SDK's native-library manager through prepareSoFiles end to end: a package fetched
 * from the shared test server, a fallback to the built-in table, an expired cache that is still
 * used, and a locally uploaded package replacing a cached built-in one. Each test waits on the
 * asynchronous callback through prepare, then checks the directory that getSoFilePath resolves and
 * the files unpacked into it. Every library payload is only an eight-byte ELF header whose class
 * byte follows the detected ABI, so the files match the device's word size but can never be
 * loaded.
 */
package dradelor.sdk.core.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.config.ConfigManager;
import app.service.ApiService;
import app.service.TrackService;

import com.talterio.toolkit.utils.FileUtils;

import dradelor.sdk.support.EsException;
import dradelor.sdk.support.ISoManager;
import dradelor.sdk.support.core.EsProxy;

import io.github.obdania.network.ApiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solib.AbiDetector;
import solib.SoCacheStore;

import tv.huan.xiaoyoucast.server.EsServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SoManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Detected once per test instance; it is part of the package folder name, the built-in asset
     * URL and the osCpuAbi field the server must receive.
     */
    private final String abi = AbiDetector.detectAbi(RuntimeEnvironment.getApplication());

    /** A library file of the device's word size: just its ELF header. */
    private byte[] library() {
        // Byte five is the ELF class: 1 when the ABI name contains armeabi (armeabi-v7a, for
        // example), otherwise 2, so arm64-v8a gives 2; the next bytes are little-endian data,
        // version 1 and padding 0.
        return new byte[]{0x7f, 'E', 'L', 'F', (byte) (abi.contains("armeabi") ? 1 : 2), 1, 1, 0};
    }

    /**
     * Writes a zip in the temporary folder holding a single entry, named by entry, whose content
     * is the ELF header.
     */
    private File zip(String name, String entry) throws Exception {
        File zip = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(library());
        }
        return zip;
    }

    /** Waits for the outcome of prepareSoFiles: null on success, else the error. */
    private static EsException prepare(ISoManager manager, String tag, List<Integer> progress) throws Exception {
        // The latch is released by either onSuccess or onError; the one-slot array carries the
        // error out of the anonymous callback.
        CountDownLatch done = new CountDownLatch(1);
        EsException[] error = new EsException[1];
        manager.prepareSoFiles(tag, false, new ISoManager.ProgressCallback() {
            @Override
            public void onDownloadProgress(int p) {
                progress.add(p);
            }

            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onError(EsException e) {
                error[0] = e;
                done.countDown();
            }
        });
        // Fails after 20 seconds if neither callback arrives, rather than hanging the run.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return error[0];
    }

    /**
     * The engine's libraries come from the server: fetched, unpacked, reported to the track server,
     * and loaded from their dir when the engine asks the adapter.
     */
    @Test
    public void theEnginePackageFromTheServerIsUnpackedReportedAndLoadedFromItsDir() throws Exception {
        EsServerStandIn server = EsServerStandIn.shared();
        // The "api" and "track" groups from the stand-in's backup host, whichever server a test
        // before set.
        System.setProperty("dradelor.sdk.backup_host", server.getUrl());
        // For each group, refreshConfig is retried up to 12 times, sleeping one second after a
        // failed refresh, until the group's text names the test server's URL.
        for (String group : new String[]{"api", "track"}) {
            for (int i = 0; i < 12 && !ConfigManager.getInstance().getGroup(group).toString().contains(server.getUrl()); i++) {
                if (!ConfigManager.getInstance().refreshConfig(group)) Thread.sleep(1000);
            }
            // Resets the group's saved switch index to 0.
            ConfigManager.getInstance().getStore().saveSwitchIndex(group, 0);
        }
        // The cached Api and Track services are destroyed so the next calls build them again
        // against the refreshed groups.
        ApiManager.get().destroy(ApiService.class);
        ApiManager.get().destroy(TrackService.class);
        // The server serves packages from its data dir; the folder name joins the tag, the ABI and
        // a trailing 3, and libhippy.so inside it is the package content.
        File held = new File(server.getDataDir(), "so/dradelor.so.hp.v1_" + abi + "_3");
        File soDir = held.getParentFile();
        // Remembered so the finally block deletes the whole so dir only if this test created it,
        // and otherwise just the package folder.
        boolean madeSoDir = !soDir.exists();
        try {
            held.mkdirs();
            Files.write(new File(held, "libhippy.so").toPath(), library());
            List<Integer> progress = new ArrayList<>();

            assertNull(prepare(EsProxy.get().getSoManager(), "dradelor.so.hp.v1", progress));

            File dir = EsProxy.get().getSoManager().getSoFilePath("dradelor.so.hp.v1");
            assertArrayEquals(library(), Files.readAllBytes(new File(dir, "libhippy.so").toPath()));
            // The last progress report must be 100, even if earlier ones were skipped.
            assertEquals(100, (int) progress.get(progress.size() - 1));
            // The manager's request to /so/getSo must name the detected ABI in its JSON body.
            assertTrue(server.getReceived("/so/getSo").get(0).body.contains("\"osCpuAbi\":\"" + abi + "\""));
            // Track events arrive asynchronously, so this polls up to 250 times at 20 ms, about
            // five seconds, for one that mentions the tag.
            for (int i = 0; i < 250 && server.getEvents().stream().noneMatch(e -> e.contains("dradelor.so.hp.v1")); i++) {
                Thread.sleep(20);
            }
            // The event must carry the tag as es_name and es_esstate 0.
            assertTrue(server.getEvents().stream().anyMatch(e -> e.contains("\"es_name\":\"dradelor.so.hp.v1\"")
                    && e.contains("\"es_esstate\":\"0\"")));

            // Loading must fail because the file is a bare header; the error naming the unpacked
            // path shows the adapter turned "hippy" into libhippy.so inside the manager's dir.
            try {
                new EsSoLoaderAdapter().loadSoPath("hippy");
                throw new AssertionError("a bare ELF header loaded");
            } catch (UnsatisfiedLinkError e) {
                assertTrue(e.getMessage(), e.getMessage().contains(new File(dir, "libhippy.so").getAbsolutePath()));
            }
        } finally {
            FileUtils.delete(madeSoDir ? soDir : held);
        }
    }

    /**
     * A tag the server has no package of falls back to the app's built-in table (fed at start);
     * its asset is not shipped, so the prepare fails naming it.
     */
    @Test
    public void withoutAServerPackageTheBuiltInTableIsTriedAndItsMissingAssetFails() throws Exception {
        EsException error = prepare(EsProxy.get().getSoManager(), "ixvatra.so.dlna", new ArrayList<>());

        // The error code -1001 and the asset URL in the message, which joins tag, ABI and 35,
        // identify the built-in asset that could not be found.
        assertEquals(-1001, error.getCode());
        assertTrue(error.getMessage(), error.getMessage().contains("assets://build_in/so/ixvatra.so.dlna_" + abi + "_35.zip"));
    }

    /** Without info from the server, a cache older than the download interval is still used. */
    @Test
    public void anExpiredCacheIsUsedWhenTheServerGivesNoInfo() throws Exception {
        File dir = tmp.newFolder("cached");
        Files.write(new File(dir, "libcached.so").toPath(), library());
        // Seeds the cache store with the folder and an update time of 0, the oldest possible, so
        // the cache is past any download interval.
        SoCacheStore.putCachePath("es.cached.so", dir.getPath());
        SoCacheStore.putUpdateTime("es.cached.so", 0);
        // A new manager reads the seeded store; with no server info for this tag, prepare can only
        // succeed from the cache.
        SoManager manager = new SoManager();

        assertNull(prepare(manager, "es.cached.so", new ArrayList<>()));
        // The resolved path is the cached folder itself, not a fresh unpack of it.
        assertEquals(dir, manager.getSoFilePath("es.cached.so"));
    }

    /**
     * A built-in package is unpacked and cached; a package uploaded to the device for debugging
     * (restored when the manager starts) then takes the place of the cached one.
     */
    @Test
    public void aLocallyUploadedPackageTakesThePlaceOfTheCachedBuiltInOne() throws Exception {
        SoManager first = new SoManager();
        first.addBuiltinSo("es.test.so", abi, "file://" + zip("es.test.so_" + abi + "_5.zip", "libbuiltin.so").getPath());
        assertNull(prepare(first, "es.test.so", new ArrayList<>()));
        assertTrue(new File(first.getSoFilePath("es.test.so"), "libbuiltin.so").isFile());

        File upload = zip("debug.zip", "libdebug.so");
        File local = new File(Constants.getBaseDir(), "local_upload_so");
        local.mkdirs();
        Files.write(new File(local, "es.test.so.json").toPath(), ("{\"tag\":\"es.test.so\",\"abi\":\"" + abi
                + "\",\"filePath\":\"file://" + upload.getPath() + "\"}").getBytes(StandardCharsets.UTF_8));
        // A second manager is needed because first was built before the record existed.
        SoManager second = new SoManager();
        assertNull(prepare(second, "es.test.so", new ArrayList<>()));

        // The dir now holds libdebug.so instead of the cached libbuiltin.so unpack, so the upload
        // took its place.
        assertTrue(new File(second.getSoFilePath("es.test.so"), "libdebug.so").isFile());
    }
}
