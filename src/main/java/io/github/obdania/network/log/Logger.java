/*
 * Declares tag-based logging at four levels that accepts any object as the message, plus a prefix
 * and a debug switch.
 */
package io.github.obdania.network.log;

public interface Logger {

    void d(String tag, Object message);

    void e(String tag, Object message);

    String getPrefix();

    void i(String tag, Object message);

    boolean isDebug();

    void w(String tag, Object message);

}
