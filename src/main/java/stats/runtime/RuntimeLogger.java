/*
 * Keeps a per-device text file of service run records, one JSON-encoded RuntimeBean per line, and
 * uploads it once per day. At start, checkAndUpload compares the day stored in PrefStore with
 * today. If they differ, it sends every line as one analytics event and starts the file over;
 * otherwise it appends a start record. At exit, appendCurrentExitRecord replaces the last line,
 * the open start record, with one holding that start time, the end time and an exit reason.
 * lineCount, set by readLastLine, is shared state that decides when the file is overwritten
 * instead of appended.
 */
package stats.runtime;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.data.extanalysis.bean.RuntimeBean;

import sdk.core.analysis.AnalysisCore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;

public class RuntimeLogger {

    public Context context;

    /**
     * Set only by readLastLine, which only appendExitRecord calls. saveStartRecord therefore sees
     * the count from the previous exit record, or 0 in a new instance.
     */
    public int lineCount;

    public static RuntimeLogger instance;

    public RuntimeLogger(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance once under the class lock; the context passed on later calls is
     * ignored.
     */
    public static RuntimeLogger getInstance(Context context) {
        synchronized (RuntimeLogger.class) {
            if (instance == null) {
                instance = new RuntimeLogger(context);
            }
            return instance;
        }
    }

    /**
     * 读取文本的最后一行
     * @param filePath 文本的地址
     * @return 最后一行
     */
    public String readLastLine(String filePath) {

        // Reads the whole file to find its last line, counting lines on the way. lineCount is
        // reset only once the file opens, so an empty path or missing file leaves the previous
        // count, while an empty file gives "" and 0.
        String lastLine = "";
        try {
            if (TextUtils.isEmpty(filePath)) {
                return "";
            }
            File serverFile = new File(filePath);
            if (!serverFile.exists()) {
                return "";
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(serverFile))) {
                String line;
                lineCount = 0;
                while ((line = reader.readLine()) != null) {
                    lineCount++;
                    lastLine = line;
                }
            }
        }catch (Exception e) {

        }
        return lastLine;
    }

    /**
     * 检查是否新的一天
     */
    public void checkAndUpload(Context context) {

        try {
            // Three cases. With no stored day (first run), a start record is appended and today is
            // saved. With today already stored, a record is appended and nothing is saved. With an
            // earlier day stored, the file is uploaded, overwritten with a start record, and today
            // is saved.
            String updateDay = PrefStore.getInstance(context).getString("service_update_day", "");
            DateFormat dateFormat = DateFormats.TIME_FORMAT;
            String time = DateFormats.DAY_FORMAT.format(new Date()); // 获取当前设备日期

            String filePath = DeviceIdProvider.getRuntimeFilePath(context);
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            if (!TextUtils.isEmpty(updateDay) && !updateDay.equals(time)) {
                // 需要上报数据，然后重置文本内容，最后更新保存的时间信息
                uploadRunningInfo(filePath);
                // isDayEnd forces an overwrite, so the uploaded lines are dropped and the file
                // begins with today's first start record.
                saveStartRecord(filePath, true);
            } else {
                // 保存启动记录
                saveStartRecord(filePath, false);
                if (!TextUtils.isEmpty(updateDay)) {
                    return;
                }
            }
            // Reached only when the day changed or nothing was stored before.
            PrefStore.getInstance(context).putString("service_update_day", time);

        }catch (Exception e) {

        }
    }


