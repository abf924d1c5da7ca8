/*
 * Tests the FileStorageUtil singleton. getFileList(path, extension, flag) scans a folder into
 * state the singleton keeps, getFileList(rule) returns that state sorted by the "folder" or "file"
 * rule, and resetDevices clears it. Because the state outlives a test, resetDevices runs before
 * the scan. A second test fills Robolectric's StorageManager shadow and checks that getDevices
 * returns only the mounted volumes, in the order they were added.
 */
package dradelor.sdk.support.ustorage.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import dradelor.sdk.support.ustorage.bean.StorageDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The USB-storage scan behind EsAppStoreUStorageModule.getStoreApkList. */
@RunWith(RobolectricTestRunner.class)
public class FileStorageUtilTest {

    @Rule
    public TemporaryFolder usb = new TemporaryFolder();

    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());
        return names;
    }

    @Test
    public void scanKeepsMatchingFilesAndFoldersAndSortsByTheRule() throws Exception {
        // The entries are two lower- and upper-case .apk names, a ".APK" name, a text file and a
        // folder; the lists below show that only A.apk, b.apk and Zdir are kept.
        usb.newFile("b.apk");
        usb.newFile("A.apk");
        usb.newFile("c.APK");
        usb.newFile("note.txt");
        usb.newFolder("Zdir");
        FileStorageUtil util = FileStorageUtil.Holder.Instance;
        util.resetDevices();

        List<StorageDevice> found = util.getFileList(usb.getRoot().getPath(), "apk", true);
        // Scanning a folder that does not exist must leave the earlier three results in place, as
        // the lists below still hold them.
        util.getFileList(new File(usb.getRoot(), "gone").getPath(), "apk", true);
        assertEquals(3, found.size());

        // The "folder" rule puts the folder ahead of the files; the files follow as A.apk then
        // b.apk.
        assertEquals(Arrays.asList("Zdir", "A.apk", "b.apk"), names(util.getFileList("folder")));
        // The "file" rule reverses the grouping, so Zdir comes last.
        assertEquals(Arrays.asList("A.apk", "b.apk", "Zdir"), names(util.getFileList("file")));

        util.resetDevices();
        // After the reset, no entries remain for any rule.
        assertEquals(0, util.getFileList("folder").size());
    }

    /** getStorePath lists the mounted volumes; an unmounted one, which has no folder, is left out. */
    @Test
    public void devicesAreTheMountedVolumes() throws Exception {
        // This shadow stands in for the app's StorageManager, and getDevices reads the volumes
        // added to it.
        ShadowStorageManager storage = shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class));
        File first = usb.newFolder("usb1");
        File second = usb.newFolder("usb2");
        storage.addStorageVolume(new StorageVolumeBuilder("1", first, "USB 1", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).build());
        // The unmounted volume is added between the two mounted ones; the expected list skips it
        // and keeps usb1 before usb2.
        storage.addStorageVolume(new StorageVolumeBuilder("2", usb.newFolder("usb3"), "USB 3", UserHandle.SYSTEM, Environment.MEDIA_UNMOUNTED).build());
        storage.addStorageVolume(new StorageVolumeBuilder("3", second, "USB 2", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).build());

        List<String> paths = new ArrayList<>();
        for (StorageDevice device : FileStorageUtil.Holder.Instance.getDevices()) {
            paths.add(device.getPath());
        }
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), paths);
    }
}
