package com.MelvaLor.Apollo.log;

/**
 * Receives the player's log lines, one call per line.
 */
public interface ApolloLogListener {
    void onLog(String log);
}
