package format;

import com.elvishew.xlog.flattener.ClassicFlattener;

/**
 * One line per log entry in the log files: date, time, level/tag and message.
 */
public class LogFlattener extends ClassicFlattener {
}
