/*
 * Wires xCrash into the app through a lazily created singleton that receives Java, ANR and native
 * crash callbacks. init starts xCrash with logs under the app's files directory, opens the
 * preferences store, and hands each existing tombstone to an optional feedback callback. On each
 * crash, the package and version name of the topmost module on the shared module stack are saved,
 * so getEsPackageName and getEsVersionName can report them on a later run. App files are also
 * cleared on a crash if that was enabled beforehand.
 */
package xcrash;

import android.content.Context;
import android.content.SharedPreferences;

import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.support.core.EsProxy;
import dradelor.sdk.support.module.IEsModule;
import dradelor.sdk.support.xcrash.ESCrashModule;

import java.io.File;
import java.util.Stack;

public class XCrashHelper implements ICrashCallback {
    public static final String spKey = "sp_xCrash";
    /**
     * Assigned only in init, so clearSp, the getters and onCrash's save all need init to have run
     * first.
     */
    private SharedPreferences sp;
    private boolean mClearAppDataWhenCrash = false;
    private ClearAppFilesService mClearAppFilesService;

    private XCrashHelper() {
    }

    public static XCrashHelper getInstance() {
        return XCrashHelperHolder.instance;
    }

    /**
     * The holder class delays creating the instance until getInstance is first called, and class
     * initialisation makes that creation thread safe.
     */
    private static class XCrashHelperHolder {
        private static final XCrashHelper instance = new XCrashHelper();
    }

    public void clearSp() {
        sp.edit().clear().apply();
    }

    /**
     * Returns an empty string when no crash has recorded a module.
     */
    public String getEsPackageName() {
        return sp.getString("packageName", "");
    }

    public String getEsVersionName() {
        return sp.getString("versionName", "");
    }

    public interface FeedbackCallback {
        void feedbackCrash(File crashFile);
    }

    public void init(Context context, FeedbackCallback callback) {
        XCrash.init(context,
                new XCrash.InitParameters()
                        .setJavaCallback(this)
                        .setAnrCallback(this)
                        .setNativeCallback(this)
                        .setJavaDumpNetworkInfo(false)
                        .setLogDir(new File(context.getFilesDir(), "xCrash").toString())
                        .setJavaLogcatSystemLines(500)
                        .setNativeLogcatMainLines(2000)
        );

        sp = context.getSharedPreferences(spKey, Context.MODE_PRIVATE);

        if (callback != null) {
            File[] crashFiles = TombstoneManager.getAllTombstones();
            if (crashFiles.length > 0) {
                for (File crashFile : crashFiles) {
                    callback.feedbackCrash(crashFile);
                }
            }
        }
    }

    @Override
    public void onCrash(String logPath, String emergency) {
        if (L.DEBUG) L.logD("xcrash onCrash " + logPath);

        Stack<ESCrashModule> modules = ESCrashModule.sModules;
        if (!modules.isEmpty()) {
            // peek reads the most recently pushed module without removing it.
            IEsModule esModule = modules.peek();
            if (esModule != null) {
                String esPackageName = EsProxy.get().getEsPackageName(esModule);
                String esVersionName = EsProxy.get().getEsVersionName(esModule);
                // commit writes synchronously, so the values reach storage before the crashing
                // process exits, where apply could lose them.
                sp.edit()
                        .putString("packageName", esPackageName)
                        .putString("versionName", esVersionName)
                        .commit();
                L.logE("xcrash onCrash: " + esPackageName + " " + esVersionName);
            }
        }

        if (L.DEBUG) {
            L.logD("needCrashClear:" + mClearAppDataWhenCrash);
        }
        if (mClearAppDataWhenCrash) {
            mClearAppFilesService.onCrash(logPath);
        }
    }

    public void setClearAppDataWhenCrash(boolean need) {
        if (L.DEBUG) {
            L.logD("set clear app data when crash: " + need);
        }
        // The service is created at most once and kept when the flag is later turned off, so
        // onCrash never sees it null while the flag is set.
        if (need) {
            if (mClearAppFilesService == null) {
                mClearAppFilesService = new ClearAppFilesService();
            }
        }
        mClearAppDataWhenCrash = need;
    }
}
