/*
 * Builds log lines as an optional "[tag] " prefix, then the message (run through String.format
 * only when arguments are given), then the throwable's Android stack trace on a new line. It also
 * converts dates: a "yyyy-MM-dd" string becomes epoch millis, and millis become a "yyyyMMdd" name.
 * isFile checks that a path exists and is a regular file. The logan writer combines getDateTime
 * and isFile to find a day's log file.
 */
package dradelor.sdk.huan.log.base;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class LogFormatUtils {

    /** xlog log */
    public static final SimpleDateFormat dataFormatX = new SimpleDateFormat("yyyyMMdd");
    /** logan file */
    public static final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatLog(String tag, String msg) {
        // The cast selects the Throwable overload; a bare null would also fit the Object...
        // overload and the call would be ambiguous.
        return formatLog(tag, msg, (Throwable) null);
    }

    public static String formatLog(String tag, String msg, Throwable throwable) {
        // A null or empty tag adds no prefix; tag "net" gives "[net] ".
        String tag0 = TextUtils.isEmpty(tag) ? "" : String.format("[%s] ", tag);
        return tag0 + msg + getThrowStr(throwable);
    }

    /**
     * Example: formatLog("net", "code %d", null, 404) returns "[net] code 404" with nothing
     * appended, because the throwable is null.
     */
    public static String formatLog(String tag, String msg, Throwable throwable, Object... args) {
        String tag0 = TextUtils.isEmpty(tag) ? "" : String.format("[%s] ", tag);
        String msg0 = getFormatStr(msg, args);
        return tag0 + msg0 + getThrowStr(throwable);
    }

    public static String formatLog(String tag, String msg, Object... args) {
        return formatLog(tag, msg, null, args);
    }

    /**
     * Parses at midnight in the default time zone. Returns 0 when the string does not match, so
     * callers treat values of 0 or less as "no date".
     */
    public static long getDateTime(String date) {
        long t = 0;
        try {
            Date d = dataFormat.parse(date);
            Objects.requireNonNull(d);
            t = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return t;
    }

    public static String getFormatStr(String msg, Object... args) {
        if (msg == null) return "";
        // With no arguments the message is returned untouched, so a literal "%" in it is not read
        // as a format specifier.
        if (args == null || args.length == 0) return msg;
        return String.format(msg, args);
    }

    private static String getThrowStr(Throwable throwable) {
        // A null throwable adds nothing, so the line does not end with a stray newline.
        if (throwable == null) return "";
        else return "\n" + Log.getStackTraceString(throwable);
    }

    public static String getXLogFileNameByTime(long time) {
        // A time of 0 or less, such as the failure value from getDateTime, yields null rather than
        // a name.
        if (time > 0) {
            return dataFormatX.format(time);
        }
        return null;
    }

    public static boolean isFile(String path) {
        // Null or empty paths are rejected before touching the file system; a directory also
        // returns false.
        if (TextUtils.isEmpty(path)) return false;
        File f = new File(path);
        return f.exists() && f.isFile();
    }
}
