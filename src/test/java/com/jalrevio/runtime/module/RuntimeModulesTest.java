/*
 * Calls the modules the way JS does, through HippyEngine.callNative with JSON-array arguments. It
 * reads their answers from HippyEngine's records, as "resolve Module.method json" or "event name
 * json". Answers given on the main looper appear after one idle, while answers from worker threads
 * are polled for. Cache and service tests reach HTTP through EsServerStandIn's URL, and the video
 * cache proxy's port is read from the CacheStore log.
 */
package com.jalrevio.runtime.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.jalrevio.runtime.utils.RuntimeStore;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.modules.Promise;

import dradelor.sdk.core.internal.EsComponentManager;
import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.video.cache.control.modules.VideoCacheImpl;
import dradelor.sdk.support.video.cache.utils.ProxyCacheUtils;
import dradelor.sdk.support.websocket.brigde.WsBridge;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.huan.xiaoyoucast.server.EsServerStandIn;

/** The modules the Application registers in :dradelor_process, called as JS calls them. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeModulesTest {

    /**
     * Set before each test's Application is created, so that startup registers the dradelor
     * process's modules.
     */
    @BeforeClass
    public static void startInDradeLorProcess() {
        System.setProperty("es.process", ":dradelor_process");
    }

    /**
     * Cleared so that later test classes start as the main process.
     */
    @AfterClass
    public static void backToMainProcess() {
        System.clearProperty("es.process");
    }

    /** The last thing the call told JS, e.g. "resolve Module.method {json}". */
    private static String call(String module, String method, String jsonArgs) {
        // Cleared so that only this call's records are read.
        HippyEngine.get().clearRecords();
        HippyEngine.get().callNative(module, method, jsonArgs);
        shadowOf(Looper.getMainLooper()).idle();
        List<HippyEngine.Record> records = HippyEngine.get().getRecords();
        // Only the last record is returned, and "" means nothing was answered at all.
        return records.isEmpty() ? "" : records.get(records.size() - 1).toString();
    }

    /** Only a licence that was stored comes back; a package with none gets "". */
    @Test
    public void getLicenseGivesTheStoredLicence() {
        // A licence is stored for one package only, and the second package is left unset.
        RuntimeStore.setAppLicense("es.test.licensed", "L-123");
        assertEquals("resolve ESVerifyModule.getLicense {\"license\":\"L-123\"}",
                call("ESVerifyModule", "getLicense", "[\"es.test.licensed\"]"));
        assertEquals("resolve ESVerifyModule.getLicense {\"license\":\"\"}",
                call("ESVerifyModule", "getLicense", "[\"es.test.unlicensed\"]"));
    }

    /** Refusing the policy clears the consent (an empty key keeps it) and starts the app again. */
    @Test
    public void disagreePolicyAndRestartClearsConsentAndRelaunches() {
        RuntimeStore.setPpShow("es.test.app", true);
        // An empty key must leave the stored consent in place.
        call("AppUtilsModule", "disagreePolicy", "[\"\"]");
        assertTrue(RuntimeStore.isPpShown());

        // With a package key the consent is cleared and the launcher activity is started again.
        call("AppUtilsModule", "disagreePolicyAndRestart", "[\"es.test.app\"]");
        assertFalse(RuntimeStore.isPpShown());
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.jalrevio.runtime.activity.LauncherActivity", relaunch.getComponent().getClassName());
        // The CLEAR_TASK bit must be set, so the relaunch replaces the existing task.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void getActivityRectGivesTheTopActivitysArea() {
        // A resumed activity is on top, and its area is expected to start at 0,0 and span the full
        // display metrics.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals("resolve UcDeviceModule.getActivityRect {\"left\":0,\"top\":0,\"right\":"
                        + metrics.widthPixels + ",\"bottom\":" + metrics.heightPixels + "}",
                call("UcDeviceModule", "getActivityRect", "[]"));
    }

    @Test
    public void getGPUInfoGivesADescription() {
        String answer = call("UcDeviceModule", "getGPUInfo", "[]");
        // The answer must be a JSON string whose first character is a word character.
        assertTrue(answer, answer.matches("resolve UcDeviceModule\\.getGPUInfo \"\\w.*\""));
    }

    /** getEsInfo answers with the SDK's versions, as HLogModule's does. */
    @Test
    public void getEsInfoGivesTheSdkVersions() {
        // Built from EsProxy, so the expectation follows whatever versions the SDK reports.
        String versions = ".getEsInfo {\"version\":" + EsProxy.get().getSdkVersionCode()
                + ",\"dradelor_ver_code\":" + EsProxy.get().getDradeLorVersionCode() + "}";
        // All three modules must give the identical answer.
        for (String module : new String[]{"HLogModule", "InstallApkModule", "ESHLogModule"}) {
            assertEquals("resolve " + module + versions, call(module, "getEsInfo", "[]"));
        }
    }

    /**
     * copyFolder copies again over an earlier copy, and deleteDir then empties it, subfolders too;
     * neither deleteDir nor checkFileWritePermission opens the folder to other apps.
     */
    @Test
    public void copyFolderReplacesAnEarlierCopyAndDeleteDirEmptiesIt() throws Exception {
        File src = new File(RuntimeEnvironment.getApplication().getFilesDir(), "src");
        File dst = new File(src.getParentFile(), "dst");
        assertTrue(new File(src, "sub").mkdirs());
        Files.write(new File(src, "a.txt").toPath(), new byte[]{1});
        Files.write(new File(src, "sub/b.txt").toPath(), new byte[]{2});
        // Run twice: the second copy lands on an existing dst and must still resolve true.
        for (int i = 0; i < 2; i++) {
            HippyEngine.get().clearRecords();
            HippyEngine.get().callNative("InstallApkModule", "copyFolder", "[\"" + src + "\",\"" + dst + "\"]");
            // the answer comes from the IO pool through the main looper
            for (int k = 0; k < 250 && HippyEngine.get().getRecords().isEmpty(); k++) {
                // Up to 250 rounds of 20 ms, about five seconds per copy.
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("resolve InstallApkModule.copyFolder true", HippyEngine.get().getRecords().get(0).toString());
        }
        assertTrue(new File(dst, "sub/b.txt").exists());

        // Answered on the main looper, so one idle inside call is enough.
        assertEquals("resolve InstallApkModule.deleteDir true", call("InstallApkModule", "deleteDir", "[\"" + dst + "\"]"));
        // dst must still exist but be empty, subfolders included.
        assertEquals(0, dst.list().length);
        assertFalse(Files.getPosixFilePermissions(dst.toPath()).contains(PosixFilePermission.OTHERS_WRITE));

        HippyEngine.get().clearRecords();
        // This answer also comes from a worker and is polled for the same way.
        HippyEngine.get().callNative("InstallApkModule", "checkFileWritePermission", "[\"" + src + "\"]");
        for (int k = 0; k < 250 && HippyEngine.get().getRecords().isEmpty(); k++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("resolve InstallApkModule.checkFileWritePermission true", HippyEngine.get().getRecords().get(0).toString());
        assertFalse(Files.getPosixFilePermissions(src.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
    }

    /** Once started, WebSocketModule hands each message of the plugin that WsBridge passes on to JS. */
    @Test
    public void startedWebSocketModuleHandsThePluginsMessagesToJs() {
        // Starting with lastSeq 0 must be accepted at protocol version 1.
        assertEquals("resolve WebSocketModule.start {\"protocolVersion\":1,\"accepted\":true}",
                call("WebSocketModule", "start", "[{\"config\":\"cfg\",\"lastSeq\":0}]"));
        HippyEngine.get().clearRecords();
        // Sequence 7, not a replay: these fields must reach JS unchanged, with the text as
        // payload.
        WsBridge.get().onPluginMessage(7, "hello", false);
        assertEquals("event ws_message {\"seq\":7,\"replay\":false,\"payload\":\"hello\"}",
                HippyEngine.get().getRecords().get(0).toString());
        // Destroyed so that the module stops taking plugin messages in later tests.
        EsComponentManager.get().getModule("WebSocketModule").destroy();
    }

    /** Two starts of a URL before its cache is done both hear how it ended. */
    @Test
    public void twoStartsOfOneUrlBothHearTheEnd() throws Exception {
        // Initialised with an empty config, without starting the proxy server.
        call("CacheModule", "init", "[{}]");
        List<String> settled = Collections.synchronizedList(new ArrayList<>());
        // One promise for both starts, so both settlements land in one list; the list is
        // synchronized because they come from cache threads.
        Promise promise = new Promise() {
            @Override public void resolve(Object value) { settled.add("resolve"); }
            @Override public void reject(Object error) { settled.add("reject"); }
        };
        String url = EsServerStandIn.shared().getUrl() + "/files/privacy/user.html";
        VideoCacheImpl.getInstance().startCacheWithPromise(url, promise);
        // Started again before the first start can finish.
        VideoCacheImpl.getInstance().startCacheWithPromise(url, promise);
        // Waits up to five seconds for two settlements.
        for (int i = 0; i < 250 && settled.size() < 2; i++) {
            Thread.sleep(20);
        }
        // Both starts resolve, and neither is rejected.
        assertEquals(List.of("resolve", "resolve"), settled);
    }

    /** A finished cache has its ffconcat playlist, which the proxy serves, naming the cached copy. */
    @Test
    public void theProxyServesThePlaylistOfAFinishedCache() throws Exception {
        String url = EsServerStandIn.shared().getUrl() + "/files/privacy/privacy.html";
        HippyEngine.get().clearRecords();
        // startServer true makes the proxy listen and log its port under CacheStore.
        HippyEngine.get().callNative("CacheModule", "init", "[{\"startServer\":true}]");
        HippyEngine.get().callNative("CacheModule", "startCache", "[\"" + url + "\"]");
        // Polls until JS has been sent the onCacheFinished event.
        for (int i = 0; i < 250 && !HippyEngine.get().getRecords().toString().contains("onCacheFinished"); i++) {
            Thread.sleep(20);
        }
        Matcher port = Pattern.compile("video cache proxy on 127.0.0.1:(\\d+)")
                .matcher(ShadowLog.getLogsForTag("CacheStore").toString());
        assertTrue(port.find());

        // The URL's MD5 names both the playlist the proxy serves and the cached file.
        String key = ProxyCacheUtils.computeMD5(url);
        String playlist;
        URLConnection proxy = new URL("http://127.0.0.1:" + port.group(1) + "/" + key + ".ffconcat").openConnection();
        // the proxy holds the request until the playlist is there
        proxy.setReadTimeout(10_000);
        try (InputStream in = proxy.getInputStream()) {
            playlist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The playlist is exactly the ffconcat header plus one file line whose path ends in the
        // key followed by .video.
        Matcher file = Pattern.compile("ffconcat version 1.0\nfile '(.*" + key + "\\.video)'\n").matcher(playlist);
        assertTrue(playlist, file.matches());
        // The cached copy must match the source file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(EsServerStandIn.shared().getDataDir(), "privacy/privacy.html").toPath()),
                Files.readAllBytes(new File(file.group(1)).toPath()));
    }
}
