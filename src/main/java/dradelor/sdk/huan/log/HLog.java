/*
 * Sends each log call to a file logger and a console logger once an asynchronous setup has
 * finished. initLog queues that setup on a single-thread executor, where it merges the config with
 * values fetched over the network, picks the file logger type and loads its native library. Only
 * then does it set the shared volatile initCompleted flag, and most public calls drop their work
 * until that flag is true. On the upload side, findFileByDate maps dates to log files and copies
 * the current one to a ".copy" file, and _send uploads them and reports the outcome to a listener
 * and, if there is a task id, to the server. detectSalvageTask asks the server for such a task and
 * can start the send itself.
 */
package dradelor.sdk.huan.log;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.huan.dradelor.logan.Util;
import com.huan.dradelor.xlog.LogUtils;

import dradelor.sdk.huan.log.base.ILog;
import dradelor.sdk.huan.log.base.ILogBase;
import dradelor.sdk.huan.log.base.LogConfig;
import dradelor.sdk.huan.log.base.LogErrorCode;
import dradelor.sdk.huan.log.base.LogFormatUtils;
import dradelor.sdk.huan.log.bean.FindFileResultBean;
import dradelor.sdk.huan.log.bean.NetResultBean;
import dradelor.sdk.huan.log.bean.UploadResultBean;
import dradelor.sdk.huan.log.logan.LogImpLogan;
import dradelor.sdk.huan.log.upload.DeviceInfoHelper;
import dradelor.sdk.huan.log.upload.UpLoadHelper;
import dradelor.sdk.huan.log.xlog.LogImpXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志工具类
 * 支持切换日志库，支持打印日志到控制台
 */
public class HLog implements LogErrorCode {

  /**
   * 其他异常错误码
   * 静态库so加载失败
   */
  static final int ERR_STATIC_LOAD_SO = -104;

  /**
   * Console logger, created next to logImp in InitRunnable; every log, level and init call goes to
   * logImp first and then to this one.
   */
  private static ILogBase consoleImp;
  /**
   * File logger, a LogImpLogan when the merged type is LOG_TYPE_LOG_AN and a LogImpXLog for any
   * other type; stays null until InitRunnable runs.
   */
  private static ILog logImp;
  private static final String TAG = HLog.class.getSimpleName();

