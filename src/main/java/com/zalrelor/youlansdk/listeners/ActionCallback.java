package com.zalrelor.youlansdk.listeners;

/**
 * Result of an asynchronous action: the value, a code (1 for success, -1 for failure) and the
 * error, if any.
 */
public interface ActionCallback<T> {
    void action(T obj, int code, Exception error);
}
