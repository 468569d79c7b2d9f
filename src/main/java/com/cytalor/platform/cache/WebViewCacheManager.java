/*
 * Clears web content caches when a server-reported cache version rises above the version stored in
 * preferences. onCacheVersionFetched compares the two through checkVersionUpdate, wipes the
 * WebView cache, history and the app's cytalor cache folder, and then records the new version so
 * the same wipe is not repeated.
 */
package com.cytalor.platform.cache;

import android.content.Context;
import android.webkit.WebView;

import com.cytalor.platform.comm.PreferenceHelper;

import java.io.File;

public class WebViewCacheManager {
    private WebViewCacheManager() {

    }

    /**
     * Creates a throwaway WebView because clearing its cache needs an instance, and Android
     * requires WebViews to be created on the UI thread. The cytalor folder itself stays; only its
     * contents are removed.
     */
    public static void clearCache(Context context) {
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.clearHistory();
        String appCachePath = context.getCacheDir().getAbsolutePath() + "/cytalor/";
        File cacheFileDir = new File(appCachePath);
        deleteFiles(cacheFileDir);
    }

    public static void updateCacheVersion(Context context, int version) {
        PreferenceHelper.setWebViewCacheVersionCode(context, version);
    }

    public static boolean checkVersionUpdate(Context context, int version) {
        int cacheVersion = PreferenceHelper.getWebViewCacheVersionCode(context);
        return version > cacheVersion;
    }

    /**
     * The check is strictly greater than: with 3 stored, a fetched 4 clears and saves 4, while a
     * fetched 3 or lower does nothing.
     */
    public static void onCacheVersionFetched(Context context, int version) {
        if (checkVersionUpdate(context, version)) {
            clearCache(context);
            updateCacheVersion(context, version);
        }
    }

    private static void deleteFiles(File dir) {
        if (dir != null && dir.exists()) {
            if (!dir.isDirectory()) {
                dir.delete();
            }

            File[] childs = dir.listFiles();
            // listFiles() yields null for plain files and on I/O errors
            if (childs == null) {
                return;
            }
            for (File child : childs) {
                if (child.isDirectory()) {
                    deleteFiles(child);
                }
                child.delete();
            }
        }
    }
}
