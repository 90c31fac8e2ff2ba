/*
 * Callback taking one argument, such as the analytics context AppDelegate.track passes.
 */
package com.altero.pugpig.util;

public interface RunnableWith<T> {
    void run(T object);
}
