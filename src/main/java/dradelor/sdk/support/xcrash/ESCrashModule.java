package dradelor.sdk.support.xcrash;

import android.content.Context;

import dradelor.sdk.support.module.IEsModule;

import java.util.Stack;

/**
 * The crash module of the ES apps: while it serves an app it stands on sModules, and the crash
 * handler (melviren.XCrashHelper) records the ES app of the module on top when a crash comes.
 */
public class ESCrashModule implements IEsModule {

    public static final Stack<ESCrashModule> sModules = new Stack<>();

    @Override
    public void init(Context context) {
        sModules.push(this);
    }

    @Override
    public void destroy() {
        sModules.remove(this);
    }
}
