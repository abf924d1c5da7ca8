// Stand-in for the Hippy JS engine ("Evvivo"). No JS runs here: a caller (the start command or a
// test) plays the JS side. It hands each call (module, method, JSON arguments) to the program's
// own module registry (EsComponentManager), or to a Hippy native module of an added
// HippyAPIProvider, on the engine's own JS thread as the real engine does, and records each
// promise result and each event the native side sends to JS.
package com.tencent.mtt.hippy;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.tencent.mtt.hippy.adapter.DefaultLogAdapter;
import com.tencent.mtt.hippy.adapter.http.DefaultHttpAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.Provider;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.modules.nativemodules.console.ConsoleModule;
import com.tencent.mtt.hippy.modules.nativemodules.network.NetworkModule;

import dradelor.sdk.core.internal.EsComponentManager;
import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class HippyEngine implements HippyEngineContext {

    /** One thing the native side told JS: a promise's "resolve" or "reject", an "event", or an "error" of a call. */
    public static final class Record {
        public final String kind;
        /** "Module.method" for a promise or error, the event name for an event. */
        public final String name;
        /** The value as JSON text. */
        public final String json;

        Record(String kind, String name, String json) {
            this.kind = kind;
            this.name = name;
            this.json = json;
        }

        @Override
        public String toString() {
            return kind + " " + name + " " + json;
        }
    }

    public interface Listener {
        void onRecord(Record record);
    }

    private static final HippyEngine INSTANCE = new HippyEngine();
    private static HandlerThread jsThread;

    private final List<Record> records = new ArrayList<>();
    private final List<HippyAPIProvider> providers = new ArrayList<>();
    private final Map<String, HippyNativeModuleBase> nativeModules = new HashMap<>();
    private final List<View> views = new ArrayList<>();
    private Listener listener;
    private HippyHttpAdapter httpAdapter = new DefaultHttpAdapter();
    private DefaultLogAdapter logAdapter = new DefaultLogAdapter();

    private HippyEngine() {
        providers.add(new HippyAPIProvider() {
            @Override
            public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(
                    HippyEngineContext context) {
                Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> map = new HashMap<>();
                map.put(NetworkModule.class, () -> new NetworkModule(context));
                map.put(ConsoleModule.class, () -> new ConsoleModule(context));
                return map;
            }
        });
    }

    public static HippyEngine get() {
        return INSTANCE;
    }

    /** The HTTP client of JS fetch calls (module "network", method "fetch"). */
    public synchronized void setHttpAdapter(HippyHttpAdapter httpAdapter) {
        this.httpAdapter = httpAdapter;
    }

    public synchronized HippyHttpAdapter getHttpAdapter() {
        return httpAdapter;
    }

    /** Where the lines JS logs go (module "ConsoleModule"). */
    public synchronized void setLogAdapter(DefaultLogAdapter logAdapter) {
        this.logAdapter = logAdapter;
    }

    public synchronized DefaultLogAdapter getLogAdapter() {
        return logAdapter;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Adds the Hippy native modules of a provider, found by their @HippyNativeModule name. */
    public synchronized void addApiProvider(HippyAPIProvider provider) {
        providers.add(provider);
    }

    /**
     * A JS call of a native method: the arguments are a JSON array (null or "" for none). It runs
     * on the JS thread; this returns when the method has returned there (at most 30 s). The
     * promise's answer, or the call's error, is recorded.
     */
    public void callNative(String moduleName, String methodName, String jsonArgs) {
        Looper js = jsThread();
        if (Looper.myLooper() == js) {
            invokeNative(moduleName, methodName, jsonArgs);
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        Runnable call = () -> {
            try {
                invokeNative(moduleName, methodName, jsonArgs);
            } finally {
                done.countDown();
            }
        };
        if (!new Handler(js).post(call)) {
            // the host quit the thread's looper (a test's end): the engine starts a new one
            synchronized (HippyEngine.class) {
                jsThread = null;
            }
            new Handler(jsThread()).post(call);
        }
        try {
            if (!done.await(30, TimeUnit.SECONDS)) {
                record("error", moduleName + "." + methodName, JSONObject.quote("no return in 30 s"));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static synchronized Looper jsThread() {
        if (jsThread == null || !jsThread.isAlive()) {
            jsThread = new HandlerThread("hippy-js");
            jsThread.start();
        }
        return jsThread.getLooper();
    }

    private void invokeNative(String moduleName, String methodName, String jsonArgs) {
        String name = moduleName + "." + methodName;
        JsPromise promise = new JsPromise(name);
        try {
            JSONArray args = parseArgs(jsonArgs);
            HippyNativeModuleBase nativeModule = findNativeModule(moduleName);
            if (nativeModule != null) {
                callHippyMethod(nativeModule, methodName, args, promise);
            } else {
                EsArray esArgs = new EsArray();
                esArgs.pushJSONArray(args);
                EsComponentManager.get().invokeModule(moduleName, methodName, esArgs, promise);
            }
        } catch (RuntimeException | JSONException e) {
            record("error", name, JSONObject.quote(String.valueOf(e)));
        }
    }

    /**
     * Loads an ES app's bundle into a new root view for the app's page: the package its loader
     * gives (a folder that holds index.android.js, or the file itself), or the address of a bundle
     * server, with the launch parameters the app's JS gets (or null). No JS runs: a local bundle
     * must be there, and the load is recorded as "bundle" under the app's name, with both.
     */
    public HippyRootView loadBundle(Context context, String appName, String bundle, EsMap params)
            throws FileNotFoundException {
        if (bundle == null || bundle.isEmpty()) {
            throw new FileNotFoundException("no bundle for " + appName);
        }
        File file = new File(bundle);
        if (file.isAbsolute() && !(file.isDirectory() ? new File(file, "index.android.js") : file).isFile()) {
            throw new FileNotFoundException("no bundle for " + appName + ": " + bundle);
        }
        record("bundle", appName,
                "{\"bundle\":" + JSONObject.quote(bundle) + ",\"params\":" + toJson(params) + "}");
        return new HippyRootView(context);
    }

    /** Renders one view of an ES component with the props (a JSON object, or null); its id, or -1 when no component has the name. */
    public int createView(Context context, String componentName, String jsonProps) throws JSONException {
        EsMap props = new EsMap();
        if (jsonProps != null && !jsonProps.isEmpty()) {
            props.pushJSONObject(new JSONObject(jsonProps));
        }
        View view = EsComponentManager.get().createView(componentName, context, props);
        if (view == null) {
            return -1;
        }
        synchronized (this) {
            views.add(view);
            return views.size() - 1;
        }
    }

    public synchronized View getView(int viewId) {
        return views.get(viewId);
    }

    /** A JS call of a function on a view made by createView; the answer is recorded under "view#id.function". */
    public void callUIFunction(int viewId, String functionName, String jsonArgs) {
        String name = "view#" + viewId + "." + functionName;
        try {
            EsArray args = new EsArray();
            args.pushJSONArray(parseArgs(jsonArgs));
            EsComponentManager.get().dispatchFunction(getView(viewId), functionName, args, new JsPromise(name));
        } catch (RuntimeException | JSONException e) {
            record("error", name, JSONObject.quote(String.valueOf(e)));
        }
    }

    /** An event the native side sends to JS. */
    public void receiveNativeEvent(String eventName, Object params) {
        record("event", eventName, toJson(params));
    }

    /** Ends the engine: its views and the modules' state go. */
    public void destroy() {
        List<View> made;
        synchronized (this) {
            made = new ArrayList<>(views);
            views.clear();
            nativeModules.clear();
        }
        for (View view : made) {
            EsComponentManager.get().destroyView(view);
        }
        EsComponentManager.get().destroyModules();
    }

    public synchronized List<Record> getRecords() {
        return new ArrayList<>(records);
    }

    public synchronized void clearRecords() {
        records.clear();
    }

    private void record(String kind, String name, String json) {
        Record record = new Record(kind, name, json);
        Listener current;
        synchronized (this) {
            records.add(record);
            current = listener;
        }
        if (current != null) {
            current.onRecord(record);
        }
    }

    private static JSONArray parseArgs(String jsonArgs) throws JSONException {
        return jsonArgs == null || jsonArgs.trim().isEmpty() ? new JSONArray() : new JSONArray(jsonArgs);
    }

    private synchronized HippyNativeModuleBase findNativeModule(String moduleName) {
        HippyNativeModuleBase module = nativeModules.get(moduleName);
        if (module != null) {
            return module;
        }
        for (HippyAPIProvider provider : providers) {
            Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> map =
                    provider.getNativeModules(this);
            if (map == null) {
                continue;
            }
            for (Map.Entry<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> entry
                    : map.entrySet()) {
                HippyNativeModule annotation = entry.getKey().getAnnotation(HippyNativeModule.class);
                if (annotation != null && annotation.name().equals(moduleName)) {
                    module = entry.getValue().get();
                    module.initialize();
                    nativeModules.put(moduleName, module);
                    return module;
                }
            }
        }
        return null;
    }

    private static void callHippyMethod(Object module, String methodName, JSONArray args, Promise promise) {
        Method method = null;
        for (Method candidate : module.getClass().getMethods()) {
            HippyMethod annotation = candidate.getAnnotation(HippyMethod.class);
            if (annotation == null || !annotation.name().equals(methodName)) {
                continue;
            }
            int count = 0;
            for (Class<?> type : candidate.getParameterTypes()) {
                if (type != Promise.class) {
                    count++;
                }
            }
            if (method == null || count == args.length()) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no method " + methodName);
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int index = 0;
        for (int i = 0; i < types.length; i++) {
            values[i] = types[i] == Promise.class ? promise : toHippy(types[i], args.opt(index++));
        }
        try {
            method.invoke(module, values);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private static Object toHippy(Class<?> type, Object value) {
        if (value instanceof JSONObject) {
            HippyMap map = new HippyMap();
            JSONObject json = (JSONObject) value;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.pushObject(key, toHippy(Object.class, json.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            HippyArray array = new HippyArray();
            JSONArray json = (JSONArray) value;
            for (int i = 0; i < json.length(); i++) {
                array.pushObject(toHippy(Object.class, json.opt(i)));
            }
            return array;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        if (type == String.class && value != null && value != JSONObject.NULL) {
            return value.toString();
        }
        if (type == boolean.class) {
            return Boolean.TRUE.equals(value);
        }
        if (type.isPrimitive()) {
            return type == long.class ? (Object) 0L : type == double.class ? (Object) 0d : (Object) 0;
        }
        return value == JSONObject.NULL || !type.isInstance(value) ? null : value;
    }

    static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof EsMap || value instanceof EsArray || value instanceof HippyMap
                || value instanceof HippyArray || value instanceof JSONObject || value instanceof JSONArray
                || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return JSONObject.quote(value.toString());
    }

    /** The promise of one call: the first answer is recorded, later ones are ignored. */
    private final class JsPromise implements Promise, EsPromise {
        private final String name;
        private boolean settled;

        JsPromise(String name) {
            this.name = name;
        }

        @Override
        public void resolve(Object value) {
            settle("resolve", value);
        }

        @Override
        public void reject(Object error) {
            settle("reject", error);
        }

        private void settle(String kind, Object value) {
            synchronized (this) {
                if (settled) {
                    return;
                }
                settled = true;
            }
            record(kind, name, toJson(value));
        }
    }
}