  /**
   * Uploads each path in order through UpLoadHelper.uploadFile, then builds one overall result
   * from failList. Index i of filePaths must match index i of findFileResult.findDates, which
   * findFileByDate keeps by adding to both lists together; each callback uses that index to attach
   * the date to its result.
   */
  private static void _send(final ArrayList<String> filePaths, final FindFileResultBean findFileResult,
                            final SendListener listener, final Long taskId) {
    if (listener != null) {
      listener.onSendStart(filePaths);
    }
    // The per-item callbacks read index and filePath and fill their own UploadResultBean, so each
    // item's outcome stays separate.
    final int totalCount = filePaths.size();
    ArrayList<UploadResultBean> successList = new ArrayList<>();
    final ArrayList<UploadResultBean> failList = new ArrayList<>();
    final ArrayList<String> findDates = findFileResult.findDates;
    for (int i = 0; i < totalCount; i++) {
      final int index = i;
      String filePath = filePaths.get(i);
      Log.d(TAG, "send path " + filePath);
      final UploadResultBean resultBean = new UploadResultBean();
      // Each item can end in onPostSuccess, onPostFail or onFail; only the last two add the item
      // to failList.
      UpLoadHelper.uploadFile(filePath, new UpLoadHelper.UploadFileListener() {
        @Override
        public void onStart() {
          if (listener != null) {
            listener.onItemSendStart(index, filePath);
          }
        }

        @Override
        public void onProgress(long total, long cur) {
          if (listener != null) {
            listener.onItemProgress(index, total, cur);
          }
        }

        @Override
        public void onSuccess() {
          if (listener != null) {
            listener.onItemSuccess(index);
          }
          if (filePath.endsWith(".copy")) {
            Log.d(TAG, "删除临时文件 " + filePath);
            new File(filePath).delete();
          }
        }

        @Override
        public void onPostSuccess() {
          if (listener != null) {
            listener.onItemPostSuccess(index);
          }

          resultBean.isSuccess = true;
          resultBean.date = findDates.get(index);
          successList.add(resultBean);
        }

        @Override
        public void onPostFail(int errCode, String errMsg) {
          if (listener != null) {
            listener.onItemPostFail(index);
          }
          resultBean.isSuccess = false;
          resultBean.date = findDates.get(index);
          resultBean.errCode = -103;
          resultBean.errMsg = errCode + " ：" + errMsg;
          failList.add(resultBean);
        }

        @Override
        public void onFail(int errCode, String errMsg) {
          if (listener != null) {
            listener.onItemFail(index, errCode, errMsg);
          }
          resultBean.isSuccess = false;
          resultBean.date = findDates.get(index);
          resultBean.errCode = errCode;
          resultBean.errMsg = errMsg;
          failList.add(resultBean);
        }
      });
    }
    // True as soon as failList holds at least one item, so a single failed file marks the whole
    // send as failed.
    boolean isFail = failList.isEmpty() ? false : true;
    // A task id means the server task must be closed with notifyTaskComplete; without one only the
    // listener hears the outcome.
    if (taskId != null) {
      NetResultBean resultBean;
      if (isFail) {
        if (listener != null) {
          // The message carries the total and failed counts, so three files with one failure give
          // 3 and 1. A second onSendFail with -102 follows if closing the task fails too.
          listener.onSendFail(-101, String.format(Locale.ENGLISH, "总个数：%d, 失败个数：%d", totalCount, failList.size()));
        }
        StringBuilder date = new StringBuilder();
        // The helper fills date with the failed dates joined by commas and returns the detailed
        // text. Both are sent with status 4.
        StringBuilder resultStrBub = getStringBuilder(failList, date);
        resultBean = UpLoadHelper.notifyTaskComplete(taskId, 4,
            date.toString(), resultStrBub.toString());
        if (!resultBean.success) {
          if (listener != null) {
            listener.onSendFail(-102, resultBean.resCode + " ：" + resultBean.errorMsg);
          }
        }
      } else {
        // With no failures, the report lists only the requested dates that had no log file, joined
        // by full-width commas. It stays empty when every date was found, and the task is closed
        // with status 1.
        String resultStr = "";
        ArrayList<String> emptyDates = findFileResult.emptyDates;
        if (emptyDates.isEmpty()) {
          Log.d(TAG, "文件上传全部完成 通知任务完成" + taskId);
        } else {
          StringBuilder resultStrBuber = new StringBuilder();
          resultStrBuber.append("未找到日期：");
          int size = emptyDates.size();
          for (int i = 0; i < size; i++) {
            resultStrBuber.append(emptyDates.get(i));
            if (i < size - 1) {
              resultStrBuber.append("，");
            }
          }
          resultStr = resultStrBuber.toString();
        }
        // onSendComplete fires only if the server accepts the completion. Otherwise the listener
        // gets onSendFail with -102 and the server's code and message.
        resultBean = UpLoadHelper.notifyTaskComplete(taskId, 1, "", resultStr);
        if (resultBean.success) {
          if (listener != null) {
            listener.onSendComplete();
          }
        } else {
          if (listener != null) {
            listener.onSendFail(-102, resultBean.resCode + " ：" + resultBean.errorMsg);
          }
        }
      }
    } else {
      if (isFail) {
        if (listener != null) {
          listener.onSendFail(-101, String.format(Locale.ENGLISH, "总个数：%d, 失败个数：%d", totalCount, failList.size()));
        }
      } else {
        if (listener != null) {
          listener.onSendComplete();
        }
      }
    }

  }

  /**
   * Writes the failed dates into the passed builder, separated by commas. It returns a second
   * builder with a prefix followed by each date, a label chosen from errCode and the message. For
   * example, d1 with -103 and d2 with -101 give "d1,d2" in the passed builder, while the returned
   * text holds d1 with the post-failure label and d2 with the upload-link label.
   */
  private static StringBuilder getStringBuilder(ArrayList<UploadResultBean> failList, StringBuilder resultStrBuber) {
    StringBuilder date;
    int size = failList.size();
    date = new StringBuilder("执行失败日期：");
    for (int i = 0; i < size; i++) {
      UploadResultBean bean = failList.get(i);
      resultStrBuber.append(bean.date);
      if (i < size - 1) {
        resultStrBuber.append(",");
      }
      date.append(bean.date);
      String errInfo;
      // -103 is the post-step code set in onPostFail. -102 and -101 come from UpLoadHelper, and
      // any other code gets the unknown-error label.
      switch (bean.errCode) {
        case -103:
          errInfo = "（提交文件信息失败：";
          break;
        case -102:
          errInfo = "（文件上传过程失败：";
          break;
        case -101:
          errInfo = "（获取上传链接失败：";
          break;
        default:
          errInfo = "（未知错误：";
          break;
      }
      date.append(errInfo);
      date.append(bean.errMsg);
      date.append("）");
      if (i < size - 1) {
        date.append("，");
      }
    }
    return date;
  }

