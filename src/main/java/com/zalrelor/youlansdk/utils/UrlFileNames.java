package com.zalrelor.youlansdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlFileNames {
    /**
     * A file name for the URL: the MD5 of the URL in hex, so every URL has its own file.
     */
    public static String fromUrl(String url) {
        try {
            return Utils.toHexString(MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        }
    }
}
