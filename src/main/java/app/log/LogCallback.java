/*
 * Receives forwarded log lines as a source and a message.
 */
package app.log;

public interface LogCallback {

    void log(String source, String message);

}
