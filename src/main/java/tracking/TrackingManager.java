/*
 * Tracks how long each package's pages stay in front and reports open, page and close events.
 * onAppOpen creates a per-package entry with a generated session id (reporting an open event the
 * first time) and adds a page session keyed by the page host's hash code; onAppStart and onAppStop
 * start and pause its timer, and onAppClose folds its time into the package total, reports the
 * page close, and reports the app close once the package has no pages left. A background poll
 * loop, started on the first open, adds elapsed time each second for all pages of the most
 * recently opened or started package. The lifecycle methods and the loop's tick share this
 * object's monitor.
 */
package tracking;

import android.net.Uri;
import android.text.TextUtils;

import com.talterio.toolkit.utils.log.L;
import com.talterio.toolkit.utils.random.SnowFlakeShortUtil;
import com.talterio.toolkit.utils.thread.Executors;

import dradelor.sdk.core.EsData;
import dradelor.sdk.core.count.BaseEvent;
import dradelor.sdk.core.internal.EsPageHost;
import dradelor.sdk.support.args.EsMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class TrackingManager implements Runnable {

    /**
     * 计时线程的轮询间隔
     */
    private final long timeoutMs = 1000;
    /**
     * 按应用包名记录的会话
     */
    private final ConcurrentHashMap<String, AppEntry> sessions = new ConcurrentHashMap<>(5);
    /**
     * 线程运行状态
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Package whose sessions the poll loop ticks; set by onAppOpen and onAppStart, cleared when
     * the last package closes.
     */
    private final AtomicReference<String> currentSession = new AtomicReference<>();

    /**
     * The thread that currently owns the poll loop; any other poll thread leaves its loop.
     */
    private final AtomicReference<Thread> pollThread = new AtomicReference<>();

    /**
     * Produces the id stored in each new AppEntry and sent as the session parameter on events.
     */
    private final SnowFlakeShortUtil idGenerator = new SnowFlakeShortUtil(30, 10);

    /**
     * Returns null when the package has no entry or none of its sessions has that hash; the null
     * check covers an entry removed between containsKey and get.
     */
    private Session findSession(String appId, int eventHash) {
        if (sessions.containsKey(appId)) {
            AppEntry appEntry = sessions.get(appId);
            if (null != appEntry) {
                return appEntry.findSession(eventHash);
            }
        }
        return null;
    }

    /**
     * Page name for events: "unknown" without data, "_home_page" when args are missing or their
     * url is empty, otherwise the url argument itself.
     */
    private String resolveUrl(EsData esData) {
        if (null == esData) {
            return "unknown";
        }
        EsMap initOptions = esData.getArgs();
        if (initOptions == null) {
            return "_home_page";
        }
        String val = initOptions.getString("url");

        return !TextUtils.isEmpty(val) ? val : "_home_page";
    }

    private void trackOpen(AppEntry appEntry, EsData esData) {
        OpenEvent event = new OpenEvent()
                .withPackage(esData.getEsPackage())
                .withSession(appEntry.appId);
        EsMap ops = esData.getOptions();
        if (null != ops) {
            EsMap from = ops.getMap("from");
            if (null != from) {
                // Copies only those referer keys the "from" options map actually contains into the
                // event.
                for (String key : BaseEvent.refererKeys) {
                    if (from.containsKey(key)) {
                        event.put(key, from.get(key));
                    }
                }
            }
        }
        event.uploadDefault();
    }

    private void trackPageClose(String appId, AppEntry appEntry, Session session) {
        new PageCloseEvent()
                .withPackage(appId)
                .withPageName(session.url)
                .withSession(appEntry.appId)
                .withTime((int) (session.totalMs / 1000))
                .uploadDefault();
    }

    private void trackAppClose(String appId, AppEntry appEntry, EsData esData) {
        CloseEvent event = new CloseEvent()
                .withPackage(appId)
                .withSession(appEntry.appId)
                .withTime((int) (appEntry.accumulatedMs / 1000));
        EsMap ops = esData.getOptions();
        if (null != ops) {
            EsMap from = ops.getMap("from");
            if (null != from) {
                for (String key : BaseEvent.refererKeys) {
                    if (from.containsKey(key)) {
                        event.put(key, from.get(key));
                    }
                }
            }
        }
        event.uploadDefault();
    }

    /**
     * @param state   状态码
     * @param message 自定义提示文本
     */
    public void trackPageOpen(EsData esData, int state, String message) {
        // Reports a page open with the caller's status and message at once; the session id is
        // added only if the package already has an entry, and no timer changes.
        if (null == esData) {
            return;
        }
        if (esData.isTrackingDisabled()) {
            return;
        }
        String appId = esData.getEsPackage();
        String url = resolveUrl(esData);
        PageOpenEvent pageOpenEvent = new PageOpenEvent().withPackage(appId).withPageName(url).withState(state).withMessage(message);
        AppEntry appEntry = sessions.get(appId);
        if (null != appEntry) {
            pageOpenEvent.withSession(appEntry.appId);
        }
        pageOpenEvent.uploadDefault();
    }

    public synchronized void onAppClose(EsPageHost esPageHost) {
        if (null == esPageHost) {
            return;
        }
        EsData esData = esPageHost.getData();
        if (null == esData) {
            return;
        }
        if (esData.isTrackingDisabled()) {
            return;
        }
        String appId = esData.getEsPackage();
        String url = resolveUrl(esData);
        if (L.DEBUG) {
            L.logD("onAppClose:" + appId + ", url:" + url);
        }
        AppEntry appEntry = sessions.get(appId);
        if (null != appEntry) {
            // The page is found by its host's hash code, the same key onAppOpen stored.
            Session session = appEntry.findSession(esPageHost.hashCode());
            if (null != session) {
                // stop folds in time since the last tick before the session total is added to the
                // package total and reported.
                session.stop();
                appEntry.accumulatedMs += session.totalMs;
                appEntry.removeSession(session);
                trackPageClose(appId, appEntry, session);
            }
            // The app close is sent only after the package's last page closes; the entry is
            // removed first, so a later open creates a new session id and a new open event.
            if (appEntry.isEmpty()) {
                sessions.remove(appId);
                trackAppClose(appId, appEntry, esData);
            }
        }
        // With no package left the poll loop is told to stop and nothing stays current.
        if (sessions.size() == 0) {
            running.set(false);
            currentSession.set(null);
        }
    }

    /**
     * Reports a page open with state 0, adding the session id when the package has an entry and
     * the rpm value when present; an rpm starting with "http" is parsed as a URI and only its host
     * is sent.
     */
    public void trackPageView(final EsData esData) {
        if (null == esData) {
            return;
        }
        if (esData.isTrackingDisabled()) {
            return;
        }
        String appId = esData.getEsPackage();
        String url = resolveUrl(esData);
        PageOpenEvent pageOpenEvent = new PageOpenEvent()
                .withPackage(appId)
                .withPackage(appId)
                .withPageName(url)
                .withState(0);
        AppEntry appEntry = sessions.get(appId);
        if (null != appEntry) {
            pageOpenEvent.withSession(appEntry.appId);
        }
        String rpm = esData.getRpm();
        if (!TextUtils.isEmpty(rpm)) {
            pageOpenEvent.withRpm(rpm.startsWith("http") ? Uri.parse(rpm).getHost() : rpm);
        }
        pageOpenEvent.uploadDefault();
    }

    public synchronized void onAppOpen(EsPageHost esPageHost) {
        if (null == esPageHost) {
            return;
        }
        EsData esData = esPageHost.getData();
        if (null == esData) {
            return;
        }
        if (esData.isTrackingDisabled()) {
            return;
        }
        // Starts the poll loop on the executor whenever it is not running; being synchronized, two
        // opens cannot both see it stopped and start two loops.
        if (!running.get()) {
            running.set(true);
            Executors.get().execute(this);
        }
        String appId = esData.getEsPackage();
        String url = resolveUrl(esData);
        if (L.DEBUG) {
            L.logD("onAppOpen:" + appId + ", url:" + url);
        }

        // A package entry and its open event are created only for that package's first page; later
        // pages share its session id.
        if (!sessions.containsKey(appId)) {
            AppEntry entry = new AppEntry(idGenerator.nextStringId());
            sessions.put(appId, entry);
            trackOpen(entry, esData);
        }

        // A new page session starts paused; its time counts only after onAppStart finds it by the
        // same hash code.
        Session session = new Session();
        session.eventHash = esPageHost.hashCode();
        session.url = url;
        sessions.get(appId).addSession(session);
        // The newest opened page's package becomes the one the poll loop ticks.
        currentSession.set(appId);
    }

    public synchronized void onAppStart(EsPageHost esPageHost) {
        if (null == esPageHost) {
            return;
        }
        EsData esData = esPageHost.getData();
        if (null == esData) {
            return;
        }
        if (esData.isTrackingDisabled()) {
            return;
        }
        String appId = esData.getEsPackage();
        String url = resolveUrl(esData);
        if (L.DEBUG) {
            L.logD("onAppStart:" + appId + ", url:" + url);
        }
        // Starting a page that was never opened or is already closed does nothing.
        Session session = findSession(appId, esPageHost.hashCode());
        if (session != null) {
            // start sets startMs to now without accumulating, so time between stop and start is
            // not counted.
            session.start();
            currentSession.set(appId);
        }
    }

    public synchronized void onAppStop(EsPageHost esPageHost) {
        if (null == esPageHost) {
            return;
        }
        EsData esData = esPageHost.getData();
        if (null == esData) {
            return;
        }
        if (esData.isTrackingDisabled()) {
            return;
        }
        String appId = esData.getEsPackage();
        String url = resolveUrl(esData);
        if (L.DEBUG) {
            L.logD("onAppStop:" + appId + ", url:" + url);
        }
        // Pauses the page timer after folding in time since the last tick; the package stays
        // current, but a stopped session adds nothing on later ticks.
        Session session = findSession(appId, esPageHost.hashCode());
        if (session != null) {
            session.stop();
        }
    }

    @Override
    public void run() {
        Thread self = Thread.currentThread();
        // An older loop still sleeping sees the new owner only after it wakes and ticks once more;
        // that extra tick counts no time twice, because accumulate moves startMs forward.
        pollThread.set(self);
        while (running.get() && pollThread.get() == self) {
            try {
                // The interrupt is swallowed; the loop ends when running is false or another
                // poll thread has taken over.
                Thread.sleep(timeoutMs);
            } catch (Throwable ignore) {
            }
            // Skips the tick while no package is current or the current one has already been
            // removed.
            if (TextUtils.isEmpty(currentSession.get()) || !sessions.containsKey(currentSession.get())) {
                continue;
            }
            AppEntry appEntry = sessions.get(currentSession.get());
            if (null != appEntry) {
                // Ticks under the manager's monitor so iterating a package's sessions cannot
                // interleave with lifecycle methods adding or removing them.
                synchronized (this) {
                    appEntry.tick();
                }
            }
        }
    }

    /**
     * Per-page timer: running and startMs mark the open interval, totalMs holds time already
     * folded in, and eventHash with url identify the page.
     */
    private static final class Session {
        // -- 状态数据
        private boolean running;
        private long startMs;

        // -- 持久数据
        private int eventHash;
        private String url;
        private long totalMs;

        public void start() {
            startMs = System.currentTimeMillis();
            running = true;
        }

        public void stop() {
            accumulate();
            running = false;
        }

        /**
         * Adds time since startMs and moves startMs to now, so repeated calls count each
         * millisecond once: started at 10000, ticked at 11000 and 12000, totalMs becomes 2000.
         */
        public void accumulate() {
            if (running) {
                totalMs += System.currentTimeMillis() - startMs;
                startMs = System.currentTimeMillis();
            }
        }
    }

    /**
     * Per-package record holding the generated session id (in appId), its open page sessions, and
     * the time gathered from pages already closed.
     */
    private static final class AppEntry {
        private final String appId;
        private final List<Session> sessions = new ArrayList<>();
        private long accumulatedMs;

        public AppEntry(String appId) {
            this.appId = appId;
        }

        /**
         * Linear search returning the first session with that hash, so two hosts sharing a hash
         * code map to one session.
         */
        public Session findSession(int eventHash) {
            for (Session session : sessions) {
                if (session.eventHash == eventHash) {
                    return session;
                }
            }
            return null;
        }

        public void addSession(Session session) {
            sessions.add(session);
        }

        public boolean isEmpty() {
            return sessions.size() == 0;
        }

        public void tick() {
            for (Session session : sessions) {
                session.accumulate();
            }
        }

        public void removeSession(Session session) {
            sessions.remove(session);
        }
    }

}
