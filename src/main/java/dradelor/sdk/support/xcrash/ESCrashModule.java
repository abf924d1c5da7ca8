package dradelor.sdk.support.xcrash;

import android.content.Context;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.module.IEsModule;

import xcrash.XCrashHelper;

import java.util.Stack;

/**
 * The crash module of the ES apps: while it serves an app it stands on sModules, and the crash
 * handler (xcrash.XCrashHelper) records the ES app of the module on top when a crash comes.
 * JS reads that record, which outlives the crashed process, and clears it.
 */
public class ESCrashModule implements IEsModule {

    public static final Stack<ESCrashModule> sModules = new Stack<>();

    @Override
    public void init(Context context) {
        sModules.push(this);
    }

    /** The ES app in front at the last crash: {packageName, versionName}, both "" when none is recorded. */
    public void getCrashInfo(EsPromise promise) {
        EsMap map = new EsMap();
        map.pushString("packageName", XCrashHelper.getInstance().getEsPackageName());
        map.pushString("versionName", XCrashHelper.getInstance().getEsVersionName());
        promise.resolve(map);
    }

    public void clearCrashInfo() {
        XCrashHelper.getInstance().clearSp();
    }

    @Override
    public void destroy() {
        sModules.remove(this);
    }
}
