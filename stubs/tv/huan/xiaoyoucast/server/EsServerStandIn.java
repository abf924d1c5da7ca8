/*
 * Stand-in for the remote servers the app calls: the ES API server (backup host config, agreement
 * config, package, plugin, native-library and runtime-lib info, appinfo/tvinfo/tvinit, feedback),
 * its CDN config files, the track server, the app-update server, the log server (HLog's config,
 * upload addresses, uploads and salvage tasks, under any base path), and the player SDK's licence
 * server, which always refuses. It listens on loopback
 * (127.0.0.1, a free port) and answers from the data folder it is given (system property
 * es.server.data, default stubs/server-data), computing what it sends: versions from file names,
 * md5 of the bytes it serves, download URLs that point back at itself, and "${server}" in its JSON
 * files replaced by its own address. It keeps each request it receives (path and decoded body), so
 * that a run or a test can read them back.
 *
 * Data folder:
 *   config/<name>.json           domain groups {"api":[{"host":..}],"track":..,"cdn":..,"dns":..};
 *                                the backup host answers <package>.json, else default.json; the
 *                                CDN serves /cdn/<name>.json
 *   privacy/<package>.json       agreement (PrivacyEntity) of getRuntimeConfig, else default.json
 *   es/<package>-<version>       ES app packages (.rpk); a folder is served zipped
 *   plugin/<package>-<versionCode>.apk, runtime/<package>-<version>.<ext>,
 *   so/<tag>_<abi>_<versionCode>.zip, update/<package>-<versionCode>.apk
 *   log/config.json              the log server's global config (else {}); log/task.json the
 *                                salvage task {"id","upload","taskStatus","dates"} it hands out until
 *                                a report of status 1 or 5 ends it (status 4 asks again for failDates)
 * Parameters read: es_package, es_package_ver (appinfo, tvinfo, cardInfo); packageName (backup
 * host, getRuntimeConfig, getPlugin, getRunLib); packageName, osCpuAbi (getSo); developer.packagename
 * and param.versionCode (update server).
 * Log files are PUT to /bucket/<fileName> (the address getPreSignUrl gives) and kept in memory
 * (getUploads()); uploadBucket takes the record of an uploaded file only.
 * Licence server (/api/v1/sdk/auth, form sdkAuthParams "version`package`..."): answers
 * "code=0`data=no licence for <package>", a refusal (code 1 alone would grant).
 * DNS over HTTPS (/dns-query, RFC 8484) answers the names of the config's "dns" group, else NXDOMAIN.
 * Bodies: "isEncode: true" requests and answers are {"body": base64(json)}; /v1/client/tvinfo and
 * tvinit bodies go through codec.StringCodec, the app's codec for @ConverterType(1).
 */
package tv.huan.xiaoyoucast.server;

