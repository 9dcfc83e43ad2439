/*
 * Fans out tracker calls: getTracker returns a dynamic proxy of the given interface, and each call
 * on it is replayed on every registered observer implementing that interface, in registration
 * order. The copy-on-write list lets observers be added while calls are being dispatched.
 */
package com.transsion.gamecore.track;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers register here; getTracker(type) gives a tracker of that interface that hands each call
 * to every observer implementing it.
 */
public class TrackerHelper {
    private static final List<Object> observers = new CopyOnWriteArrayList<>();

    public static void addObserver(Object observer) {
        observers.add(observer);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getTracker(final Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    // Object methods such as toString or hashCode run on the handler itself rather
                    // than on observers.
                    return method.invoke(this, args);
                }
                for (Object observer : observers) {
                    if (type.isInstance(observer)) {
                        method.invoke(observer, args);
                    }
                }
                // Tracker interfaces need void methods, since the proxy always answers null and
                // observers' return values are dropped.
                return null;
            }
        });
    }
}
