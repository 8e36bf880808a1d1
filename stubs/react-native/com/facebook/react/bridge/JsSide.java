// Stand-in for the React Native host (the JVM and Robolectric cannot load React Native's native bridge).
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The JavaScript side of the stand-in host, for tests and the start command. Once a ReactActivity has been
 * created, its React context is the current one:
 * <ul>
 * <li>{@code addListener((name, payload) -> ...)} receives each device event that the modules emit, on the
 * emitting thread;</li>
 * <li>{@code module(name)} finds a native module by its getName(), or null;</li>
 * <li>{@code call(module, method, args...)} calls that module's @ReactMethod of that name and argument count on
 * the calling thread, turning numbers into the parameter's type as JavaScript numbers are.</li>
 * </ul>
 */
public final class JsSide {

    public interface Listener {
        void onEvent(String name, Object payload);
    }

    static volatile ReactApplicationContext sContext;

    private JsSide() {
    }

    public static void addListener(Listener listener) {
        context().mListeners.add(listener);
    }

    public static NativeModule module(String name) {
        for (NativeModule module : context().mModules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    public static Object call(String moduleName, String methodName, Object... args) {
        NativeModule module = module(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.isAnnotationPresent(ReactMethod.class) && method.getName().equals(methodName)
                    && method.getParameterCount() == args.length) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = toParameter(args[i], types[i]);
                }
                try {
                    return method.invoke(module, values);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException runtimeException) {
                        throw runtimeException;
                    }
                    if (cause instanceof Error error) {
                        throw error;
                    }
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(moduleName + " has no @ReactMethod " + methodName + " with "
                + args.length + " arguments");
    }

    private static ReactApplicationContext context() {
        ReactApplicationContext context = sContext;
        if (context == null) {
            throw new IllegalStateException("No React context: create a ReactActivity first");
        }
        return context;
    }

    private static Object toParameter(Object arg, Class<?> type) {
        if (!(arg instanceof Number number)) {
            return arg;
        }
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return number.doubleValue();
    }
}
