/*
 * Lists storage volumes and directory contents as StorageDevice records, reading volume paths,
 * labels, file-system types and mount states from StorageManager, largely through reflection on
 * hidden members, and measuring disks with StatFs. getDevices builds a fresh list with one named
 * entry per volume that has a path, and looks up each entry's fsType by path matching. The
 * getFileList(path, ...) overloads append files and readable directories to the instance's
 * storageList and fileList, which keep growing across calls until resetDevices;
 * getFileList(String) then sorts fileList with FileCompatator. Reflection and StatFs failures are
 * printed and turned into null, empty or zero results. Holder.Instance offers one shared instance,
 * so its lists are shared by all its users.
 */
package dradelor.sdk.support.ustorage.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import com.talterio.toolkit.utils.Utils;

import dradelor.sdk.support.ustorage.bean.StorageDevice;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("Duplicates")
public class FileStorageUtil {
    private static final String TAG = "FileStorageList";

    /**
     * Gets one entry per file or readable directory from getFileList(path, ...) calls; it is
     * returned by reference, so callers see later additions, and it empties only through
     * resetDevices.
     */
    private List<StorageDevice> storageList = new ArrayList<>();
    /**
     * Holds the same File objects in the same insertion order as storageList until
     * getFileList(String) sorts it; that sort does not touch storageList, so after sorting the two
     * lists no longer line up by index.
     */
    private List<File> fileList = new ArrayList<>();
    /**
     * Fetched when the instance is built, so Utils.getApp() must already return a context by then;
     * getDevices and getUsbState fetch it again if it is null.
     */
    private StorageManager mStorageManager = (StorageManager) Utils.getApp().getSystemService(Context.STORAGE_SERVICE);

    /**
     * Prefix for the volume names generated in getDevices, followed by a counter that starts at 1.
     */
    public static final String U="U盘";

    /**
     * Sorts in place, so the caller's list itself is reordered; rules goes to FileCompatator,
     * which calls equals on it, and the only caller passes a non-empty value.
     */
    private void dealWithFileList(List<File> fileList, final String rules) {
        Collections.sort(fileList, new FileCompatator(rules));
    }