  /**
   * Volatile because log calls on any thread read it, while it is written on the executor thread
   * or on whichever thread calls the library-load callback.
   */
  private static volatile boolean initCompleted = false;

  /**
   * Set on the first initLog call and never cleared, so a setup that fails also blocks any later
   * initLog.
   */
  private static boolean hadInit = false;

  /**
   * Runs only after the native library has loaded. Both loggers are set up before initCompleted
   * turns true, so no log call can reach a logger that is not ready.
   */
  private static void innerInitLog(final Context context, final LogConfig config, boolean debug) {
    logImp.init(context, config, debug);
    consoleImp.init(context, config, debug);
    initCompleted = true;
    if (initListener != null) {
      initListener.onInitComplete();
    }
    // Cleanup runs after the flag is set. It needs logImp's log directory, and the e call below
    // needs the flag to be true or its message would be dropped.
    deleteCopyAndTimeOutFiles(config.getMaxAliveDay());
    Log.d(TAG, "初始化完成");
    if (debug) {
      e(TAG, "logConfig-->" + config);
    }
  }

  /**
   * Setup job for the single-thread executor; merging the config involves a network request, so it
   * runs here and not on the caller's thread.
   */
  private static class InitRunnable implements Runnable {
    private final Context context;
    private final LogConfig config;
    private final boolean debug;
    private final LoadSoListener listener;

    public InitRunnable(Context context, LogConfig config, boolean debug, LoadSoListener listener) {
      this.context = context;
      this.config = config;
      this.debug = debug;
      this.listener = listener;
    }

    @Override
    public void run() {
      Log.d(TAG, "开始执行 InitRunnable");
      if (initListener != null) {
        initListener.onMergeConfigStart();
      }
      // The merged config, not the caller's, decides the logger type and is passed to
      // innerInitLog.
      final LogConfig logConfig = initConfig(context, config);
      if (initListener != null) {
        initListener.onMergeConfigFinish(logConfig);
      }
      // mLogType is set before the library loads, so getLogTypeString can give a type after
      // initCompleted without reading logImp.
      mLogType = logConfig.getType();
      logImp = mLogType == LOG_TYPE_LOG_AN ? new LogImpLogan() : new LogImpXLog();
      consoleImp = new LogImpConsole();
      Log.d(TAG, logImp + " 创建完成");
      // A LoadSoListener switches to dynamic loading. The caller gets both library names and a
      // callback, and setup only goes on when the caller invokes onSoLoadComplete on that
      // callback.
      if (listener != null) {
        if (initListener != null) {
          initListener.onSoLoadStart(true);
        }
        listener.onSoNeedLoad(logImp.getRemoteSoName(), logImp.getSoName(), new LoadSoListener() {
          @Override
          public void onSoLoadComplete() {
            if (initListener != null) {
              initListener.onSoLoadFinish(true);
            }
            Log.d(TAG, "动态so加载完成");
            // innerInitLog then runs on the thread that invoked the callback, which need not be
            // the executor thread.
            innerInitLog(context, logConfig, debug);
          }

          @Override
          public void onSoLoadFail(int errCode, String msg) {
            if (initListener != null) {
              initListener.onSoLoadFail(true, errCode, msg);
            }
            Log.d(TAG, "动态so加载失败 " + msg);
          }

        });
      } else {
        if (initListener != null) {
          initListener.onSoLoadStart(false);
        }
        Log.d(TAG, "静态so");
        // Without a listener, the logger loads its own library on the executor thread.
        boolean staticLoadSo = logImp.loadSo();
        if (staticLoadSo) {
          if (initListener != null) {
            initListener.onSoLoadFinish(false);
          }
          innerInitLog(context, logConfig, debug);
        } else {
          if (initListener != null) {
            initListener.onSoLoadFail(false, ERR_STATIC_LOAD_SO, "静态so加载失败");
          }
          Log.d(TAG, "静态so加载失败");
        }
      }
    }
  }

  public static void initLog(Context context, LogConfig config, boolean debug) {
    initLog(context, config, debug, null);
  }

