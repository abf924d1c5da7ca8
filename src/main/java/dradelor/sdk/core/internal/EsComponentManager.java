package dradelor.sdk.core.internal;

import android.content.Context;
import android.view.View;

import com.talterio.toolkit.utils.Utils;
import com.talterio.toolkit.utils.log.L;

import dradelor.sdk.support.EsPromise;
import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.component.IEsComponent;
import dradelor.sdk.support.module.IEsModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of the native modules and view components that JS apps can use, and the dispatch
 * of JS calls to them. JS names a module or component by its simple class name (its full class
 * name works too). A module is created on its first call, once, and initialised with the
 * application context; a call runs its public method of the given name with the JS arguments
 * converted to the parameter types, and an EsPromise parameter takes the call's promise.
 */
public class EsComponentManager {

    private static final EsComponentManager INSTANCE = new EsComponentManager();

    private final Map<String, Class<? extends IEsModule>> moduleClasses = new LinkedHashMap<>();
    private final Map<Class<?>, IEsModule> modules = new LinkedHashMap<>();
    private final Map<String, Class<? extends IEsComponent>> componentClasses = new LinkedHashMap<>();
    private final Map<Class<?>, IEsComponent> components = new HashMap<>();
    private final Map<View, IEsComponent> views = new IdentityHashMap<>();

    public static EsComponentManager get() {
        return INSTANCE;
    }

    /**
     * Registers modules by class name. A name that names no module class is logged and skipped.
     */
    public void registerModules(String... classNames) {
        for (String className : classNames) {
            try {
                registerModules(Class.forName(className).asSubclass(IEsModule.class));
            } catch (ClassNotFoundException | ClassCastException e) {
                L.logEF("register module failed: " + className, e);
            }
        }
    }

    @SafeVarargs
    public final void registerModules(Class<? extends IEsModule>... classes) {
        synchronized (this) {
            for (Class<? extends IEsModule> clazz : classes) {
                moduleClasses.put(clazz.getSimpleName(), clazz);
                moduleClasses.put(clazz.getName(), clazz);
            }
        }
    }

    @SafeVarargs
    public final void registerComponents(Class<? extends IEsComponent>... classes) {
        for (Class<? extends IEsComponent> clazz : classes) {
            registerComponent(clazz);
        }
    }

    public synchronized void registerComponent(Class<? extends IEsComponent> clazz) {
        componentClasses.put(clazz.getSimpleName(), clazz);
        componentClasses.put(clazz.getName(), clazz);
    }

    /**
     * The module registered under the JS name, created and initialised on first use; null when no
     * module has that name.
     */
    public synchronized IEsModule getModule(String name) {
        Class<? extends IEsModule> clazz = moduleClasses.get(name);
        if (clazz == null) {
            return null;
        }
        IEsModule module = modules.get(clazz);
        if (module == null) {
            module = newInstance(clazz);
            module.init(Utils.getApp());
            modules.put(clazz, module);
        }
        return module;
    }

    /**
     * Calls a module's method for JS. Throws IllegalArgumentException when no module or public
     * method has the name; an exception of the method itself is thrown on.
     */
    public void invokeModule(String moduleName, String methodName, EsArray args, EsPromise promise) {
        IEsModule module = getModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no module " + moduleName);
        }
        invoke(module, methodName, args, promise);
    }

    /**
     * Creates a view of the named component for a page; null when no component has the name.
     */
    public View createView(String componentName, Context context, EsMap initProps) {
        IEsComponent component;
        synchronized (this) {
            Class<? extends IEsComponent> clazz = componentClasses.get(componentName);
            if (clazz == null) {
                return null;
            }
            component = components.get(clazz);
            if (component == null) {
                component = newInstance(clazz);
                components.put(clazz, component);
            }
        }
        View view = component.createView(context, initProps);
        synchronized (this) {
            views.put(view, component);
        }
        return view;
    }

    /**
     * Runs a function JS calls on a view made by createView.
     */
    @SuppressWarnings("unchecked")
    public void dispatchFunction(View view, String functionName, EsArray params, EsPromise promise) {
        IEsComponent component;
        synchronized (this) {
            component = views.get(view);
        }
        if (component == null) {
            throw new IllegalArgumentException("no component view " + view);
        }
        component.dispatchFunction(view, functionName, params, promise);
    }

    @SuppressWarnings("unchecked")
    public void destroyView(View view) {
        IEsComponent component;
        synchronized (this) {
            component = views.remove(view);
        }
        if (component != null) {
            component.destroy(view);
        }
    }

    /**
     * Destroys the modules created so far; the next call creates them again.
     */
    public void destroyModules() {
        List<IEsModule> created;
        synchronized (this) {
            created = new ArrayList<>(modules.values());
            modules.clear();
        }
        for (IEsModule module : created) {
            module.destroy();
        }
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }

    private static void invoke(Object target, String methodName, EsArray args, EsPromise promise) {
        Method method = findMethod(target.getClass(), methodName, args.size());
        if (method == null) {
            throw new IllegalArgumentException("no method " + target.getClass().getSimpleName()
                    + "." + methodName);
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int index = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == EsPromise.class) {
                values[i] = promise;
            } else {
                values[i] = convert(types[i], index < args.size() ? args.get(index) : null);
                index++;
            }
        }
        try {
            method.invoke(target, values);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    /**
     * The public method of the name that takes as many JS arguments as given, not counting an
     * EsPromise; else the first public method of the name.
     */
    private static Method findMethod(Class<?> clazz, String name, int argCount) {
        Method first = null;
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(name) || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            int count = 0;
            for (Class<?> type : method.getParameterTypes()) {
                if (type != EsPromise.class) {
                    count++;
                }
            }
            if (count == argCount) {
                return method;
            }
            if (first == null) {
                first = method;
            }
        }
        return first;
    }

    /**
     * A JS value as the parameter type: numbers to the number type, anything to its text for a
     * String; an absent or mismatched value is 0 or false for a primitive and null otherwise.
     */
    private static Object convert(Class<?> type, Object value) {
        if (type == String.class) {
            return value == null ? null : value.toString();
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
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        if (type == boolean.class) {
            return Boolean.TRUE.equals(value);
        }
        if (type.isPrimitive()) {
            return type == long.class ? (Object) 0L : type == double.class ? (Object) 0d
                    : type == float.class ? (Object) 0f : (Object) 0;
        }
        return type.isInstance(value) ? value : null;
    }
}
