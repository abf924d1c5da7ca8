/*
 * Exercises RecvQueue, the queue between frame producer and consumer. sendFrame queues a frame and
 * returns a status; getFrameSink waits up to about 500 ms and hands out an empty frame when
 * nothing may leave. Video frames are marked as key frames from the NAL header, and backlog limits
 * drop or flush queued frames. A video queue and an audio queue wired to each other through
 * setCallback share a cache phase and line up timestamps, holding or flagging each other's frames.
 * Several tests run a real producer thread and measure elapsed wall-clock time.
 */
package com.huawei.hisight.hisight.media.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecvQueueTest {

    /** The peer queue as the other side of MediaManager's cross wiring sees it. */
    static class Peer implements FrameChannel {
        /**
         * Counts the release calls the queue makes on its peer, and cacheCalls records each
         * configureTimestamp call as "useSystem:base".
         */
        int releases;
        final List<String> cacheCalls = new ArrayList<>();

        @Override public void start() { }
        @Override public void stop() { }
        @Override public void release() { releases++; }
        @Override public void seekTo(long timeMicro) { }
        @Override public void setMode(int mode) { }
        @Override public void setEnabled(boolean enabled) { }
        @Override public void configureTimestamp(boolean useSystem, long base) { cacheCalls.add(useSystem + ":" + base); }
        @Override public void configureTimestampMode(boolean useLocal, long delay, int mode) { }
        @Override public long adjustTimestamp(long timeMicro) { return 0; }
        @Override public int sendFrame(EncodedFrame frame) { return 0; }
        @Override public EncodedFrame getFrameSink() { return null; }
        @Override public void setCallback(FrameChannel frameChannel) { }
    }

    /** A frame whose NAL header (after the 4-byte start code) is {@code header}. */
    private static EncodedFrame frame(int header, long timestampUs) {
        // Six bytes: the start code, the header byte and one body byte, which passes the five-byte
        // minimum.
        return new EncodedFrame(new byte[] {0, 0, 0, 1, (byte) header, 9}, timestampUs, false);
    }

    private static EncodedFrame audio(long timestampUs, int flag) {
        EncodedFrame f = new EncodedFrame(new byte[] {1, 2}, timestampUs, false);
        f.setFlag(flag);
        return f;
    }

    private static long realMillis() {
        // nanoTime is monotonic, so the measured waits are not skewed by wall-clock changes.
        return System.nanoTime() / 1_000_000;
    }

    private static void later(long realDelayMs, Runnable r) {
        // A real thread lets the producer run while the test thread is blocked in getFrameSink. If
        // the sleep is interrupted, the thread ends without producing.
        new Thread(() -> {
            try {
                Thread.sleep(realDelayMs);
            } catch (InterruptedException e) {
                return;
            }
            r.run();
        }).start();
    }

    @Test
    public void videoFramesLeaveInOrderWithKeyFramesMarkedFromTheNalHeader() {
        RecvQueue queue = new RecvQueue(false, 60, 0);
        // H.264 P, IDR, SPS, PPS; HEVC TRAIL_R, IDR_W_RADL, VPS
        int[] headers = {0x41, 0x65, 0x67, 0x68, 0x02, 0x26, 0x40};
        // For example 0x65 & 0x1F = 5, the H.264 IDR type, and (0x26 >> 1) & 0x3F = 19, the HEVC
        // IDR_W_RADL type; both are expected to be key frames.
        boolean[] key = {false, true, true, false, false, true, true};
        EncodedFrame[] frames = new EncodedFrame[headers.length];
        for (int i = 0; i < headers.length; i++) {
            // The timestamps rise 16,666 apart, about 60 fps, so each frame is expected back in
            // arrival order.
            frames[i] = frame(headers[i], 16_666L * (i + 1));
            assertEquals(0, queue.sendFrame(frames[i]));
        }
        for (int i = 0; i < headers.length; i++) {
            EncodedFrame out = queue.getFrameSink();
            assertSame("frame " + i, frames[i], out);
            assertEquals("header 0x" + Integer.toHexString(headers[i]), key[i], out.isKeyFrame());
        }
    }

    @Test
    public void payloadsTooShortForANalHeaderAreRefused() {
        RecvQueue queue = new RecvQueue(false, 30, 0);
        // A null payload, or one holding only the four-byte start code, gets status 1 and is not
        // queued. Five bytes are enough.
        assertEquals(1, queue.sendFrame(new EncodedFrame(null, 1, false)));
        assertEquals(1, queue.sendFrame(new EncodedFrame(new byte[] {0, 0, 0, 1}, 2, false)));
        EncodedFrame five = new EncodedFrame(new byte[] {0, 0, 0, 1, 0x41}, 3, false);
        assertEquals(0, queue.sendFrame(five));
        assertSame(five, queue.getFrameSink());
    }

    @Test
    public void emptyQueueBlocksUpTo500MsThenHandsOutTheEmptyFrame() {
        RecvQueue queue = new RecvQueue(false, 30, 0);
        long t0 = realMillis();
        EncodedFrame none = queue.getFrameSink();
        assertNotNull(none);
        assertNull(none.getPayloads());
        // The wait is nominally 500 ms, and the 400 ms bound leaves room for timer slack.
        assertTrue(realMillis() - t0 >= 400);

        // a producer wakes the waiting taker early; the frame is handed out on the next call
        EncodedFrame p = frame(0x41, 33_333);
        // The producer wakes the waiting taker after about 100 ms. That call returns the empty
        // frame, not p, well under the full wait.
        later(100, () -> queue.sendFrame(p));
        t0 = realMillis();
        assertNull(queue.getFrameSink().getPayloads());
        assertTrue(realMillis() - t0 < 450);
        assertSame(p, queue.getFrameSink());
    }

    @Test
    public void keyFrameOverTheBacklogLimitDropsTheQueueAndReleasesThePeer() {
        RecvQueue queue = new RecvQueue(false, 30, 0);
        Peer peer = new Peer();
        queue.setCallback(peer);
        for (int i = 0; i < 5; i++) { // 5 frames at 30 fps = 166 ms, over the 150 ms limit
            queue.sendFrame(frame(0x41, 33_333L * (i + 1)));
        }
        EncodedFrame key = frame(0x65, 200_000);
        // Five P frames, 166 ms, are already queued when the key frame arrives. The backlog is
        // dropped, the peer is released once, and the key frame becomes the head with flag bit 1
        // set.
        assertEquals(0, queue.sendFrame(key));
        assertEquals(1, peer.releases);
        assertSame(key, queue.getFrameSink());
        assertEquals(1, key.getFlag() & 1);
    }

    @Test
    public void keyFrameWithinTheLimitKeepsTheQueueAndReportsItsSizeOnceOver150Ms() {
        RecvQueue queue = new RecvQueue(false, 30, 0);
        Peer peer = new Peer();
        queue.setCallback(peer);
        EncodedFrame first = frame(0x41, 33_333);
        queue.sendFrame(first);
        for (int i = 1; i < 4; i++) { // 133 ms queued; 166 ms once the key frame is in
            queue.sendFrame(frame(0x41, 33_333L * (i + 1)));
        }
        // Only four frames, 133 ms, were queued before the key frame, so nothing is dropped and
        // the status is 4 instead of 0.
        assertEquals(4, queue.sendFrame(frame(0x65, 166_666)));
        assertEquals(0, peer.releases);
        assertSame(first, queue.getFrameSink());
    }

    @Test
    public void releaseSkipsToTheNextKeyFrameOnlyWhenThereIsOne() {
        RecvQueue queue = new RecvQueue(false, 30, 0);
        queue.sendFrame(frame(0x65, 33_333));
        queue.sendFrame(frame(0x41, 66_666));
        EncodedFrame key = frame(0x65, 100_000);
        queue.sendFrame(key);
        EncodedFrame after = frame(0x41, 133_333);
        queue.sendFrame(after);
        // A later key frame exists, so release drops the head key frame and the P frame. The key
        // frame at 100,000 becomes the head with flag bit 1, and the frame after it stays.
        queue.release();
        assertSame(key, queue.getFrameSink());
        assertEquals(1, key.getFlag() & 1);
        assertSame(after, queue.getFrameSink());

        RecvQueue noLaterKey = new RecvQueue(false, 30, 0);
        EncodedFrame head = frame(0x65, 33_333);
        noLaterKey.sendFrame(head);
        noLaterKey.sendFrame(frame(0x41, 66_666));
        // With no key frame after the head, release leaves the queue as it was, and the head's
        // flag stays 0.
        noLaterKey.release();
        assertSame(head, noLaterKey.getFrameSink());
        assertEquals(0, head.getFlag());
    }

    @Test
    public void silentAudioFrameDropsTheNextUnflaggedFrameOnce() {
        // This queue is built for audio: fps 0 and a 48,000 sample rate.
        RecvQueue queue = new RecvQueue(true, 0, 48_000);
        EncodedFrame silent = audio(1, 1);
        EncodedFrame dropped = audio(2, 0);
        EncodedFrame kept = audio(3, 0);
        queue.sendFrame(silent);
        queue.sendFrame(dropped);
        queue.sendFrame(kept);
        // The frame right after the silent one is gone, and the next unflagged frame is kept.
        assertSame(silent, queue.getFrameSink());
        assertSame(kept, queue.getFrameSink());
    }

    @Test
    public void audioBacklogOver600MsIsFlushedWhenTaken() {
        RecvQueue queue = new RecvQueue(true, 0, 48_000);
        for (int i = 0; i < 29; i++) { // 29 x 1024 samples at 48 kHz = 619 ms
            queue.sendFrame(audio(i, 0));
        }
        // 29 × 1024 / 48,000 ≈ 0.619 s, over the 600 ms limit, so taking flushes the whole queue
        // and returns an empty frame; later frames queue as usual.
        assertNull(queue.getFrameSink().getPayloads());
        EncodedFrame fresh = audio(999, 0);
        queue.sendFrame(fresh);
        assertSame(fresh, queue.getFrameSink());
    }

    @Test
    public void videoCachePhaseHoldsBothQueuesUntilTheVideoTargetIsBuffered() {
        // wired as MediaManager does for a low-latency session
        RecvQueue video = new RecvQueue(false, 30, 0);
        RecvQueue audio = new RecvQueue(true, 0, 48_000);
        // Each queue has the other as its callback, the cross wiring the cache phase needs.
        video.setCallback(audio);
        audio.setCallback(video);
        // The video target is 150 ms and the audio target 100 ms, as the comments below count
        // them.
        video.configureTimestampMode(true, 150_000L, 0);
        audio.configureTimestampMode(true, 100_000L, 0);

        EncodedFrame firstVideo = frame(0x65, 33_333);
        video.sendFrame(firstVideo);
        for (int i = 1; i < 4; i++) { // 133 ms, under the 150 ms target
            video.sendFrame(frame(0x41, 33_333L * (i + 1)));
        }
        EncodedFrame firstAudio = audio(0, 0);
        audio.sendFrame(firstAudio);
        audio.sendFrame(audio(21_333, 0));

        // Video holds 133 ms, under its 150 ms target, so both queues hand out empty frames, and
        // the waiting audio head gets flag bit 2.
        assertNull(video.getFrameSink().getPayloads());
        assertNull(audio.getFrameSink().getPayloads());
        assertEquals(2, firstAudio.getFlag() & 2);

        // The fifth frame brings video to 166 ms and ends the cache phase, and both heads are
        // released.
        video.sendFrame(frame(0x41, 166_666));
        assertSame(firstVideo, video.getFrameSink());
        assertSame(firstAudio, audio.getFrameSink());
    }

    @Test
    public void audioAheadOfTheVideoHeadWaitsAndIsFlagged() {
        RecvQueue video = new RecvQueue(false, 30, 0);
        RecvQueue audio = new RecvQueue(true, 0, 48_000);
        video.setCallback(audio);
        audio.setCallback(video);
        audio.configureTimestampMode(true, 100_000L, 0);
        audio.configureTimestamp(false, 0); // the video cache phase is over
        video.sendFrame(frame(0x65, 1));

        EncodedFrame close = audio(60_000, 0); // 60 ms past the video head: within 80 ms
        EncodedFrame ahead = audio(200_000, 0); // 200 ms past: waits 150 ms
        audio.sendFrame(close);
        audio.sendFrame(ahead);

        // The frame 60 ms ahead of the video head leaves at once and stays unflagged. The frame
        // 200 ms ahead is held at least 140 ms and gets flag bit 2.
        assertSame(close, audio.getFrameSink());
        assertEquals(0, close.getFlag());
        long t0 = realMillis();
        assertSame(ahead, audio.getFrameSink());
        assertTrue(realMillis() - t0 >= 140);
        assertEquals(2, ahead.getFlag() & 2);
    }

    @Test
    public void receiverSpeedControlSleepsTheProducerAtMost30Ms() {
        RecvQueue queue = new RecvQueue(false, 30, 0);
        // Turns on receiver speed control, which paces the producer by the gap between consecutive
        // frame timestamps.
        queue.setEnabled(true);
        queue.sendFrame(new EncodedFrame(new byte[] {0, 0, 0, 1, 0x41}, 1, 1_000, 0, 0, 0));
        long t0 = realMillis();
        // one second of RTP time arrives at once
        queue.sendFrame(new EncodedFrame(new byte[] {0, 0, 0, 1, 0x41}, 2, 1_001_000, 0, 0, 0));
        long slept = realMillis() - t0;
        // The third argument jumps by 1,000,000, one second, yet the sleep stays at least 30 ms
        // and well under the jump.
        assertTrue("slept " + slept, slept >= 30 && slept < 500);
    }

    @Test
    public void videoStallDuringAnEmptyWaitStartsACachePhaseThatGrowsInScene1() {
        RecvQueue queue = new RecvQueue(false, 30, 0);
        Peer peer = new Peer();
        queue.setCallback(peer);
        // Mode 1 selects scene 1. Then configureTimestamp ends the cache phase with a base of
        // 200,000.
        queue.configureTimestampMode(true, 150_000L, 1);
        queue.configureTimestamp(false, 200_000L); // cache phase over, target 150 ms

        later(250, () -> queue.sendFrame(frame(0x41, 33_333))); // nothing arrives for 250 ms
        // The first take still returns an empty frame and has not yet asked the peer to cache.
        assertNull(queue.getFrameSink().getPayloads());
        assertTrue(peer.cacheCalls.isEmpty());

        assertNull(queue.getFrameSink().getPayloads());
        // After the 250 ms stall, the next take asks the peer to start a cache phase with a base
        // of 550,000, grown from the 200,000 set earlier.
        assertEquals("true:550000", peer.cacheCalls.get(0));
    }
}
