/*
 * Checks the settings an empty AudioRecordConfiguration.Builder yields, and that its cache folder
 * is created. It then checks how a recorder handles a second attach and listeners: a second attach
 * leaves the first configuration in place, a throwing listener does not stop the others, and a
 * listener added twice hears a status once. Last, it checks that a one-thread LIFO executor from
 * AudioRecorderUtils runs waiting tasks newest first. Robolectric supplies the application context
 * and its cache dir.
 */
package dradelor.sdk.support.record.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaRecorder;

import dradelor.sdk.support.record.assist.QueueOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordConfigurationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Bare recorder whose only behaviour is start, which sends a START status through the
     * inherited notifyStatusChanged, so the test sees nothing but the notification path.
     */
    static class Recorder extends AbstractAudioRecorder {
        public boolean isRecording() { return false; }
        public void start() { notifyStatusChanged(new AudioRecorderStatus(RecorderStatus.AUDIO_RECORDER_STATUS_START)); }
        public void stop() { }
        public void cancel() { }
        public void release() { }
    }

    @Test
    public void anEmptyBuilderRecords16kMonoMp3IntoTheAudioCacheFolder() {
        AudioRecordConfiguration config = new AudioRecordConfiguration.Builder(context).build();
        assertEquals(MediaRecorder.AudioSource.MIC, config.audioSource);
        assertEquals(16000, config.sampleRateInHz);
        assertEquals(AudioFormat.CHANNEL_IN_MONO, config.channelConfig);
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, config.audioFormat);
        // The expected folder is the context's cache dir plus "audio", and build must already have
        // made it on disk, as the next check requires.
        assertEquals(new File(context.getCacheDir(), "audio"), config.audioCacheDir);
        assertTrue(config.audioCacheDir.isDirectory());
        // With the config's own recorder type, the generator appends ".mp3" to the base name:
        // "take1" becomes "take1.mp3".
        assertEquals("take1.mp3", config.audioFileNameGenerator.generateFileName("take1", config.audioRecorderType));

        // the first configuration stays; every listener hears a status even when one throws
        Recorder recorder = new Recorder();
        recorder.attach(config);
        // The second configuration, at 8000 Hz, is ignored; assertSame proves the recorder still
        // holds the first object.
        recorder.attach(new AudioRecordConfiguration.Builder(context).setSampleRateInHz(8000).build());
        assertSame(config, recorder.getConfig());
        List<RecorderStatus> heard = new ArrayList<>();
        AudioRecorderListener failing = new AudioRecorderListener() {
            public void onAudioRecorderStatusChanged(AudioRecorderStatus status) { throw new IllegalStateException(); }
            public void onAudioRecorderVolumeChanged(int volume) { }
        };
        AudioRecorderListener listener = new AudioRecorderListener() {
            public void onAudioRecorderStatusChanged(AudioRecorderStatus status) { heard.add(status.getStatus()); }
            public void onAudioRecorderVolumeChanged(int volume) { }
        };
        // The throwing listener goes in first, so the next listener hears START only if
        // notification carries on past the exception.
        recorder.addListener(failing);
        recorder.addListener(listener);
        // Adding the same listener again must not make it hear START twice, as the single-element
        // list below requires.
        recorder.addListener(listener);
        recorder.start();
        assertEquals(Collections.singletonList(RecorderStatus.AUDIO_RECORDER_STATUS_START), heard);
    }

    @Test
    public void aLifoPoolRunsTheNewestWaitingTaskFirst() throws Exception {
        // With one thread, every task but the running one waits in the queue that QueueOrder.LIFO
        // orders.
        ExecutorService pool = (ExecutorService) AudioRecorderUtils.createExecutor(1, Thread.NORM_PRIORITY, QueueOrder.LIFO);
        CountDownLatch gate = new CountDownLatch(1);
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        // This task blocks on the gate and holds the only thread, so a, b and c are all queued
        // before any of them runs.
        pool.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        for (String name : new String[]{"a", "b", "c"}) {
            pool.execute(() -> order.add(name));
        }
        // Opening the gate frees the thread; LIFO then takes c, then b, then a.
        gate.countDown();
        pool.shutdown();
        // shutdown still runs the queued tasks; awaitTermination gives them up to five seconds.
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(List.of("c", "b", "a"), order);
    }
}
