package naming;

import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;

/**
 * One log file a day, named by its date (yyyy-MM-dd).
 */
public class LogFileNameGenerator extends DateFileNameGenerator {
}