  /**
   * Only the first call has any effect. Later calls return at once and notify both listeners of
   * the repeat, since hadInit is never reset.
   */
  public static void initLog(Context context, LogConfig config, boolean debug, LoadSoListener listener) {
    Log.d(TAG, "initLog hadInit " + hadInit);
    if (hadInit) {
      if (listener != null) {
        listener.onSoLoadRepeat();
      }
      if (initListener != null) {
        initListener.onInitRepeat();
      }
      return;
    } else {
      hadInit = true;
    }
    HLog.hDebug = debug;
    // Sets up device info and the base URL on the caller's thread before the job is queued, using
    // the raw config, not the merged one.
    initHelper(context, config);
    initSingleThread();
    // The executor runs setup before any task queued later, so tasks sent through send, submitTask
    // or detectSalvageTask run after it.
    mSingleThreadExecutor.submit(new InitRunnable(context, config, debug, listener));
  }

  /**
   * Creates the executor once; it is never replaced or shut down here.
   */
  private static void initSingleThread() {
    if (mSingleThreadExecutor == null) {
      mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    }
  }

  /**
   * Merges the config in three steps: defaults if null, then values from the global config
   * request, then default values. If the request fails, initListener is told and a null value is
   * passed on.
   */
  private static LogConfig initConfig(Context context, LogConfig config) {
    if (config == null) {
      config = new LogConfig.Builder().build();
    }
    config.checkPrams(context);
    String value = null;
    final NetResultBean result = UpLoadHelper.getGlobalConfig();
    if (result.success) {
      value = result.resJson;
    } else {
      if (initListener != null) {
        initListener.onGetNetConfigError(result.resCode, result.errorMsg);
      }
    }
    Log.d(TAG, "initConfig config1 " + config);
    LogConfig.fillNetWorkValue(config, value);
    Log.d(TAG, "initConfig config2 " + config);
    LogConfig.fillDefaultValue(config);
    Log.d(TAG, "initConfig config3 " + config);
    return config;
  }

  private static void initHelper(Context context, LogConfig config) {
    DeviceInfoHelper.setContext(context);
    // With a null config only the context is stored; the privacy flag and base URL keep their
    // current values.
    if (config == null) {
      return;
    }
    DeviceInfoHelper.setHadAgreePrivate(config.isAgreePrivate());
    String baseUrl = config.getBaseUrl();
    // An empty base URL leaves UpLoadHelper's current one in place.
    if (!TextUtils.isEmpty(baseUrl)) {
      UpLoadHelper.setBaseUrl(baseUrl);
    }
  }

