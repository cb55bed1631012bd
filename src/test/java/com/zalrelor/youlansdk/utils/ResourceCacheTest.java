/*
 * Robolectric tests of ResourceCache.fetchResource against a local AdServer and shadowed external
 * storage. One shared callback turns each result into a string, either the code alone or the code,
 * a colon and the fetched bytes, and closes the resource. Each test then compares that list and
 * the server's request log.
 */
package com.zalrelor.youlansdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.zalrelor.adserver.AdServer;
import com.zalrelor.youlansdk.listeners.ActionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {
    private final List<String> results = new ArrayList<>();
    /**
     * The stream is read fully before close. Any exception is recorded as text, so the failure
     * shows in the list assertion instead of being lost.
     */
    private final ActionCallback<ResourceCache.CachedResource> callback = (resource, code, error) -> {
        try {
            results.add(code + (resource == null ? "" : ":" + new String(Utils.convertStreamToByteArray(resource.getStream()))));
            if (resource != null) resource.close();
        } catch (Exception e) {
            results.add(e.toString());
        }
    };

    @Test
    public void downloadsOnceThenReadsTheCache() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdServer server = new AdServer();
        server.serve("s1", new AdServer.Ad("img", "a.txt", "creative".getBytes(), 1, 1));
        String url = server.url() + "/files/s1/a.txt";
        ResourceCache.fetchResource(url, callback);
        // Waits for the first download before fetching again, so the second result must come from
        // the cached file, and the server log holds a single file request.
        Wait.until(() -> results.size() == 1);
        ResourceCache.fetchResource(url, callback);
        server.stop();
        assertEquals(List.of("1:creative", "1:creative"), results);
        assertEquals(List.of("file:a.txt"), server.requests);
    }

    @Test
    public void failsWithoutAUrlOrStorage() {
        // Both calls are expected to report -1 at once, with no wait: one for an empty URL and one
        // for unmounted storage.
        ResourceCache.fetchResource("", callback);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ResourceCache.fetchResource("http://ads.test/a.txt", callback);
        assertEquals(List.of("-1", "-1"), results);
    }

    @Test
    public void aFailedDownloadIntoMemoryIsReported() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdServer server = new AdServer();
        String url = server.url() + "/files/s1/missing.txt";
        // An empty file stands while another call's download to it is under way.
        File file = new File(Utils.join(File.separator, Environment.getExternalStorageDirectory().getAbsolutePath(),
                AppConfig.CACHE_DIR, UrlFileNames.fromUrl(url)));
        // Builds the cache path from the external storage directory, AppConfig.CACHE_DIR and the
        // name UrlFileNames derives from the URL, so the fetch finds this empty file at its
        // target.
        file.getParentFile().mkdirs();
        file.createNewFile();
        ResourceCache.fetchResource(url, callback);
        Wait.until(() -> results.size() == 1);
        server.stop();
        assertEquals(List.of("-1"), results);
    }
}
