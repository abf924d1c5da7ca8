/*
 * Serves files from a root directory over HTTP, using asynchronous GET routes. start must run
 * first: it creates the server objects, binds to a port from AvailablePortFinder starting at 8000,
 * and maps "/" to rootDir's index.html. addRoute and registerResourceRoute register on the server
 * that start created. A resource route maps the request path to a file under rootDir, refuses
 * paths that resolve outside it, and streams the file with a content type chosen from its suffix.
 * stop shuts down and clears both server objects, so a later start builds new ones.
 */
package app.http;

import android.text.TextUtils;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.body.Part;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.talterio.toolkit.utils.NetworkUtils;
import com.talterio.toolkit.utils.log.L;
import com.talterio.toolkit.utils.net.AvailablePortFinder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class HttpServer {

    /**
     * ServerManager assigns this id when it creates the server.
     */
    private int serverId;
    private int port;
    // 服务根路径
    private File rootDir;
    private AsyncServer asyncServer;
    private AsyncHttpServer httpServer;

    /**
     * Recycles the buffer list after its bytes are read, so the library can reuse the buffers.
     */
    private static void onDataAvailable(DataEmitter emitter, ByteBufferList byteBufferList) {
        String s = new String(byteBufferList.getAllByteArray());
        if (L.DEBUG) {
            L.logD("onDataAvailable emitter");
        }
        byteBufferList.recycle();
    }

    /**
     * Sends each multipart part to handleMultipartPart; the end of the body goes to onCompleted,
     * which only logs.
     */
    public static void handleMultipartBody(MultipartFormDataBody body) {
        body.setMultipartCallback(part -> handleMultipartPart(body, part));
        body.setEndCallback(ex -> onCompleted(ex));
        if (L.DEBUG) {
            L.logD("dealBodyWithMultipart body");
        }
    }

    private static void handleMultipartPart(MultipartFormDataBody body, Part part) {
        // File parts (isFile) are skipped and get no data callback.
        if (part.isFile()) {
            return;
        }
        // The body holds a single data callback, so each non-file part registers it again.
        body.setDataCallback((emitter, byteBufferList) -> onDataAvailable(emitter, byteBufferList));
        if (L.DEBUG) {
            L.logD("dealBodyWithMultipart body");
        }
    }

    // 你可以在这里做一些检查，防止网页被恶意读取文件
    private void sendIndexHtml(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        // Reads index.html completely into memory and sends it as a UTF-8 string. A missing file
        // or any read error produces a 500 whose body is the exception message.
        try(BufferedInputStream is = new BufferedInputStream(new FileInputStream(new File(rootDir, "index.html")))) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The file is read in 10240-byte chunks; read returns -1 at end of file, which ends
            // the loop.
            byte[] buffer = new byte[10240];
            int readLength;
            while ((readLength = is.read(buffer)) > 0) {
                outputStream.write(buffer, 0, readLength);
            }
            response.send(new String(outputStream.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            response.code(500).send(e.getMessage());
            L.logW("response index", e);
        }
    }

    private static void onCompleted(Exception ex) {
        if (L.DEBUG) {
            L.logD("onCompleted");
        }
    }

    /**
     * Suffixes are checked in order and matched case-sensitively, so "A.PNG" finds nothing. An
     * unknown suffix gives an empty string, and sendResource then sets no content type.
     */
    private String getMimeType(String name) {
        if (name.endsWith(".css")) {
            return "text/css;charset=utf-8";
        } else if (name.endsWith(".js")) {
            return "application/javascript";
        } else if (name.endsWith(".swf")) {
            return "application/x-shockwave-flash";
        } else if (name.endsWith(".png")) {
            return "application/x-png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "application/jpeg";
        } else if (name.endsWith(".woff")) {
            return "application/x-font-woff";
        } else if (name.endsWith(".ttf")) {
            return "application/x-font-truetype";
        } else if (name.endsWith(".svg")) {
            return "image/svg+xml";
        } else if (name.endsWith(".eot")) {
            return "image/vnd.ms-fontobject";
        } else if (name.endsWith(".mp3")) {
            return "audio/mp3";
        } else if (name.endsWith(".mp4")) {
            return "video/mpeg4";
        }
        return "";
    }

    private void sendResource(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        try {
            // Only %20 is decoded to a space. For example, "/css/my%20style.css?v=2" ends up as
            // "css/my style.css" once the leading slash and the query are removed.
            String p = request.getPath().replace("%20", " ");
            if (p.startsWith("/")) {
                p = p.substring(1);
            }
            // The test is > 0, not >= 0, so a "?" at index 0 is not treated as the start of a
            // query.
            if (p.indexOf("?") > 0) {
                p = p.substring(0, p.indexOf("?"));
            }
            if (!TextUtils.isEmpty(getMimeType(p))) {
                response.setContentType(getMimeType(p));
            }
            // new File with a null parent treats p as a relative path, and the containment check
            // below needs rootDir to be non-null.
            File file = new File(rootDir, p);
            // 拒绝读取服务根路径之外的文件
            if (rootDir != null && !file.getCanonicalPath().startsWith(rootDir.getCanonicalPath() + File.separator)) {
                // The appended separator stops a sibling such as "/a/website/x" from matching the
                // root "/a/web". Throwing FileNotFoundException sends the refusal to the 404
                // branch.
                throw new FileNotFoundException(p);
            }
            BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
            response.sendStream(is, is.available());
        } catch (IOException e) {
            // Every IOException, including a missing file and the outside-root refusal, becomes a
            // 404 whose body is the exception message.
            response.code(404).send(e.getMessage());
            L.logW("response resource", e);
        }
    }

    /**
     * A non-null server error is rethrown wrapped in a RuntimeException; a null error is ignored.
     */
    private static void rethrowError(Exception ex) {
        if (ex != null) throw new RuntimeException(ex);
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setRootDir(File rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * path is the route pattern, but the file that is served comes from each request's own path.
     */
    public void registerResourceRoute(String path) {
        addRoute(path, (request, response) -> sendResource(request, response));
    }

    /**
     * Requires start to have run, because before start and after stop httpServer is null.
     */
    public void addRoute(String path, HttpServerRequestCallback callback) {
        httpServer.get(path, callback);
    }

    public String getIpAddress() {
        return NetworkUtils.getIPAddress(true);
    }

    public int getPort() {
        return port;
    }

    public void start() {
        // Fresh objects are built on every start, so the instance can be started again after stop.
        httpServer = new AsyncHttpServer();
        asyncServer = new AsyncServer("EsHttpService");
        httpServer.setErrorCallback(ex -> rethrowError(ex));
        port = AvailablePortFinder.getNextAvailable(8000);
        // A null result from listen means the server did not start, and the exception goes to
        // whoever called start.
        if (httpServer.listen(asyncServer, port) == null) {
            throw new RuntimeException("start http server fail");
        }
        if (L.DEBUG) {
            L.logD("start es http server on " + port);
        }
        // The root route is added only after listening succeeds; routes added later join it on the
        // same server.
        addRoute("/", (request, response) -> sendIndexHtml(request, response));
    }

    public void stop() {
        // Each object is stopped only when it is non-null and is then cleared, so calling stop
        // before start or twice does not throw.
        if (asyncServer != null) {
            asyncServer.stop();
            asyncServer = null;
        }
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }
    }
    
}
