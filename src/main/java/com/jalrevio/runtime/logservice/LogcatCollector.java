/*
 * Copies the device log into files on a background thread. start makes a directory under the app's
 * files dir and hands collectLogcat to a single-thread executor. That task runs logcat, writes
 * each line to a timestamped file and rolls to a new file at about 5 MB. stop clears the shared
 * volatile flag and destroys the process, which ends the read loop, and the task's finally block
 * then closes the streams.
 */
package com.jalrevio.runtime.logservice;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogcatCollector {
    private static final String TAG = "LogcatCollector";
    // 日志文件最大5MB，超过则新建文件
    private static final long LOG_FILE_MAX_SIZE = 5 * 1024 * 1024;
    // 单线程池
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    // 捕获开关：控制长期运行
    private static volatile boolean isRunning = false;
    // logcat进程实例
    private static volatile Process logcatProcess;

    // ===================== 1. 启动/停止日志捕获 =====================
    /**
     * 开始捕获系统日志（长期运行）
     * @param context 上下文（用于获取存储路径）
     * @param deviceId 日志文件名中的标识
     */
    public static void start(Context context, String deviceId) {
        // Once set, the flag stays true until stop is called, even if collectLogcat ended on an
        // exception, so later start calls do nothing.
        if (isRunning) return;
        isRunning = true;

        // 日志存储目录（应用私有目录，无需申请存储权限）
        File logDir = new File(context.getFilesDir(), "es_system_logs");
        if (!logDir.exists()) {
            logDir.mkdirs(); // 创建目录
        }

        // 提交捕获任务到线程池（避免阻塞主线程）
        executor.submit(() -> collectLogcat(logDir, deviceId));
        Log.i(TAG, "日志捕获已启动");
    }

    /**
     * 停止日志捕获（释放资源）
     */
    public static void stop() {
        // Clearing the flag alone does not wake a readLine that is blocked. Destroying the process
        // ends its output stream, so readLine returns null.
        isRunning = false;
        // 销毁logcat进程（避免进程残留）
        if (logcatProcess != null) {
            try {
                logcatProcess.destroy();
                logcatProcess = null;
            } catch (Exception e) {
                Log.e(TAG, "停止日志捕获异常", e);
            }
        }
        Log.i(TAG, "日志捕获已停止");
    }

    /**
     * 判断是否正在捕获日志
     */
    public static boolean isRunning() {
        return isRunning;
    }

    // ===================== 2. 核心日志捕获逻辑 =====================
    /**
     * 捕获logcat日志到文件（静默执行，不输出到控制台）
     * @param logDir 日志存储目录
     */
    private static void collectLogcat(File logDir, String deviceId) {
        // A file is named like logcat_A1_ followed by the current time in milliseconds and .txt.
        String filePrefix = "logcat_" + deviceId + "_";
        BufferedWriter writer = null;
        BufferedReader reader = null;
        int lineCount = 0;

        try {
            // 启动logcat进程：-v time 显示时间（便于日志排查）
            logcatProcess = Runtime.getRuntime().exec("logcat -v time");
            reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));

            // 初始化日志文件写入流
            File logFile = new File(logDir, filePrefix + System.currentTimeMillis() + ".txt");
            writer = new BufferedWriter(new FileWriter(logFile, true));

            String line;
            // 循环读取日志（捕获开关为true时持续运行）
            while (isRunning && (line = reader.readLine()) != null) {
                writer.write(line);
                writer.newLine();
                lineCount++;

                // 每200行刷新一次文件（平衡IO效率和实时性）
                if (lineCount % 200 == 0) {
                    writer.flush();
                }

                // 日志文件超过最大限制，新建文件（避免单个文件过大）
                if (logFile.length() >= LOG_FILE_MAX_SIZE) {
                    writer.flush();
                    writer.close();
                    logFile = new File(logDir, filePrefix + System.currentTimeMillis() + ".txt");
                    writer = new BufferedWriter(new FileWriter(logFile, true));
                    // lineCount restarts so that the 200-line flush cadence counts from the start
                    // of the new file.
                    lineCount = 0;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "日志捕获异常", e);
        } finally {
            // 释放资源（必须关闭流，避免文件占用）
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
                if (reader != null) {
                    reader.close();
                }
                // Destroying the process here also covers exits through an exception or the end of
                // the stream, when stop was never called.
                if (logcatProcess != null) {
                    logcatProcess.destroy();
                    logcatProcess = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "关闭资源异常", e);
            }
        }
    }

}
