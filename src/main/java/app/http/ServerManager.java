/*
 * Process-wide registry that creates HttpServer instances for a root directory, gives each one a
 * numeric id, and finds or stops them by that id. The holder class creates the single instance on
 * the first call to getInstance.
 */
package app.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerManager {

    /**
     * The counter is static and incremented before use, so ids start at 1 and 0 never names a
     * server.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    private final Map<Integer, HttpServer> servers;

    private ServerManager() {
        // Stopped servers stay in the map, so getServer still returns them after stopServer.
        servers = new HashMap<>(5);
    }

    public static ServerManager getInstance() {
        return ManagerHolder.instance;
    }

    public HttpServer getServer(int serverId) {
        HttpServer server = servers.get(serverId);
        if (server == null) {
            throw new RuntimeException("can not find server with id " + serverId);
        }
        return server;
    }

    public HttpServer createServer(File rootDir) {
        HttpServer httpServer = new HttpServer();
        httpServer.setRootDir(rootDir);
        int id = idCounter.incrementAndGet();
        servers.put(id, httpServer);
        httpServer.setServerId(id);
        return httpServer;
    }

    public void stopServer(int serviceId) {
        HttpServer server = getServer(serviceId);
        server.stop();
    }

    private static final class ManagerHolder {
        private static final ServerManager instance = new ServerManager();
    }

}
