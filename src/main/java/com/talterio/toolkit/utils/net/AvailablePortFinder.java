package com.talterio.toolkit.utils.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.NoSuchElementException;

public class AvailablePortFinder {

    private static final int MAX_PORT = 65535;

    /**
     * The first port from fromPort upward that a server socket can bind to.
     *
     * @throws NoSuchElementException when every port up to 65535 is taken
     */
    public static int getNextAvailable(int fromPort) {
        if (fromPort < 1 || fromPort > MAX_PORT) {
            throw new IllegalArgumentException("Invalid start port: " + fromPort);
        }
        for (int port = fromPort; port <= MAX_PORT; port++) {
            if (isAvailable(port)) {
                return port;
            }
        }
        throw new NoSuchElementException("No available port from " + fromPort);
    }

    private static boolean isAvailable(int port) {
        try (ServerSocket ignored = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