  /**
   * Deletes every ".copy" file in the log folder, and any other file whose last change is older
   * than maxAliveDay days.
   */
  private static void deleteCopyAndTimeOutFiles(long maxAliveDay) {
    Log.d(TAG, "deleteCopyAndTimeOutFiles 线程：" + Thread.currentThread().getName());
    if (logImp != null) {
      String logDir = logImp.getLogDir();
      File dir = new File(logDir);
      if (dir.isDirectory()) {
        File[] files = dir.listFiles();
        if (files != null) {
          for (File file : files) {
            if (file != null) {
              // The age limit is maxAliveDay days in milliseconds as a long, so 7 gives 7 ×
              // 86,400,000 = 604,800,000 ms.
              if (file.getName().endsWith(".copy")) {
                file.delete();
              } else if ((System.currentTimeMillis() - file.lastModified()) > maxAliveDay * 60 * 60 * 24 * 1000) {
                //删除超过maxAliveDay天的文件
                file.delete();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Deletes only the given paths that end in ".copy" and exist; all other paths are ignored.
   */
  public static void deleteCopyFiles(ArrayList<String> files) {
    if (!initCompleted) {
      Log.w(TAG, "初始化未完成，deleteCopyFiles");
      return;
    }
    if (files != null && !files.isEmpty()) {
      for (final String filePath : files) {
        if (!TextUtils.isEmpty(filePath) && filePath.endsWith(".copy")) {
          File file = new File(filePath);
          if (file.exists()) {
            file.delete();
          }
        }
      }
    }
  }

  /**
   * Returns null before setup finishes. After setup it returns an empty list when there is no
   * logger or the folder is missing or unreadable.
   */
  public static ArrayList<String> getAllLogFiles() {
    if (!initCompleted) {
      Log.w(TAG, "初始化未完成，getAllLogFiles");
      return null;
    }
    ArrayList<String> result = new ArrayList<>();
    if (logImp != null) {
      String logDir = logImp.getLogDir();
      if (logDir != null) {
        File dir = new File(logDir);
        if (dir.isDirectory()) {
          File[] files = dir.listFiles();
          if (files != null) {
            for (File file : files) {
              if (file != null && file.exists()) {
                result.add(file.getAbsolutePath());
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Copies the log file to the same path with ".copy" added, so "a.log" becomes "a.log.copy". If
   * the copy fails it returns the original path, and that file is then uploaded directly.
   */
  private static String prepareSend(String filePath) {
    if (hDebug) {
      Log.d(TAG, "prepareSend 命中copy");
    }
    String copyPath = filePath + ".copy";
    boolean isSuccess = LogUtils.copyFile(new File(filePath), new File(copyPath));
    return isSuccess ? copyPath : filePath;
  }

  public static String getLogTypeString() {
    if (!initCompleted) {
      Log.w(TAG, "初始化未完成，getLogTypeString");
      return null;
    }
    if (mLogType == LOG_TYPE_LOG_AN) {
      return "logan";
    } else if (mLogType == LOG_TYPE_X_LOG) {
      return "xLog";
    }
    // Reached only when the merged type is neither 0 nor 1; logImp is still a LogImpXLog then.
    return "";
  }

  public static ArrayList<String> getSendFilesPath(String[] dates) {
    if (!initCompleted) {
      Log.w(TAG, "初始化未完成，getSendFilesPath");
      return null;
    }
    FindFileResultBean findFileResult = findFileByDate(dates);
    // Can return null even after setup, because findFileByDate leaves filePaths null when no date
    // has a file.
    return findFileResult != null ? findFileResult.filePaths : null;
  }

  public static void detectSalvageTask(boolean autoSend) {
    detectSalvageTask(autoSend, null);
  }

  /**
   * Runs on the executor. It asks the server for a task and, if the reply asks for an upload,
   * reports the dates to the listener. When autoSend is set it also calls send with the task id.
   */
  public static void detectSalvageTask(boolean autoSend, final SendListener listener) {
    if (!initCompleted) {
      Log.w(TAG, "初始化未完成，detectSalvageTask");
      return;
    }
    mSingleThreadExecutor.submit(() -> {
      String result = null;
      NetResultBean netResultBean = UpLoadHelper.getSalvageConfig();
      // When the request fails and a listener exists, the job stops here. Without a listener,
      // result stays null and the empty-reply branch below finds no listener to tell.
      if (netResultBean.success) {
        result = netResultBean.resJson;
      } else {
        if (listener != null) {
          listener.onDetectError(-101, netResultBean.resCode + " ：" + netResultBean.errorMsg);
          return;
        }
      }
      if (!TextUtils.isEmpty(result)) {
        JSONObject jsonObject;
        boolean toUpload;
        int taskStatus;
        String datesKey;
        long id;
        try {
          jsonObject = new JSONObject(result);
          toUpload = jsonObject.optBoolean("upload");
          taskStatus = jsonObject.optInt("taskStatus", -1);
          id = jsonObject.optLong("id");
          // Status 0 reads its dates from "dates" and any other status reads from "failDates"; a
          // missing taskStatus counts as -1.
          datesKey = 0 == taskStatus ? "dates" : "failDates";
        } catch (JSONException e) {
          Log.e(TAG, "回捞任务接口数据解析失败：" + e.getMessage());
          if (listener != null) {
            listener.onDetectError(-103, "json解析出错：" + e.getMessage());
          }
          return;
        }
        // Upload runs only when "upload" is true and the status is 0 or 4. For any other status
        // the listener gets onDetectSuccess(false, null).
        if (toUpload && (0 == taskStatus || 4 == taskStatus)) {
          // A missing or empty array still starts a send with no dates. findFileByDate then
          // returns null, so innerSend cancels and closes the task with status 5.
          JSONArray array = jsonObject.optJSONArray(datesKey);
          //无论是否有数据都同步数据
          if (array != null && array.length() > 0) {
            int length = array.length();
            String[] send = new String[length];
            for (int i = 0; i < length; i++) {
              String key = array.optString(i);
              send[i] = key;
            }
            if (listener != null) {
              listener.onDetectSuccess(true, send);
            }
            // send runs on the executor thread, which is not the main looper, so innerSend runs
            // inline here.
            if (autoSend) {
              HLog.send(send, listener, id);
            }
          } else {
            if (listener != null) {
              listener.onDetectSuccess(true, null);
            }
            if (autoSend) {
              HLog.send(new String[0], listener, id);
            }
          }
        } else {
          if (listener != null) {
            listener.onDetectSuccess(false, null);
          }
        }
      } else {
        if (listener != null) {
          listener.onDetectError(-102, "接口数据为空");
        }
      }
    });
  }

  /**
   * Every method has an empty default. A caller that passes this to initLog must load the library
   * in onSoNeedLoad and invoke onSoLoadComplete or onSoLoadFail on the given callback.
   */
  public interface LoadSoListener {
    default void onSoNeedLoad(String remoteSoName, String soName, LoadSoListener callback) {
    }

    default void onSoLoadComplete() {
    }

    default void onSoLoadFail(int errCode, String msg) {
    }

    default void onSoLoadRepeat() {
    }

  }

  /**
   * Reports setup steps in order: config merge start and finish, then library load start and
   * finish or failure, then onInitComplete. onInitRepeat instead fires for a repeated initLog.
   */
  public interface InitListener {
    /**
     * 通知错误
     */
    void onGetNetConfigError(int errCode, String msg);

    void onMergeConfigStart();

    void onMergeConfigFinish(LogConfig config);

    /**
     * 加载so开始
     *
     * @param dynamic true-动态加载，false-静态加载
     */
    void onSoLoadStart(boolean dynamic);

    /**
     * 加载so完成
     *
     * @param dynamic true-动态加载，false-静态加载
     */
    void onSoLoadFinish(boolean dynamic);

    /**
     * so加载失败
     */
    void onSoLoadFail(boolean dynamic, int errorCode, String msg);

    /**
     * 初始化完成
     */
    void onInitComplete();

    /**
     * 重复初始化
     */
    void onInitRepeat();
  }

  /**
   * Read during setup without a null guard at the call sites; set it before initLog to receive
   * every step.
   */
  private static InitListener initListener;

  public static void setInitListener(InitListener initListener) {
    HLog.initListener = initListener;
  }

  public static void setUserId(String userId) {
    DeviceInfoHelper.setUserId(userId);
  }

  public static String getUserId() {
    return DeviceInfoHelper.getUserId();
  }

  /**
   * Each log method drops its message with a warning before setup is done. Afterwards it writes to
   * the file logger first and then to the console.
   */
  public static void d(final String tag, final String msg) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃d %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.d(tag, msg);
    }

    if (consoleImp != null) {
      consoleImp.d(tag, msg);
    }
  }

  public static void v(final String tag, final String msg) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃v %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.v(tag, msg);
    }

    if (consoleImp != null) {
      consoleImp.v(tag, msg);
    }
  }

  public static void i(final String tag, final String msg) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃i %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.i(tag, msg);
    }

    if (consoleImp != null) {
      consoleImp.i(tag, msg);
    }
  }

  public static void w(final String tag, final String msg) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃w %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.w(tag, msg);
    }

    if (consoleImp != null) {
      consoleImp.w(tag, msg);
    }
  }

  public static void e(final String tag, final String msg) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃e %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.e(tag, msg);
    }

    if (consoleImp != null) {
      consoleImp.e(tag, msg);
    }
  }

  public static void f(final String tag, final String msg) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃f %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.f(tag, msg);
    }

    if (consoleImp != null) {
      consoleImp.f(tag, msg);
    }
  }

  /**
   * The parameters are passed as given to both loggers; the warning shown before setup includes
   * only tag and msg.
   */
  public static void d(final String tag, final String msg,
                       final Object... params) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃d %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.d(tag, msg, params);
    }

    if (consoleImp != null) {
      consoleImp.d(tag, msg, params);
    }
  }