import codec.StringCodec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EsServerStandIn {

    /** One request as received: method, path with query, and its body decoded to text. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final String API = "/extscreenapi/api";
    private static final String LOG_API = "/api/quick/logan/";
    private static final String LICENCE = "/api/v1/sdk/auth";
    /** Fixed entry time, so that a zipped folder gives the same bytes, and md5, each time. */
    private static final long ZIP_TIME = 1577836800000L;

    private static EsServerStandIn shared;

    private final File dataDir;
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> taskReports = new ConcurrentHashMap<>();
    private HttpServer server;

    public EsServerStandIn(File dataDir) {
        this.dataDir = dataDir;
    }

    /** The one server of this JVM (class loader), started on first use, on the default data folder. */
    public static synchronized EsServerStandIn shared() throws IOException {
        if (shared == null) {
            shared = new EsServerStandIn(new File(System.getProperty("es.server.data", "stubs/server-data")));
            shared.start();
        }
        return shared;
    }

    public synchronized EsServerStandIn start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "es-server-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base address, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    /** The domain config this server hands out (config/default.json), its groups pointing at itself. */
    public String getConfig() throws IOException {
        return readJson("config", "default").toString();
    }

    public List<Received> getReceived() {
        return new ArrayList<>(received);
    }

    /** The requests whose path contains the given part, e.g. "/event/track". */
    public List<Received> getReceived(String pathPart) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.contains(pathPart)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The decoded bodies of the events posted to the track endpoints. */
    public List<String> getEvents() {
        List<String> events = new ArrayList<>();
        for (Received r : getReceived("/event/track")) {
            events.add(r.body);
        }
        return events;
    }

    /** Forgets the requests received and the log files uploaded. */
    public void clear() {
        received.clear();
        uploads.clear();
    }

    /** The log files PUT to the bucket, by the file name the upload address gave. */
    public Map<String, byte[]> getUploads() {
        return new LinkedHashMap<>(uploads);
    }

    /** One "[server] METHOD path body" line per request received, in order. */
    public String dump() {
        StringBuilder out = new StringBuilder();
        for (Received r : received) {
            out.append("[server] ").append(r).append('\n');
        }
        return out.toString();
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] raw = readAll(exchange.getRequestBody());
            if (method.equals("PUT") && path.startsWith("/bucket/")) {
                uploads.put(path.substring("/bucket/".length()), raw);
                received.add(new Received(method, path, raw.length + " bytes"));
                send(exchange, 200, "text/plain", new byte[0]);
                return;
            }
            if (path.equals("/checkip")) {
                // The caller's public address as an address service tells it: here, loopback's.
                String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
                received.add(new Received(method, path, ""));
                send(exchange, 200, "text/plain", (ip + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/dns-query")) {
                byte[] message = method.equals("GET") ? Base64.getUrlDecoder().decode(parseForm(query).get("dns")) : raw;
                byte[] answer = dnsAnswer(message);
                received.add(new Received(method, path, dnsQuestion(message)));
                send(exchange, 200, "application/dns-message", answer);
                return;
            }
            boolean encoded = "true".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("isEncode"));
            boolean codec = path.startsWith("/v1/client/tv");
            String body = decodeBody(raw, encoded, codec);
            String range = exchange.getRequestHeaders().getFirst("Range");
            received.add(new Received(method, path + (query == null ? "" : "?" + query),
                    range == null ? body : "Range: " + range));

            Map<String, String> params = parseForm(query);
            if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                params.putAll(parseForm(body));
            }

            if (method.equals("GET") && path.startsWith("/files/")) {
                sendFile(exchange, path.substring("/files/".length()));
                return;
            }
            if (path.equals(LICENCE)) {
                String[] items = params.getOrDefault("sdkAuthParams", "").split("`");
                String why = items.length > 1 ? "no licence for " + items[1] : "no sdkAuthParams";
                send(exchange, 200, "text/plain", ("code=0`data=" + why).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer = answer(path, params);
            if (answer == null) {
                send(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            } else if (codec) {
                send(exchange, 200, null, StringCodec.encode(answer.toString()));
            } else if (encoded) {
                JsonObject wrapper = new JsonObject();
                wrapper.addProperty("body", Base64.getEncoder().encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8)));
                send(exchange, 200, "application/json; charset=utf-8", wrapper.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The answer to one path, or null when the server has no such endpoint or file. */
    private JsonObject answer(String path, Map<String, String> p) throws IOException {
        if (path.equals(API + "/extend_screen/v2/backup/host")) {
            JsonObject config = readJson("config", p.get("packageName"));
            return config != null ? config : readJson("config", "default");
        }
        if (path.startsWith("/cdn/") && path.endsWith(".json")) {
            return readJson("config", path.substring("/cdn/".length(), path.length() - ".json".length()));
        }
        if (path.contains(LOG_API)) {
            return logAnswer(path.substring(path.indexOf(LOG_API) + LOG_API.length()), p);
        }
        switch (path) {
            case API + "/v3/zero/user/agreement/getRuntimeConfig": {
                JsonObject privacy = readJson("privacy", p.get("packageName"));
                return newBase(privacy != null ? privacy : readJson("privacy", "default"), "agreement " + p.get("packageName"));
            }
            case "/v1/client/appinfo":
            case "/v1/client/tvinfo":
            case API + "/extend_screen/v2/card/cardInfo":
                return packageInfo(p.get("es_package"), p.get("es_package_ver"));
            case "/v1/client/tvinit": {
                JsonObject data = new JsonObject();
                data.addProperty("server", getUrl());
                data.addProperty("time", System.currentTimeMillis());
                return base(data, null);
            }
            case API + "/extend_screen/v2/plugin/getPlugin":
                return newBase(pluginInfo(find("plugin", p.get("packageName"), null)), "plugin " + p.get("packageName"));
            case API + "/extend_screen/v2/plugin/package/getPluginList": {
                JsonArray list = new JsonArray();
                for (String pkg : packagesHeld("plugin")) {
                    list.add(pluginInfo(find("plugin", pkg, null)));
                }
                JsonObject answer = newBase(null, null);
                answer.add("result", list);
                return answer;
            }
            case API + "/extend_screen/v2/runLib/getRunLib":
                return newBase(runtimeInfo(find("runtime", p.get("packageName"), null)), "runtime " + p.get("packageName"));
            case API + "/extend_screen/v2/so/getSo":
                return newBase(soInfo(p.get("packageName"), p.get("osCpuAbi")), "so " + p.get("packageName") + " " + p.get("osCpuAbi"));
            case API + "/v1/zero/user/feedback/save": {
                JsonObject data = new JsonObject();
                data.addProperty("feedbackId", String.valueOf(getReceived("/feedback/save").size()));
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 200);
                answer.addProperty("message", "success");
                answer.add("data", data);
                return answer;
            }
            case "/rp/api/v2/zero/event/track":
            case "/runtimeapi/api/v2/zero/event/track":
                return base(null, null);
            case "/api/v1/apks/updateinfo":
                return updateInfo(p);
            default:
                return null;
        }
    }

    // ---- answers ----

    /** BaseEntity: {code, msg, data}; code 404 when data is null and a reason is given. */
    private static JsonObject base(JsonElement data, String missing) {
        JsonObject answer = new JsonObject();
        boolean found = data != null || missing == null;
        answer.addProperty("code", found ? 200 : 404);
        answer.addProperty("msg", found ? "success" : "no " + missing);
        answer.add("data", data == null ? JsonNull.INSTANCE : data);
        return answer;
    }

    /** NewBaseEntity: {success, message, code, result}. */
    private static JsonObject newBase(JsonElement result, String missing) {
        JsonObject answer = new JsonObject();
        boolean found = result != null || missing == null;
        answer.addProperty("success", found);
        answer.addProperty("message", found ? "success" : "no " + missing);
        answer.addProperty("code", found ? 200 : 404);
        answer.add("result", result == null ? JsonNull.INSTANCE : result);
        return answer;
    }

    /**
     * The log server's answers, {code, message, result}; null (404) for an unknown endpoint and for
     * the record of a file that was not uploaded.
     */
    private JsonObject logAnswer(String name, Map<String, String> p) throws IOException {
        JsonElement result = new JsonPrimitive(true);
        switch (name) {
            case "getGlobalConfig": {
                JsonObject config = readJson("log", "config");
                result = config != null ? config : new JsonObject();
                break;
            }
            case "getPreSignUrl": {
                String fileName = "log-" + p.get("timeStamp") + "-" + getReceived(LOG_API + name).size();
                JsonObject upload = new JsonObject();
                upload.addProperty("url", getUrl() + "/bucket/" + fileName);
                upload.addProperty("fileName", fileName);
                result = upload;
                break;
            }
            case "uploadBucket":
                if (!uploads.containsKey(String.valueOf(p.get("logFileName")))) {
                    return null;
                }
                break;
            case "getDeviceConfig": {
                JsonObject task = readJson("log", "task");
                Map<String, String> report = task == null ? null : taskReports.get(task.get("id").getAsString());
                if (task == null || report != null && !"4".equals(report.get("status"))) {
                    task = new JsonObject();
                    task.addProperty("upload", false);
                } else if (report != null) {
                    task.addProperty("taskStatus", 4);
                    JsonArray failDates = new JsonArray();
                    for (String date : report.get("failDates").split(",")) {
                        failDates.add(date);
                    }
                    task.add("failDates", failDates);
                }
                result = task;
                break;
            }
            case "reportTaskResult":
                taskReports.put(p.get("id"), p);
                break;
            default:
                return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "success");
        answer.add("result", result);
        return answer;
    }

    /** InfoEntity of an ES app: the asked version if held, else the newest. */
    private JsonObject packageInfo(String pkg, String version) throws IOException {
        File file = find("es", pkg, version);
        if (file == null) {
            return base(null, "package " + pkg + (isEmpty(version) ? "" : " " + version));
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", pkg);
        info.addProperty("es_package", pkg);
        info.addProperty("tvpackage", fileUrl("es", file));
        info.addProperty("tvpackagever", versionOf(file));
        info.addProperty("tvpackagemd5", md5(bytesOf(file)));
        info.addProperty("es_enc", false);
        return base(info, null);
    }

    private JsonObject pluginInfo(File file) throws IOException {
        if (file == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("packageName", packageOf(file));
        info.addProperty("pluginName", packageOf(file));
        info.addProperty("versionName", versionOf(file));
        info.addProperty("versionCode", Integer.parseInt(versionOf(file)));
        info.addProperty("md5", md5(bytesOf(file)));
        info.addProperty("filePath", fileUrl("plugin", file));
        return info;
    }

    private JsonObject runtimeInfo(File file) throws IOException {
        if (file == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("packageName", packageOf(file));
        info.addProperty("versionCode", Float.parseFloat(versionOf(file)));
        info.addProperty("md5", md5(bytesOf(file)));
        info.addProperty("filePath", fileUrl("runtime", file));
        return info;
    }

    /** so/<tag>_<abi>_<versionCode>.zip: the newest one held for the tag and ABI. */
    private JsonObject soInfo(String tag, String abi) throws IOException {
        File best = null;
        File[] files = new File(dataDir, "so").listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = stripExtension(f.getName());
            int v = name.lastIndexOf('_');
            int a = v > 0 ? name.lastIndexOf('_', v - 1) : -1;
            if (a > 0 && name.substring(0, a).equals(tag) && name.substring(a + 1, v).equals(abi)
                    && (best == null || compareVersions(name.substring(v + 1), soVersion(best)) > 0)) {
                best = f;
            }
        }
        if (best == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("packageName", tag);
        info.addProperty("versionCode", Integer.parseInt(soVersion(best)));
        info.addProperty("filePath", fileUrl("so", best));
        info.addProperty("md5", md5(bytesOf(best)));
        info.addProperty("osCpuAbi", abi);
        return info;
    }

    /**
     * The update server's answer: an update when update/ holds a newer APK of the asking package
     * (developer.packagename) than its param.versionCode, else needUpdate 0.
     */
    private JsonObject updateInfo(Map<String, String> p) throws IOException {
        JsonObject developer = JsonParser.parseString(p.getOrDefault("developer", "{}")).getAsJsonObject();
        JsonObject param = JsonParser.parseString(p.getOrDefault("param", "{}")).getAsJsonObject();
        String pkg = developer.has("packagename") ? developer.get("packagename").getAsString() : null;
        long current = param.has("versionCode") ? param.get("versionCode").getAsLong() : 0;
        File apk = find("update", pkg, null);
        JsonObject data = new JsonObject();
        if (apk != null && Long.parseLong(versionOf(apk)) > current) {
            data.addProperty("needUpdate", 1);
            data.addProperty("versionCode", Long.parseLong(versionOf(apk)));
            data.addProperty("versionName", versionOf(apk));
            data.addProperty("downloadUrl", fileUrl("update", apk));
            data.addProperty("ottApkUrl", fileUrl("update", apk));
            data.addProperty("updateType", 1);
        } else {
            data.addProperty("needUpdate", 0);
            data.addProperty("versionCode", current);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        return answer;
    }

    // ---- DNS over HTTPS (RFC 8484) ----

    /** "<type> <name>" of a DNS query, e.g. "A api.example.com". */
    private static String dnsQuestion(byte[] q) {
        StringBuilder name = new StringBuilder();
        int i = 12;
        while (q[i] != 0) {
            int length = q[i] & 0xff;
            name.append(name.length() == 0 ? "" : ".").append(new String(q, i + 1, length, StandardCharsets.US_ASCII));
            i += length + 1;
        }
        int type = ((q[i + 1] & 0xff) << 8) | (q[i + 2] & 0xff);
        return (type == 1 ? "A" : type == 28 ? "AAAA" : String.valueOf(type)) + " " + name;
    }

    /**
     * The answer to a DNS query from the "dns" group of config/default.json ({"host", "ips"}):
     * the group's addresses of the asked type for a name it lists, else NXDOMAIN.
     */
    private byte[] dnsAnswer(byte[] q) throws IOException {
        String[] question = dnsQuestion(q).split(" ");
        int questionEnd = 12 + question[1].length() + 2 + 4;
        int type = ((q[questionEnd - 4] & 0xff) << 8) | (q[questionEnd - 3] & 0xff);
        boolean known = false;
        List<byte[]> addresses = new ArrayList<>();
        JsonObject config = readJson("config", "default");
        JsonArray domains = config != null && config.has("dns") ? config.getAsJsonArray("dns") : new JsonArray();
        for (JsonElement domain : domains) {
            String host = domain.getAsJsonObject().get("host").getAsString();
            if (!host.replaceFirst("^[a-z]+://", "").replaceFirst("[:/].*$", "").equalsIgnoreCase(question[1])) {
                continue;
            }
            known = true;
            JsonArray ips = domain.getAsJsonObject().has("ips") ? domain.getAsJsonObject().getAsJsonArray("ips") : new JsonArray();
            for (JsonElement ip : ips) {
                byte[] address = InetAddress.getByName(ip.getAsString()).getAddress();
                if (address.length == (type == 28 ? 16 : 4)) {
                    addresses.add(address);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(q, 0, 2);
        out.writeShort(0x8180 | (known ? 0 : 3));
        out.writeShort(1);
        out.writeShort(addresses.size());
        out.writeInt(0);
        out.write(q, 12, questionEnd - 12);
        for (byte[] address : addresses) {
            out.writeShort(0xc00c);
            out.writeShort(type);
            out.writeShort(1);
            out.writeInt(60);
            out.writeShort(address.length);
            out.write(address);
        }
        return bytes.toByteArray();
    }

    // ---- data folder ----

    /**
     * <kind>/<pkg>-<version>[.ext]: the given version, or the newest held when version is empty;
     * null when none is held.
     */
    private File find(String kind, String pkg, String version) {
        File best = null;
        File[] files = new File(dataDir, kind).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (!packageOf(f).equals(pkg)) {
                continue;
            }
            if (!isEmpty(version) ? versionOf(f).equals(version)
                    : best == null || compareVersions(versionOf(f), versionOf(best)) > 0) {
                best = f;
            }
        }
        return best;
    }

    private List<String> packagesHeld(String kind) {
        List<String> packages = new ArrayList<>();
        File[] files = new File(dataDir, kind).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (!packages.contains(packageOf(f))) {
                packages.add(packageOf(f));
            }
        }
        return packages;
    }

    private static String packageOf(File f) {
        String name = stripExtension(f);
        int dash = name.lastIndexOf('-');
        return dash > 0 ? name.substring(0, dash) : name;
    }

    private static String versionOf(File f) {
        String name = stripExtension(f);
        int dash = name.lastIndexOf('-');
        return dash > 0 ? name.substring(dash + 1) : "0";
    }

    private static String soVersion(File f) {
        String name = stripExtension(f.getName());
        return name.substring(name.lastIndexOf('_') + 1);
    }

    /** A folder's name has no extension; a file's is cut at its last dot after the version dash. */
    private static String stripExtension(File f) {
        return f.isDirectory() ? f.getName() : stripExtension(f.getName());
    }

    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > name.lastIndexOf('-') && dot > name.lastIndexOf('_') ? name.substring(0, dot) : name;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? parseLong(x[i]) : 0;
            long v = i < y.length ? parseLong(y[i]) : 0;
            if (u != v) {
                return Long.compare(u, v);
            }
        }
        return 0;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** <kind>/<name>.json with "${server}" replaced by this server's address; null when absent. */
    private JsonObject readJson(String kind, String name) throws IOException {
        File file = new File(new File(dataDir, kind), name + ".json");
        if (isEmpty(name) || !file.isFile() || !file.getParentFile().equals(new File(dataDir, kind))) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${server}", getUrl())).getAsJsonObject();
    }

    /** The address of a held file; a folder is served as <name>.<ext of its kind>. */
    private String fileUrl(String kind, File f) {
        String name = f.isDirectory() ? f.getName() + (kind.equals("es") ? ".rpk" : ".zip") : f.getName();
        return getUrl() + "/files/" + kind + "/" + name;
    }

    private void sendFile(HttpExchange exchange, String relative) throws IOException {
        String[] parts = relative.split("/");
        File file = null;
        if (parts.length == 2 && !parts[0].startsWith(".") && !parts[1].startsWith(".")) {
            File dir = new File(dataDir, parts[0]);
            file = new File(dir, parts[1]);
            if (!file.isFile()) {
                file = new File(dir, stripExtension(parts[1]));
            }
        }
        if (file == null || !file.exists()) {
            send(exchange, 404, "text/plain", ("no file " + relative).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = bytesOf(file);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(exchange, 200, "application/octet-stream", bytes);
            return;
        }
        // one range, as a file server answers it: "a-b", "a-" (to the end) or "-n" (the last n bytes)
        String[] ends = range.substring("bytes=".length()).trim().split("-", 2);
        int total = bytes.length;
        long start = ends[0].isEmpty() ? Math.max(0, total - Long.parseLong(ends[1])) : Long.parseLong(ends[0]);
        long end = ends[0].isEmpty() || ends[1].isEmpty() ? total - 1 : Math.min(Long.parseLong(ends[1]), total - 1);
        if (start >= total || start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(bytes, (int) start, (int) end + 1));
    }

    /** A file's bytes, or a folder zipped with sorted entries and a fixed time. */
    private static byte[] bytesOf(File f) throws IOException {
        if (f.isFile()) {
            return Files.readAllBytes(f.toPath());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            addToZip(zip, f, "");
        }
        return out.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + f.getName());
                entry.setTime(ZIP_TIME);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    // ---- encodings ----

    private static String decodeBody(byte[] raw, boolean encoded, boolean codec) {
        String text = codec ? StringCodec.decode(raw) : new String(raw, StandardCharsets.UTF_8);
        if (text == null) {
            return "";
        }
        if (encoded && text.startsWith("{")) {
            JsonObject wrapper = JsonParser.parseString(text).getAsJsonObject();
            if (wrapper.has("body")) {
                return new String(Base64.getDecoder().decode(wrapper.get("body").getAsString()), StandardCharsets.UTF_8);
            }
        }
        return text;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (isEmpty(form)) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