    /**
     * 获取磁盘的容量及使用情况
     */
    public static String getDiskFreeSize(String path) {
        // Returns free and total space in GiB with two decimals; for a 4096-byte block size,
        // 2,621,440 total blocks and 1,310,720 available ones the result is 5.00G / 10.00G. Any
        // failure, such as a path StatFs rejects, yields an empty string.
        try {
            StatFs statfs = new StatFs(path);
            //获取block的SIZE
            long blockSize = statfs.getBlockSize();
            //总BLOCK数量
            long totalBlocks = statfs.getBlockCount();
            //可用BLOCK数量
            long availableBlocks = statfs.getAvailableBlocks();
            // 磁盘大小
            float diskSize = (blockSize * totalBlocks / 1024.0f / 1024 / 1024);
            float fAvailable = (blockSize * availableBlocks / 1024.0f / 1024 / 1024);
            return String.format("%.2f", fAvailable) + "G / " + String.format("%.2f", diskSize) + "G";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取磁盘的容量
     */
    public static long getDiskSize(String path) {
        // Total size in bytes, block size times block count; any failure returns 0, which
        // getDevices only logs.
        try {
            StatFs statfs = new StatFs(path);
            //获取block的SIZE
            long blockSize = statfs.getBlockSize();
            //总BLOCK数量
            long totalBlocks = statfs.getBlockCount();
            // 磁盘大小
            return blockSize * totalBlocks;
        } catch (Exception e) {
            return 0L;
        }
    }

    private String getPath(StorageVolume volume) {
        String volumePath = null;
        // API 30 and above have public getDirectory, null for an unmounted volume (no path then);
        // older releases reach getPath through reflection, and a failure leaves the result null.
        if (Build.VERSION.SDK_INT >= 30){
            volumePath = volume.getDirectory() == null ? null : volume.getDirectory().getAbsolutePath();
        }else {
            try {
                Class<?> clsStorageVolume = Class.forName("android.os.storage.StorageVolume");
                Method getDirectoryMethod = clsStorageVolume.getMethod("getPath");
                volumePath = (String) getDirectoryMethod.invoke(volume);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return volumePath;
    }

    /**
     * 得到sd卡外置路径,例：/storage/emulated/0
     */
    public static String getSDPath() {
        // Null when external storage is not in the mounted state or the directory is missing; a
        // read-only mount also gives null because only MEDIA_MOUNTED is accepted.
        String sdcardPath = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir != null) {
                sdcardPath = sdcardDir.toString();
            }
        }
        return sdcardPath;
    }

    /**
     * 获取存储介质的文件格式
     */
    private String getStorageVolumeFsType(String path) {
        // Walks the hidden VolumeInfo entries from getVolumes and returns the fsType of the first
        // one whose path contains, or is contained in, the given path; for example volume path
        // /storage/ABCD matches /storage/ABCD/Music. An empty path, no match or any reflection
        // failure gives null.
        String trimPath = null;
        if (TextUtils.isEmpty(path)) {
            return trimPath;
        }

        try {
            Method getVolumes = mStorageManager.getClass().getMethod("getVolumes");
            List<Object> volumes = (List<Object>) getVolumes.invoke(mStorageManager);
            String fsType = null;
            for (Object volume : volumes) {
                Class<?> clsStorageVolume = Class.forName("android.os.storage.VolumeInfo");
                Field fielfType = clsStorageVolume.getDeclaredField("fsType");
                Field filePath = clsStorageVolume.getField("path");
                fsType = (String) fielfType.get(volume);
                String volumePath = (String) filePath.get(volume);
                Log.i("getStorageVolumeFsType", "devices fsType is " + fsType + " | path = " + volumePath);
                // Volumes without a path are skipped, since an empty volumePath would be contained
                // in every path and match anything.
                if (volumePath != null && !TextUtils.isEmpty(volumePath)) {
                    // The substring test runs in both directions, so the order of the volume list
                    // decides which of several overlapping volumes wins.
                    if (path.contains(volumePath) || volumePath.contains(path)) {
                        trimPath = fsType;
                        return trimPath;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }


    private void makeFileList(File file) {
        // Regular files and readable directories become entries in both shared lists; an
        // unreadable directory, or anything that is neither file nor directory, adds nothing.
        StorageDevice device = null;

        if (file.isFile()) {
            Log.e("FileStorageList", "filePath: ------>" + file.getPath());
            device = new StorageDevice();
        } else if (file.isDirectory()) {
            if (!file.exists()) {
                return;
            }

            Log.e("Path", file.getPath());
            if (file.canRead()) {
                device = new StorageDevice();
            } else {
                return;
            }
        }

        if (device != null) {
            // Only path and file name are filled here; the folder flag, file type and fsType stay
            // unset.
            device.setPath(file.getPath());
            device.setFileName(file.getName());
            storageList.add(device);
            fileList.add(file);
        }
    }

    /**
     * 获取存储卷名称
     */
    public String getDeviceName(StorageVolume volume) {
        // The label is read from the volume's toString text: it is split on single spaces, and the
        // first token containing mUserLabel gives its second equals-separated part, so
        // mUserLabel=DISK yields DISK, while a label containing a space keeps only its first word.
        try {
            String mUserLabel;
            String desc;
            String cchar = "mUserLabel";
            String str = volume.toString();
            if (str.contains(cchar)) {
                String[] teststing = str.split(" ");
                desc = null;
                for (String value : teststing) {
                    if (value.contains(cchar)) {
                        String[] descArray = value.split("=");
                        if (descArray != null && descArray.length > 1) {
                            desc = descArray[1];
                        }
                        break;
                    }
                }
                // An absent or empty label falls back to the mount-point label from getUmsLabel,
                // which may itself be null.
                if (desc == null || "".equals(desc)) {
                    mUserLabel = getUmsLabel(getPath(volume));
                    if (mUserLabel == null && "".equals(mUserLabel)) {
                        return null;
                    }
                    return mUserLabel;
                } else {
                    return desc;
                }
            } else {
                // Without any mUserLabel text in the description, the mount-point label is used
                // directly.
                mUserLabel = getUmsLabel(getPath(volume));
                if (mUserLabel == null && "".equals(mUserLabel)) {
                    return null;
                }
                return mUserLabel;
            }
        } catch (Exception e) {
            // Any exception during parsing or lookup ends in a null result.
            e.printStackTrace();
        }
        return null;
    }

    public List<StorageDevice> getDevices() {
        // Returns null when the hidden getVolumeList call returns null; an exception before the
        // loop finishes gives an empty list, because entries are copied into devices1 only after
        // the loop completes.
        List<StorageDevice> devices1 = new ArrayList<>();
        try {
            if (mStorageManager == null){
                mStorageManager = (StorageManager) Utils.getApp().getSystemService(Context.STORAGE_SERVICE);
            }
            Class<?> clsStorageManager = mStorageManager.getClass();
            Method getVolumeList = clsStorageManager.getMethod("getVolumeList");
            StorageVolume arrayOfStorageVolume[] = (StorageVolume[]) getVolumeList.invoke(mStorageManager);
            Log.i(TAG, "arrayOfStorageVolume size is " + (arrayOfStorageVolume == null ? 0 : arrayOfStorageVolume.length));
            if (arrayOfStorageVolume == null){
                return null;
            }else{
                List<StorageDevice> localList = new ArrayList<>();
                // Naming counter; it advances only for volumes that have a path, so with three
                // volumes where the second is unmounted the two names end in 1 and 2.
                int i = 1;
                Log.i(TAG,"过滤U盘");
                for (int k = 0; k < arrayOfStorageVolume.length; ++k) {
                    StorageVolume localStorageVolume = arrayOfStorageVolume[k];
                    String path = getPath(localStorageVolume);
                    if (path == null) continue; // an unmounted volume has no path
                    Log.i(TAG, "localStorageVolume ------- " + path);
                    // A zero or failed size is only logged; the volume is still listed.
                    if (getDiskSize(path) <= 0){
                        Log.i(TAG,"getDiskSize is 0 : "+ path);
                    }
                    String filePath = path;
                    StorageDevice deviceBean = new StorageDevice();
                    deviceBean.setPath(filePath);
                    deviceBean.setFileName(U +i++);
                    // fsType stays null when no VolumeInfo path matches this volume.
                    String fsType = getStorageVolumeFsType(path);
                    deviceBean.setFsType(fsType);
                    localList.add(deviceBean);
                }
                devices1.addAll(localList);
                Log.i(TAG,"size is " + devices1.size());
                for (StorageDevice device : devices1) {
                    Log.i(TAG,"devices path is " + device.getPath());
                    Log.i(TAG,"devices name is " + device.getFileName());
                    Log.i(TAG,"devices fsType is " + device.getFsType());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return devices1;
    }

    public List<StorageDevice> getDevices1(String path, boolean fiilterOption) {
        // Builds a new list on each call and leaves the shared lists alone; only readable
        // subdirectories are included, and with fiilterOption set they must also be writable.
        // Files are ignored, and a missing, empty or unlistable path gives an empty list.
        List<StorageDevice> list = new ArrayList<>();
        File file = new File(path);
        if (!file.exists()) {
            return list;
        }
        File[] listFiles = file.listFiles();
        if (null == listFiles || listFiles.length <= 0) {
            return list;
        }
        for (File file1 : listFiles) {
            if (file1.isDirectory() && file1.exists()) {
                Log.e("Path", file1.getPath());
                if (file1.canRead()) {
                    if (fiilterOption) {
                        if (file1.canWrite()) {
                            StorageDevice deviceBean = new StorageDevice();
                            deviceBean.setPath(file1.getPath());
                            list.add(deviceBean);
                        }
                    } else {
                        StorageDevice deviceBean = new StorageDevice();
                        deviceBean.setPath(file1.getPath());
                        list.add(deviceBean);
                    }
                }
            }
        }
        return list;
    }

    public List<File> getFileList(String mCollation){
        // A null or empty rule leaves fileList in insertion order; any other value sorts the
        // shared list in place, with folder putting directories first and any other value putting
        // files first.
        if (!TextUtils.isEmpty(mCollation)) {
            dealWithFileList(fileList, mCollation);
        }
        return fileList;
    }

    public List<StorageDevice> getFileList(String path, String suffex, boolean bin) {
        // Appends to the shared storageList and fileList rather than replacing them, so two calls
        // without resetDevices list entries twice; the same storageList object is returned,
        // unchanged when the path is missing or has no children.
        File file = new File(path);
        if (!file.exists()) {
            return storageList;
        }
        File[] listFiles = file.listFiles();
        if (null == listFiles || listFiles.length <= 0) {
            return storageList;
        }
        for (File file1 : listFiles) {
            if (file1.isFile()) {
                Log.e("FileStorageList", "filePath: ------>" + file1.getPath());
                // The suffix test is case-sensitive and needs the dot, so suffex bin matches a.bin
                // but not a.BIN or abin; an empty suffix accepts every file.
                if (!TextUtils.isEmpty(suffex)) {
                    if (file1.getName().endsWith("." + suffex)) {
                        makeFileList(file1);
                    }
                } else {
                    makeFileList(file1);
                }
            }
            // Readable directories are added whatever the suffix, so a filtered listing still
            // contains folders.
            if (file1.isDirectory() && file1.exists()) {
                Log.e("Path", file1.getPath());
                if (file1.canRead()) {
                    makeFileList(file1);
                }
            }
        }
        return storageList;
    }

    /**
     * 获取下层文件
     */
    public List<StorageDevice> getFileList(String path, boolean fiilterOption) {
        // Passes an empty suffix, so every regular file and readable directory directly under path
        // is appended.
        return getFileList(path, "", fiilterOption);
    }

    /**
     * getUmsLabel() 获取挂载点的 卷标
     *
     * @param mountPoint 挂载点
     * @return 卷标
     */
    public String getUmsLabel(String mountPoint) {

        // Uses a locally fetched manager to call the hidden getVolumeLabel through reflection; the
        // result is trimmed, and a blank label or any failure gives null.
        Context context = Utils.getApp();
        String label = null;
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            @SuppressLint("DiscouragedPrivateApi") Method mthLabel = mStorageManager.getClass().getDeclaredMethod("getVolumeLabel", String.class);
            label = (String) mthLabel.invoke(mStorageManager, mountPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (label != null) {
            Log.d("DeviceManager", "getlabel: " + label + "(" + label.length() + ")");
            label = label.trim();
            if (label.equals("")) {
                label = null;
            }
        }
        return label;
    }

    /**
     * getUsbState() 获取挂载点的状态
     *
     * @param mountPoint 挂载点
     * @return 挂载状态，获取失败时为 null
     */
    public String getUsbState(String mountPoint) {
        // Calls the hidden getVolumeState through reflection; any failure, including the method
        // being absent, leaves the state null.
        if (mStorageManager == null){
            mStorageManager = (StorageManager) Utils.getApp().getSystemService(Context.STORAGE_SERVICE);
        }
        String state = null;
        try {
            @SuppressLint("DiscouragedPrivateApi") Method mthState = mStorageManager.getClass().getDeclaredMethod("getVolumeState", String.class);
            state = (String) mthState.invoke(mStorageManager, mountPoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public boolean isMounted(String path) {
        // Both writable and read-only mounts count as mounted; a null state from a failed lookup
        // gives false.
        String usb_state = getUsbState(path);
        Log.i(TAG, "usb  state is " + usb_state);
        Log.i(TAG, "sdcard path is " + Environment.getExternalStorageDirectory().getPath());
        return Environment.MEDIA_MOUNTED.equals(usb_state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(usb_state);
    }

    public void resetDevices(){
        storageList.clear();
        fileList.clear();
    }
    static class FileCompatator implements Comparator<File> {
        private String mRules;

        public FileCompatator(String rules) {
            mRules = rules;
        }

        @Override
        public int compare(File lhs, File rhs) {
            // Only a directory-versus-file pair is ordered by kind: rule folder puts the directory
            // first (a directory lhs with a file rhs returns -1), and any other rule puts files
            // first. Two directories, two files, or entries that are neither fall through to a
            // case-insensitive name comparison.
            if (lhs.isDirectory() && rhs.isDirectory() || lhs.isDirectory()
                    && rhs.isFile() || rhs.isDirectory() && lhs.isFile()) {
                if (lhs.isFile() && rhs.isDirectory()) {
                    if (mRules.equals("folder")) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else if (lhs.isDirectory() && rhs.isFile()) {
                    if (mRules.equals("folder")) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            }

            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }

    }

    public static class Holder {
        /**
         * Created when Holder is first used, so every caller of Instance shares one
         * FileStorageUtil and its accumulated lists, and resetDevices on it clears them for all of
         * them.
         */
        public static FileStorageUtil Instance = new FileStorageUtil();
    }

}
