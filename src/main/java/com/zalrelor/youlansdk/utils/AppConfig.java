package com.zalrelor.youlansdk.utils;

public class AppConfig {
    /**
     * Cache folder of downloaded creatives, under the external storage directory.
     */
    public static final String CACHE_DIR = "ylsdk/cache";
}
