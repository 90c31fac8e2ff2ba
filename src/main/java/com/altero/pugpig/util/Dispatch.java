package com.altero.pugpig.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Calls methods by name, private ones too, on the main thread.
 */
public class Dispatch {

    public static void performSelectorAfterDelay(final Object target, final String methodName, final Object argument, double seconds) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                performSelector(target, methodName, argument);
            }
        }, (long) (seconds * 1000));
    }

    /**
     * Finds the first method of that name up the class hierarchy. A method without parameters is
     * called without the argument.
     */
    public static Object performSelector(Object target, String methodName, Object argument) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length < 2) {
                    try {
                        method.setAccessible(true);
                        return method.getParameterTypes().length == 0 ? method.invoke(target) : method.invoke(target, argument);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No method " + methodName + " in " + target.getClass().getName());
    }
}