  public static void v(final String tag, final String msg,
                       final Object... params) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃v %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.v(tag, msg, params);
    }

    if (consoleImp != null) {
      consoleImp.v(tag, msg, params);
    }
  }

  public static void i(final String tag, final String msg,
                       final Object... params) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃i %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.i(tag, msg, params);
    }

    if (consoleImp != null) {
      consoleImp.i(tag, msg, params);
    }
  }

  public static void w(final String tag, final String msg,
                       final Object... params) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃w %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.w(tag, msg, params);
    }

    if (consoleImp != null) {
      consoleImp.w(tag, msg, params);
    }
  }

  public static void e(final String tag, final String msg,
                       final Object... params) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃e %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.e(tag, msg, params);
    }

    if (consoleImp != null) {
      consoleImp.e(tag, msg, params);
    }
  }

  public static void f(final String tag, final String msg,
                       final Object... params) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃f %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.f(tag, msg, params);
    }

    if (consoleImp != null) {
      consoleImp.f(tag, msg, params);
    }
  }

  /**
   * Throwable versions are offered only for w, e and f levels.
   */
  public static void w(final String tag, final String msg, final Throwable tr) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃w %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.w(tag, msg, tr);
    }

    if (consoleImp != null) {
      consoleImp.w(tag, msg, tr);
    }
  }

  public static void e(final String tag, final String msg, final Throwable tr) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃e %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.e(tag, msg, tr);
    }

    if (consoleImp != null) {
      consoleImp.e(tag, msg, tr);
    }
  }

  public static void f(final String tag, final String msg,
                       final Throwable tr) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃f %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.f(tag, msg, tr);
    }

    if (consoleImp != null) {
      consoleImp.f(tag, msg, tr);
    }
  }

  public static void w(final String tag, final String msg, final Throwable tr,
                       final Object... params) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃w %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.w(tag, msg, tr, params);
    }

    if (consoleImp != null) {
      consoleImp.w(tag, msg, tr, params);
    }
  }

  public static void e(final String tag, final String msg, final Throwable tr,
                       final Object... params) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃e %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.e(tag, msg, tr, params);
    }

    if (consoleImp != null) {
      consoleImp.e(tag, msg, tr, params);
    }
  }

  public static void f(final String tag, final String msg, final Throwable tr,
                       final Object... params) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，日志丢弃f %s %s", tag, msg));
      return;
    }
    if (logImp != null) {
      logImp.f(tag, msg, tr, params);
    }

    if (consoleImp != null) {
      consoleImp.f(tag, msg, tr, params);
    }
  }

  /**
   * Applies one level to both loggers, so the file and the console always filter the same way
   * after this call.
   */
  public static void setLogLevel(int logLevel) {
    if (!initCompleted) {
      Log.w(TAG, String.format("初始化未完成，setLogLevel %d", logLevel));
      return;
    }
    if (logImp != null) {
      logImp.setLevel(logLevel);
    }

    if (consoleImp != null) {
      consoleImp.setLevel(logLevel);
    }
  }

  /**
   * Flushes only the file logger; the console has nothing buffered here.
   */
  public static void flush() {
    if (!initCompleted) {
      Log.w(TAG, "初始化未完成，flush");
      return;
    }
    if (logImp != null) {
      logImp.flush();
    }
  }

  /**
   * onDetectSuccess gets isExecute false and null dates when no upload is needed. It gets true and
   * null when an upload is needed but the task lists no dates.
   */
  public interface TaskDetectListener {

    /**
     * @param isExecute true-需要执行任务
     */
    void onDetectSuccess(boolean isExecute, String[] dates);

    /**
     * 回捞任务出错
     */
    void onDetectError(int errorCode, String msg);
  }

  /**
   * Events arrive in order: onSendStart, then item events for each index, then onSendComplete or
   * one or two onSendFail. onSendCancel and the cancel results replace all of these when no file
   * is found.
   */
  public interface SendListener extends TaskDetectListener {

    /**
     * 取消任务成功
     */
    void onCancelSuccess();

    /**
     * 取消任务失败
     */
    void onCancelFail(int errCode, String msg);

    /**
     * 准备发送
     */
    void onSendStart(ArrayList<String> files);

    /**
     * 没有可发送的文件，取消发送
     */
    void onSendCancel();

    /**
     * 发送指定文件开始
     */
    void onItemSendStart(int index, String filePath);

    /**
     * 指定文件发送进度
     */
    void onItemProgress(int index, long total, long cur);

    /**
     * 发送指定文件成功
     */
    void onItemSuccess(int index);

    /**
     * 发送提交信息成功
     */
    void onItemPostSuccess(int index);

    /**
     * 发送提交信息失败
     */
    void onItemPostFail(int index);

    /**
     * 发送指定文件失败
     */
    void onItemFail(int index, int errCode, String errMsg);

    /**
     * 发送多个文件，全部成功
     */
    void onSendComplete();

    /**
     * 发送多个文件失败，只有一个失败就算失败
     */
    void onSendFail(int errCode, String msg);
  }

  /**
   * 根据日期查找文件
   *
   * @param dates
   * @return dates为空 或者 没有 return null；正常情况下返回 FindFileResultBean
   */
  public static FindFileResultBean findFileByDate(String[] dates) {
    if (!initCompleted) {
      Log.w(TAG, "初始化未完成，findFileByDate");
      return null;
    }
    // An empty array returns null. Null or empty strings in the array are skipped and land in
    // neither findDates nor emptyDates.
    if (logImp == null || dates == null || dates.length < 1) {
      return null;
    }
    FindFileResultBean resultBean = new FindFileResultBean();
    // Stays null unless at least one date resolves to a path; callers treat null and empty the
    // same.
    ArrayList<String> filePaths = null;
    String timeMillis = String.valueOf(Util.getCurrentTime());
    for (String date : dates) {
      if (TextUtils.isEmpty(date)) {
        continue;
      }
      boolean today = false;
      String filePath;
      // A date counts as current only when its parsed timestamp, as text, equals
      // Util.getCurrentTime() as text.
      long timestamp = LogFormatUtils.getDateTime(date);
      String dateMillis = String.valueOf(timestamp);
      today = dateMillis.equals(timeMillis);
      // The flush runs only for a positive, matching timestamp, so pending lines are on disk
      // before the file is found and copied.
      if (timestamp > 0 && today) {
        //如果是今天的要刷新
        logImp.d(TAG, "prepareSend刷新前 " + date);
        logImp.flush();
      }
      filePath = logImp.getLogFilePath(date);
      if (!TextUtils.isEmpty(filePath)) {
        if (filePaths == null) {
          filePaths = new ArrayList<>();
        }
        // findDates and filePaths grow together, which keeps their indexes aligned for _send.
        resultBean.findDates.add(date);
        // The current file is uploaded from a copy, so a file the logger is still writing to is
        // never sent directly.
        if (today) {
          //如果是今天的话 生成临时文件
          filePath = prepareSend(filePath);
        }
        filePaths.add(filePath);
      } else {
        resultBean.emptyDates.add(date);
      }
    }
    resultBean.filePaths = filePaths;
    return resultBean;
  }

  /**
   * Values compared with the merged config type; any type other than LOG_TYPE_LOG_AN selects the
   * XLog logger.
   */
  public static final int LOG_TYPE_X_LOG = 0;
  public static final int LOG_TYPE_LOG_AN = 1;
  /**
   * Stays -1 until InitRunnable reads the merged config.
   */
  private static int mLogType = -1;
  /**
   * Created in initLog. Methods that use it check initCompleted first, and that flag can only be
   * true after initLog has run.
   */
  private static ExecutorService mSingleThreadExecutor;
  /**
   * Set from initLog's debug flag; used only for the prepareSend console line.
   */
  private static boolean hDebug;

  public static String getVersion() {
    return "0.0.10";
  }

  public static void send(String[] dates, SendListener listener) {
    send(dates, listener, null);
  }

  /**
   * The runnable is queued behind any queued send or detect job. Before setup finishes it is
   * dropped and never runs.
   */
  public static void submitTask(Runnable runnable) {
    if (!initCompleted) {
      Log.w(TAG, "初始化未完成，submitTask");
      return;
    }
    mSingleThreadExecutor.submit(runnable);
  }

  /**
   * 上传文件
   *
   * @param taskId 如果是回捞任务的话 需要通知。
   */
  public static void send(String[] dates, SendListener listener, Long taskId) {
    if (!initCompleted) {
      Log.w(TAG, "初始化未完成，send");
      return;
    }
    // A call from the main looper thread moves to the executor because uploads block. A call from
    // any other thread runs the send on that thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      Log.d(TAG, "主线程调用send");
      mSingleThreadExecutor.submit(() -> {
        innerSend(dates, listener, taskId);
      });
    } else {
      Log.d(TAG, "子线程调用send " + Thread.currentThread().getName());
      innerSend(dates, listener, taskId);
    }
  }

  private static void innerSend(String[] dates, SendListener listener, Long taskId) {
    FindFileResultBean findFileResult = findFileByDate(dates);
    ArrayList<String> filePaths = findFileResult != null ? findFileResult.filePaths : null;
    // With no files found, the listener gets onSendCancel. A given task is then closed with status
    // 5, and the close result reaches the listener as onCancelSuccess or onCancelFail.
    if (filePaths == null || filePaths.isEmpty()) {
      //未传文件 或者为空。需要判断回捞任务状态后通知完成。
      if (listener != null) {
        listener.onSendCancel();
      }
      if (taskId != null) {
        final NetResultBean resultBean =
            UpLoadHelper.notifyTaskComplete(taskId, 5, "", "未找到指定日期日志");
        if (resultBean.success) {
          if (listener != null) {
            listener.onCancelSuccess();
          }
        } else {
          if (listener != null) {
            listener.onCancelFail(resultBean.resCode, resultBean.errorMsg);
          }
        }
      }
      return;
    }
    _send(filePaths, findFileResult, listener, taskId);
  }

  /**
   * Reads the volatile flag, so a thread that sees true also sees the loggers that were set up
   * before it.
   */
  public static boolean hadInitComplete() {
    return initCompleted;
  }

}
