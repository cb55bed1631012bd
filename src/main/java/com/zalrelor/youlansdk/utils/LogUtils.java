package com.zalrelor.youlansdk.utils;

public class LogUtils {
    public static void error(Class<?> source, Exception error, Object[] args) {
        Logger.logError(source, error, args);
    }
}
