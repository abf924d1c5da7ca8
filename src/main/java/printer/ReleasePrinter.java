package printer;

import com.elvishew.xlog.printer.AndroidPrinter;

/**
 * Prints HLog lines to logcat; used in every build.
 */
public class ReleasePrinter extends AndroidPrinter {
}
