package dradelor.sdk.support.log.hlog;

import android.content.Context;
import android.text.TextUtils;

import dradelor.sdk.huan.log.HLog;
import dradelor.sdk.huan.log.base.LogFormatUtils;
import dradelor.sdk.huan.log.upload.UpLoadHelper;
import dradelor.sdk.support.EsException;
import dradelor.sdk.support.ISoManager;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.core.EsProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What ESHLogModule does beside HLog: the native library HLog asks for, through the so manager,
 * and the old XLog files (files/xlog, "&lt;prefix&gt;_yyyyMMdd[_n].xlog") that an earlier version
 * of the app wrote, which are listed and sent with HLog's own.
 */
class ESHLogHelper {

    private static File xLogDir;

    /** Whether the app holds old XLog files (their dir exists). */
    static boolean baseHaveXLog(Context context) {
        xLogDir = new File(context.getFilesDir(), "xlog");
        return xLogDir.isDirectory();
    }

    static String[] findAllXLogFiles() {
        return findXLogFiles((String) null);
    }

    /** The old XLog files of the days given ("yyyy-MM-dd"). */
    static String[] findXLogFiles(String[] dates) {
        List<String> paths = new ArrayList<>();
        for (String date : dates) {
            String day = LogFormatUtils.getXLogFileNameByTime(LogFormatUtils.getDateTime(date));
            if (day != null) {
                paths.addAll(Arrays.asList(findXLogFiles(day)));
            }
        }
        return paths.toArray(new String[0]);
    }

    private static String[] findXLogFiles(String day) {
        List<String> paths = new ArrayList<>();
        File[] files = xLogDir == null ? null : xLogDir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (file.isFile() && name.endsWith(".xlog") && (day == null || name.contains("_" + day))) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths.toArray(new String[0]);
    }

    /** The dates ("yyyy-MM-dd") among the JS arguments; others are left out. */
    static String[] coverEsArray2StrArr(EsArray array) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            String date = array.getString(i);
            if (!TextUtils.isEmpty(date) && LogFormatUtils.getDateTime(date) > 0) {
                dates.add(date);
            }
        }
        return dates.toArray(new String[0]);
    }

    /** Deletes the old XLog files (and the engine's cache files beside them) older than days. */
    static void deleteOldXLogCATOFiles(long days) {
        File[] files = xLogDir == null ? null : xLogDir.listFiles();
        long oldest = System.currentTimeMillis() - days * 24 * 60 * 60 * 1000;
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    /**
     * Fetches the so package of soTag through the so manager and loads libName from it; the
     * listener hears whether it loaded.
     */
    static void loadSo(String soTag, String libName, HLog.LoadSoListener listener) {
        ISoManager soManager = EsProxy.get().getSoManager();
        soManager.prepareSoFiles(soTag, false, new ISoManager.Callback() {
            @Override
            public void onSuccess() {
                try {
                    soManager.loadLibrary(soTag, libName);
                } catch (Throwable t) {
                    listener.onSoLoadFail(-1, t.toString());
                    return;
                }
                listener.onSoLoadComplete();
            }

            @Override
            public void onError(EsException e) {
                listener.onSoLoadFail(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * Sends the old XLog files of the days given to the log server, on HLog's thread, telling the
     * listener as HLog.send does (a failed file fails the send, -101).
     */
    static void upLoadOldXLog(String[] dates, HLog.SendListener listener) {
        HLog.submitTask(() -> {
            String[] files = findXLogFiles(dates);
            if (files.length == 0) {
                listener.onSendCancel();
                return;
            }
            listener.onSendStart(new ArrayList<>(Arrays.asList(files)));
            int[] failed = new int[1];
            for (int i = 0; i < files.length; i++) {
                final int index = i;
                UpLoadHelper.uploadFile(files[i], new UpLoadHelper.UploadFileListener() {
                    @Override
                    public void onStart() {
                        listener.onItemSendStart(index, files[index]);
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        listener.onItemProgress(index, current, total);
                    }

                    @Override
                    public void onSuccess() {
                        listener.onItemSuccess(index);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        failed[0]++;
                        listener.onItemFail(index, errCode, errMsg);
                    }

                    @Override
                    public void onPostSuccess() {
                        listener.onItemPostSuccess(index);
                    }

                    @Override
                    public void onPostFail(int errCode, String failStr) {
                        failed[0]++;
                        listener.onItemPostFail(index);
                    }
                });
            }
            if (failed[0] == 0) {
                listener.onSendComplete();
            } else {
                listener.onSendFail(-101, "total " + files.length + ", failed " + failed[0]);
            }
        });
    }
}
