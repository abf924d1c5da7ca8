/*
 * Runs the receiver in the dradelor process and plays cast sessions by calling ExPlayerManager's
 * static upcalls directly. Each session asks for AirPlayActivity: startedScreen polls for that
 * intent, and showScreen builds the activity from it and waits for the session view. It then
 * signals onViewReady through the DlnaInitHelper controller. What JS is told is read from
 * HippyEngine's records, and written audio is read through a ShadowAudioTrack listener.
 * endSessions stops every session and tears down the screen, because ExPlayerManager's state
 * outlives a single test.
 */
package com.jalrevio.runtime.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ex.media.ExPlayerManager;
import com.jalrevio.runtime.dlna.activity.AirPlayActivity;
import com.jalrevio.runtime.dlna.view.AudioVideoView;
import com.jalrevio.runtime.dlna.view.MirrorVideoView;
import com.jalrevio.runtime.dlna.view.VideoItemView;
import com.tencent.mtt.hippy.HippyEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tv.huan.xiaoyoucast.R;

/**
 * Cast sessions as the receivers' native engines report them, through ExPlayerManager: the engines
 * are absent (their natives are no-ops) but the receiver starts, and the test calls the upcalls
 * they would make.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaReceiverTest {

    /**
     * This is the sender's address, which the DLNA test expects to replace the host of the URL the
     * sender gave.
     */
    private static final String IP = "192.0.2.10";

    /**
     * Kept so endSessions can tear down whichever screen a test opened; it stays null when no
     * screen was shown.
     */
    private ActivityController<AirPlayActivity> screen;

    @BeforeClass
    public static void startInDradeLorProcess() {
        // Set before Robolectric creates each test's Application, so that startup takes the
        // dradelor process's path and starts the receiver.
        System.setProperty("es.process", ":dradelor_process");
    }

    @AfterClass
    public static void backToMainProcess() {
        // Cleared so that test classes run later in the same JVM start as the main process.
        System.clearProperty("es.process");
    }

    /** Waits (idling the main looper) until the session thread has asked for the cast screen. */
    private static Intent startedScreen() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, because the screen is asked for off the
        // test thread.
        for (int i = 0; i < 500; i++) {
            // Idling runs whatever the session thread posted to the main looper, which may be the
            // call that starts the activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        // Failing here, rather than returning null, lets callers use the intent directly.
        throw new AssertionError("no screen started");
    }

    /**
     * Shows the screen the session asked for; the session view comes 300 ms after the screen
     * resumes, and the engine then tells that the view is ready.
     */
    private AirPlayActivity showScreen() throws Exception {
        // Building from the started intent hands the activity the extras the session put in it.
        screen = Robolectric.buildActivity(AirPlayActivity.class, startedScreen()).setup();
        await(() -> {
            // Each round moves the main clock 300 ms, the delay before the session view is added,
            // and the condition holds once the first cell has that view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return ((VideoItemView) screen.get().getPlayerView().getChildAt(0)).getExVideoView() != null;
        });
        // The view-ready upcall is made as the engine would make it, only after the view exists.
        DlnaInitHelper.getInstance().getController().onViewReady();
        return screen.get();
    }

    /** Ends what a test left running: the sessions and the screen (ExPlayerManager is static). */
    @After
    public void endSessions() {
        // Without this, sessions a test left open would still be live in the next test.
        ExPlayerManager.stopAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Skipped when no screen was built or it was already destroyed, so teardown is not run
        // twice.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Checks the condition up to 500 times, 10 ms apart, idling the main looper in between. The
     * last assert evaluates it once more, so a timeout fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @Test
    public void mirrorSessionOpensTheScreenTurnsPlaysItsSoundAndCloses() throws Exception {
        // The upcalls only reach a controller if the Application already started the receiver.
        assertTrue(DlnaInitHelper.getInstance().isInit());
        // Cleared first so that the OnAirMirror start event is record 0.
        HippyEngine.get().clearRecords();
        // Session 1 mirrors a 1920x1080 picture.
        ExPlayerManager.onStartMirrorPlayer(1, IP, "iPhone", "Phone", 0, 1920, 1080);
        AirPlayActivity activity = showScreen();
        assertEquals("event OnAirMirror {\"status\":\"start\"}", HippyEngine.get().getRecords().get(0).toString());

        VideoItemView cell = (VideoItemView) activity.getPlayerView().getChildAt(0);
        MirrorVideoView view = (MirrorVideoView) cell.getExVideoView();
        assertNotNull(view);
        // The engine's start callback sizes the picture for 1920x1080.
        await(() -> view.renderView.getLayoutParams().width > 0);

        List<Integer> channels = new ArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> channels.add(format.getChannelCount()));
        // The codec info declares one channel, so the track the following data is written to must
        // report a channel count of 1.
        ExPlayerManager.onNotifyMirrorAudioCodecInfo(1, 16, 1, 44100);
        ExPlayerManager.onMirrorAudioData(1, new byte[64], 64, 0);
        assertEquals(List.of(1), channels);

        // The phone turns to 1080x1920. The render view rotates 90 degrees, its height fills the
        // view, and its width is height*1080/1920 in integer division; a view 1080 high gives a
        // width of 607.
        ExPlayerManager.onRotateMirrorVideo(1, 90, 1080, 1920);
        assertEquals(90f, view.renderView.getRotation(), 0f);
        assertTrue(view.renderView instanceof TextureView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.renderView.getLayoutParams();
        assertEquals(view.getHeight(), params.height);
        assertEquals(view.getHeight() * 1080 / 1920, params.width);

        // Stopping the session empties the cell and finishes the screen once the main looper runs.
        ExPlayerManager.onStopMirrorPlayer(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cell.getExVideoView());
        assertTrue(activity.isFinishing());
    }

    /** The render view's texture may come only after the session ended and released the view. */
    @Test
    public void aTextureAfterTheMirrorSessionEndedIsIgnored() throws Exception {
        ExPlayerManager.onStartMirrorPlayer(6, IP, "iPhone", "Phone", 0, 1920, 1080);
        MirrorVideoView view = (MirrorVideoView) ((VideoItemView) showScreen().getPlayerView().getChildAt(0)).getExVideoView();
        // The stop runs before any texture arrives, so the view is already released when the
        // listener is called below.
        ExPlayerManager.onStopMirrorPlayer(6);
        // The test passes only if the late texture callback that follows returns without throwing.
        shadowOf(Looper.getMainLooper()).idle();

        ((TextureView) view.renderView).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
    }

    /** An AirPlay audio session starts with its first cover art and shows it with the track. */
    @Test
    public void audioSessionShowsCoverAndTrack() throws Exception {
        // A real 8x8 PNG, so the cover bytes can be decoded as an image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] cover = png.toByteArray();
        ExPlayerManager.onConnectAudioPlayer(2, IP, "iPhone", "Phone");
        // Cover and track info come from a thread of their own, as engine callbacks do, and may
        // land while the screen is still being shown.
        Thread engine = new Thread(() -> {
            ExPlayerManager.onRefreshCoverArtFromBuffer(2, cover, cover.length);
            ExPlayerManager.onRefreshTrackInfo(2, "Album", "Song", "Singer");
        });
        engine.start();
        AirPlayActivity activity = showScreen();
        // Joined with a five-second cap, then the looper is idled so that what the thread posted
        // reaches the view.
        engine.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        AudioVideoView view = (AudioVideoView) ((VideoItemView) activity.getPlayerView().getChildAt(0)).getExVideoView();
        assertEquals(activity.getColor(R.color.audio_bg), ((ColorDrawable) view.getBackground()).getColor());
        // Title and artist are joined with " - "; textsOf gathers every text, so contains finds
        // the line wherever it sits.
        assertTrue(textsOf(view).contains("Song - Singer"));

        ExPlayerManager.onStopAudioPlayer(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Cover art for a session that is not there is dropped, while another one casts. */
    @Test
    public void coverArtOfAnUnknownSessionIsDropped() {
        // Session 4 is connected but has no cover yet, and cover art for session 5 must not start
        // a screen for either one.
        ExPlayerManager.onConnectAudioPlayer(4, IP, "iPhone", "Phone");
        ExPlayerManager.onRefreshCoverArtFromBuffer(5, new byte[8], 8);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** An engine error for a session that is not there is dropped, not thrown on the engine's thread. */
    @Test
    public void errorOfAnUnknownSessionIsDropped() {
        // The test passes only if this returns without throwing.
        ExPlayerManager.onError(99, 1);
    }

    @Test
    public void dlnaUrlSessionGoesToJsAndAnswersTheSender() throws Exception {
        HippyEngine.get().clearRecords();
        // The sender gave a loopback host; the play URL must carry the sender's IP in its place,
        // with port and path kept.
        ExPlayerManager.OnStartVideoPlayback(3, IP, "http://127.0.0.1:8080/v.mp4", "", "agent");
        // The event arrives from another thread, so it is polled for.
        await(() -> HippyEngine.get().getRecords().size() == 1);
        HippyEngine.Record event = HippyEngine.get().getRecords().get(0);
        assertEquals("ACTION_DLNA", event.name);
        // event.json is a quoted JSON string holding the play object, so it is wrapped in brackets
        // to parse that string, and then parsed again.
        JSONObject play = new JSONObject(new JSONArray("[" + event.json + "]").getString(0));
        assertEquals("play", play.getString("action"));
        assertEquals(7, play.getInt("model"));
        assertEquals("http://" + IP + ":8080/v.mp4", play.getString("url"));
        // A URL session is played by JS, so no screen is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ExPlayerManager.onPauseVideoPlayback(3);
        // The pause reaches the player asynchronously, so its status is polled until it reads
        // paused.
        await(() -> ExPlayerManager.onGetVideoPlayerStatus(3) == PlayerEventListener.STATUS_PAUSED);
        ExPlayerManager.onSeekVideoBySec(3, 12);
        // Seeking 12 seconds must read back as 12000 ms.
        assertEquals(12000, ExPlayerManager.onGetVideoPositionMSec(3));
    }

    /**
     * Collects the text of every TextView under a view, depth first, one per line.
     */
    private static String textsOf(android.view.View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.append(textsOf(group.getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
