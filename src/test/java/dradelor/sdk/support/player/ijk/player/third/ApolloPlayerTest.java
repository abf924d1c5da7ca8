/*
 * Tests ApolloPlayer and ApolloLibInstaller under Robolectric. The first test feeds a
 * ShadowMediaPlayer clip and checks that prepare and completion reach the listeners, with the
 * start time applied. The second puts library files on external storage and calls the private
 * installLibraries through reflection. It checks that files are moved into the app's files
 * directory and that loading switches to that directory only once both libraries are there.
 * Loading settings are static SDK state, so the After method puts them back to loading from the
 * app's library path.
 */
package dradelor.sdk.support.player.ijk.player.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.MelvaLor.Apollo.ApolloSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ApolloPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void loadFromTheAppAgain() {
        ApolloSDK.setLoadLibraryFromAppLibPath(true);
        ApolloSDK.setApolloSoPath(null);
        ApolloLibraryState.setLoadFromAppLibPath(true);
    }

    @Test
    public void theEnginesEventsReachThePlayersListeners() throws Exception {
        String path = new File(context.getFilesDir(), "clip.mp4").getPath();
        // Registers a 5000 ms clip with no preparation delay, so idling the main looper is enough
        // to prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ApolloPlayer player = new ApolloPlayer(context);
        List<String> events = new ArrayList<>();
        player.setOnPreparedListener(mp -> events.add("prepared " + mp.getDuration()));
        player.setOnCompletionListener(mp -> events.add("completed"));

        // The start time of 1000 ms is expected as the current position right after prepare.
        player.setInitPlayTime(1000);
        player.setLooping(false);
        player.setDataSource(path);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, player.getCurrentPosition());
        assertFalse(player.isLooping());
        assertTrue(player.isPlayable());

        player.start();
        // Advancing the looper clock by 5 s lets the 5000 ms clip reach its end and fire
        // completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("prepared 5000", "completed"), events);
        player.release();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void install() throws Exception {
        // The method is static and takes a Context, hence invoke with a null target.
        Method install = ApolloLibInstaller.class.getDeclaredMethod("installLibraries", Context.class);
        install.setAccessible(true);
        install.invoke(null, context);
    }

    @Test
    public void librariesOnStorageAreUsedOnlyWhenBothAreThere() throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "apollotv");
        File target = new File(context.getFilesDir(), "apollotv");
        // With only the player library present, it is moved (copied, then removed from storage),
        // yet loading stays on the app's library path.
        write(new File(source, "libu3player.so"), "player");
        install();
        assertTrue(new File(target, "libu3player.so").isFile());
        assertFalse(new File(source, "libu3player.so").exists());
        assertTrue(ApolloSDK.shouldLoadFromAppLibPath());
        assertTrue(ApolloLibraryState.isLoadFromAppLibPath());

        write(new File(source, "libapolloffmpeg.so"), "ffmpeg");
        // Now both libraries are in place, so loading switches to the target directory and the so
        // path names it.
        install();
        assertFalse(ApolloSDK.shouldLoadFromAppLibPath());
        assertFalse(ApolloLibraryState.isLoadFromAppLibPath());
        assertEquals(target.getAbsolutePath(), ApolloSDK.getApolloSoPath());

        // the SDK now loads from there; the copies are no libraries, so it fails and names them
        assertFalse(ApolloSDK.initialize(context));
        // The expected MD5 of "ffmpeg" as lowercase hex, two digits per byte, to match the SDK's
        // failure description.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest("ffmpeg".getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02x", b));
        }
        String why = ApolloSDK.getInitializeFailDescription();
        // The description must hold the file's path, its hash and its size: 6 bytes for "ffmpeg".
        assertTrue(why, why.contains(new File(target, "libapolloffmpeg.so").getPath() + ", hash:" + md5 + ", fileSize:6"));
        // without a licence configuration the SDK is not authorised
        assertFalse(ApolloSDK.checkAuthorization());
    }
}