    /**
     * 追加文本内容
     * @param path 文本路径
     * @param text 文本原始数据
     */
    public void appendLine(String path, String text) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        FileWriter writer = null;
        try {
            // If creating or writing the BufferedWriter throws, the finally block still closes the
            // underlying FileWriter; closing the BufferedWriter normally flushes it and closes the
            // writer too.
            writer = new FileWriter(file, true); // 第二个参数为true，表示追加写入
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(text);
            bufferedWriter.close();
        } catch (IOException e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 追加退出记录
     * @param filePath  服务文件路径
     * @param isMaxLine 为 true 时退出原因记为 1，否则为 0
     */
    public void appendExitRecord(String filePath, boolean isMaxLine) {
        try {
            Date currentTime = new Date();
            DateFormat dateFormat = DateFormats.TIME_FORMAT;
            String formattedTime = DateFormats.TIME_FORMAT.format(currentTime);

            RuntimeBean bean = new RuntimeBean();
            // Reason 1 is recorded when isMaxLine is true and 0 otherwise, replacing the 1 that
            // saveStartRecord writes.
            if (isMaxLine) {
                bean.setExitReason(1);
            }else {
                bean.setExitReason(0);
            }
            boolean isAppend = false;
            bean.setEndTime(formattedTime);
            // 读取文件最后一行
            String lastLine = readLastLine(filePath);
            // Nothing is written when the file is missing or empty, since there is no start record
            // to close.
            if (TextUtils.isEmpty(lastLine)) {
                return;
            }
            RuntimeBean lastBean = JSON.parseObject(lastLine, RuntimeBean.class);
            if (null != lastBean) {
                // The start time is carried over from the last line, so each closed record pairs a
                // start with an end.
                bean.setStartTime(lastBean.getStartTime());
            }
            // A one-line file is simply rewritten with the closed record.
            if (lineCount == 1) {// 文件只有一行
                writeLine(filePath, JSON.toJSONString(bean)  + " \t\n");
                return;
            }

            // Trace for "X \t\nY \t\n": the position starts at the final '\n' and steps back byte
            // by byte to the '\n' ending X. Truncating just after it keeps "X \t\n" and removes
            // line Y before the new record is appended.
            try (RandomAccessFile raf = new RandomAccessFile(filePath, "rw")) {
                long length    = raf.length();
                long lineStart = length - 1;
                // 逆向遍历以找到上一行的换行符
                do {
                    lineStart--;
                    raf.seek(lineStart);
                } while (raf.readByte() != '\n');
                raf.setLength(lineStart + 1);
            }catch (Exception e) {

            }

            // lineCount was taken before truncation. At 100 lines or more the file is overwritten
            // with just this record and the save counter is reset.
            isAppend = lineCount >= 100;
            // 追加 本次的退出记录
            if (isAppend) {
                PrefStore.getInstance(context).putInt("service_save_times", 0);
                writeLine(filePath, JSON.toJSONString(bean) + " \t\n");
            } else {
                appendLine(filePath, JSON.toJSONString(bean) + " \t\n");
            }
        }catch (Exception e) {

        }
    }

    /**
     * 追加当前退出记录
     * @param isMaxLine 为 true 时退出原因记为 1，否则为 0
     */
    public void appendCurrentExitRecord(boolean isMaxLine) {
        try {
            String targetPath = DeviceIdProvider.getRuntimeFilePath(context);
            if (TextUtils.isEmpty(targetPath)) {
                return;
            }
            appendExitRecord(targetPath, isMaxLine);
        }catch (Exception e) {

        }
    }


    /**
     * 上报运行状态
     * @param path 文件路径
     */
    public void uploadRunningInfo(String path) {
        // Parses every non-blank line into a RuntimeBean and sends them all as one
        // service_running_time event, with the array under service_running_info. A line that fails
        // to parse stops the read and nothing is sent; an empty file also sends nothing.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // 创建File对象
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        JSONArray textArray = new JSONArray();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                RuntimeBean bean = JSON.parseObject(line, RuntimeBean.class);
                textArray.add(bean);
            }
            if (textArray.size() > 0) {
                JSONObject data = new JSONObject();
                data.put("service_running_info", textArray);
                AnalysisCore.getInstance().onEvent("service_running_time", data.toJSONString());
            }
        } catch (Exception e) {
        }

    }


    /**
     * 往文件中写入单独内容，覆盖原文件内容
     * @param path 文件路径
     * @param text 原始文本
     */
    public void writeLine(String path, String text) {
        // Truncates the file before writing. Unlike appendLine, it does nothing when context is
        // null.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(text);
            bufferedWriter.close();
        } catch (IOException e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 保存启动记录
     * @param filePath 服务文件路径
     */
    public void saveStartRecord(String filePath, boolean isDayEnd) {
        try {
            Date currentTime = new Date();
            DateFormat dateFormat = DateFormats.TIME_FORMAT;
            String formattedTime = DateFormats.TIME_FORMAT.format(currentTime);

            RuntimeBean bean = new RuntimeBean();
            bean.setStartTime(formattedTime);
            // Each start record carries exit reason 1 until appendExitRecord replaces the line.
            bean.setExitReason(1);
            // service_save_times counts start records. Example: a stored 99 becomes 100 and this
            // record is appended; the next call sees 100, resets the counter to 0 and overwrites
            // the file.
            int saveTimes = PrefStore.getInstance(context).getInt("service_save_times", 0);
            if (saveTimes < 100) {
                PrefStore.getInstance(context).putInt("service_save_times", saveTimes + 1);
            } else {
                PrefStore.getInstance(context).putInt("service_save_times", 0);
                isDayEnd = true;
            }
            // Uses lineCount from the last readLastLine, so a file that had 100 or more lines at
            // the previous exit is overwritten here as well.
            boolean isAppend = lineCount >= 100;
            // 新的一天或达到上限时覆盖文件
            if (isDayEnd || isAppend) {
                PrefStore.getInstance(context).putInt("service_save_times", 0);
                writeLine(filePath, JSON.toJSONString(bean) + " \t\n");
            } else {
                appendLine(filePath, JSON.toJSONString(bean)  + " \t\n");
            }
        }catch (Exception e) {

        }
    }

}
