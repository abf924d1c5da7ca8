/*
 * Tests how LoaderUtils picks a loader from the url in EsData and how loading unpacks an rpk
 * package, a zip, into a folder holding index.android.js. Packages come from assets, a local file,
 * a loopback HTTP server started by one test, or through PluginLoader, which gets package info
 * from a load proxy or the shared test server and then fetches the file. Each refusal is checked
 * as an EsException, some with their error code.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.entity.InfoEntity;
import dradelor.sdk.core.ext.loadproxy.BaseLoadProxy;
import dradelor.sdk.support.EsException;

import org.junit.Rule;
import tv.huan.xiaoyoucast.server.EsServerStandIn;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only package name and url are set, the two fields these tests need to pick and load a
     * package.
     */
    private static EsData data(String pkg, String url) {
        EsData data = new EsData();
        data.setAppPackage(pkg);
        data.setUrl(url);
        return data;
    }

    /**
     * Writes a one-entry zip; withIndex chooses between index.android.js, the entry a valid
     * package needs, and main.js, which makes the package invalid.
     */
    private File rpk(String name, boolean withIndex) throws IOException {
        File file = tmp.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(withIndex ? "index.android.js" : "main.js"));
            zip.write("/* app */".getBytes());
        }
        return file;
    }

    /** The plugin path with the package info a host's load proxy gives. */
    private static PluginLoader pluginLoader(String pkg, InfoEntity info) {
        PluginLoader loader = new PluginLoader(data(pkg, null));
        // The proxy returns the given info for any params, so each test decides what the info
        // request yields, including null for none.
        loader.setLoadProxy(new BaseLoadProxy() {
            @Override
            public InfoEntity requestInfo(Map<String, String> params) {
                return info;
            }
        });
        return loader;
    }

    @Test
    public void theAddressOfTheEsDataPicksTheLoader() {
        assertTrue(LoaderUtils.pick(data("a", "assets://a.rpk")) instanceof AssetsLoader);
        assertTrue(LoaderUtils.pick(data("a", "file:///data/a.rpk")) instanceof LocalLoader);
        assertTrue(LoaderUtils.pick(data("a", "https://127.0.0.1/a.rpk")) instanceof DownloadLoader);
        assertTrue(LoaderUtils.pick(data("a", "http://127.0.0.1:38989/index.bundle")) instanceof UrlLoader);
        assertTrue(LoaderUtils.pick(data("a", "")) instanceof PluginLoader);
    }

    @Test
    public void aPluginPackageComesFromTheServer() throws IOException {
        EsServerStandIn server = EsServerStandIn.shared();
        // Cleared first so the counts below see only this test's requests: one info request and
        // one file download.
        server.clear();
        File dir = new PluginLoader(data("es.tv.huan.escast", null)).fetchFile();

        assertTrue(new File(dir, "index.android.js").isFile());
        assertEquals(1, server.getReceived("/v1/client/tvinfo").size());
        assertEquals(1, server.getReceived("/files/es/es.tv.huan.escast").size());
    }

    @Test
    public void theBuiltInPackageOfTheZeroPageLoads() {
        File dir = LoaderUtils.load(LoaderUtils.pick(
                data("es.jalrevio.runtime", "assets://es.jalrevio.runtime-0.0.1.rpk")));
        assertTrue(new File(dir, "index.android.js").isFile());
    }

    @Test
    public void aPackageWithoutIndexJsIsRefused() throws IOException {
        File bad = rpk("bad.rpk", false);
        EsException e = assertThrows(EsException.class,
                () -> LoaderUtils.load(LoaderUtils.pick(data("es.bad", "file://" + bad))));
        assertEquals(-3004, e.getCode());
    }

    @Test
    public void aPackageWithoutInfoOrNeedingANewerSdkIsRefused() {
        // First no info at all; then info whose esMinSdk of 99 asks for a newer SDK, which must
        // fail with code -1005.
        assertThrows(EsException.class, () -> LoaderUtils.load(pluginLoader("es.none", null)));

        InfoEntity info = new InfoEntity();
        info.esPackage = "es.future";
        info.esMinSdk = "99";
        EsException e = assertThrows(EsException.class, () -> LoaderUtils.load(pluginLoader("es.future", info)));
        assertEquals(-1005, e.getCode());
    }

    @Test
    public void aDownloadThatMissesItsMd5IsRefused() throws IOException {
        InfoEntity info = new InfoEntity();
        info.esPackage = "es.md5";
        info.esUrl = "file://" + rpk("md5.rpk", true);
        info.esVersion = "1.0";
        // This md5 does not match the zip written above, so the load is refused and the loader's
        // storage is left without a file.
        info.esMd5 = "0123456789abcdef0123456789abcdef";
        PluginLoader loader = pluginLoader("es.md5", info);
        assertThrows(EsException.class, () -> LoaderUtils.load(loader));
        assertNull(loader.getStorage().getFile());
    }

    @Test
    public void aNewerBuiltInPackageReplacesAnOlderCache() throws IOException {
        // Loading escast from a local file first puts version 0.1 in the cache; loadFile then
        // replaces it with the built-in package of version 1.0.0.
        LoaderUtils.load(LoaderUtils.pick(data("es.tv.huan.escast", "file://" + rpk("escast.rpk", true))));
        PluginLoader loader = new PluginLoader(data("es.tv.huan.escast", null));
        assertEquals("0.1", loader.getStorage().getVersion());

        File dir = loader.loadFile();
        assertEquals("1.0.0", loader.getStorage().getVersion());
        assertTrue(new File(dir, "index.android.js").isFile());
    }

    @Test
    public void aPackageDownloadsFromAServer() throws IOException {
        byte[] body = Files.readAllBytes(rpk("web.rpk", true).toPath());
        // Port 0 lets the system choose a free port; the handler sends the zip bytes with their
        // exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/web.rpk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            File dir = LoaderUtils.load(LoaderUtils.pick(
                    data("es.web", "http://127.0.0.1:" + server.getAddress().getPort() + "/web.rpk")));
            assertTrue(new File(dir, "index.android.js").isFile());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
