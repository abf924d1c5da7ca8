package dradelor.sdk.support.ustorage.util;

import static org.junit.Assert.assertEquals;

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
        usb.newFile("b.apk");
        usb.newFile("A.apk");
        usb.newFile("c.APK");
        usb.newFile("note.txt");
        usb.newFolder("Zdir");
        FileStorageUtil util = FileStorageUtil.Holder.Instance;
        util.resetDevices();

        List<StorageDevice> found = util.getFileList(usb.getRoot().getPath(), "apk", true);
        util.getFileList(new File(usb.getRoot(), "gone").getPath(), "apk", true);
        assertEquals(3, found.size());

        assertEquals(Arrays.asList("Zdir", "A.apk", "b.apk"), names(util.getFileList("folder")));
        assertEquals(Arrays.asList("A.apk", "b.apk", "Zdir"), names(util.getFileList("file")));

        util.resetDevices();
        assertEquals(0, util.getFileList("folder").size());
    }
}
