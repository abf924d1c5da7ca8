package printer;

import com.elvishew.xlog.printer.ConsolePrinter;

/**
 * Prints HLog lines to standard output as well; added only when JS turns debug logging on.
 */
public class DebugPrinter extends ConsolePrinter {
}
