/*
 * Serves locally registered files to Android WebViews under a custom URL scheme.
 * registerCachedFiles fills a static map keyed by URL path, and removeCachedFiles drops keys under
 * a folder. attachWebViewClient finds a WebView through the Flutter webview plugin by reflection
 * and wraps its current client in CacheAwareWebViewClient. That wrapper answers matching requests
 * via handleRequest and serveCachedFile and forwards every other callback to the wrapped client.
 * All state is static and shared: the scheme, the cached file map and the set of wrapped views.
 * Keys built from request URLs by buildCacheKey must equal the keys given at registration.
 */
package webview.cache;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugins.webviewflutter.WebViewFlutterAndroidExternalApi;
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class WebViewAssetCache {

    /**
     * Read on every request and compared case-insensitively; volatile so a change made by
     * setScheme is seen by the threads serving requests. setScheme only stores values that pass
     * normalizeScheme.
     */
    public static volatile String scheme = "cf-file";

    /**
     * Keys always start with a slash, such as "/spine/hero/a.png". The concurrent map also lets
     * removeCachedFiles delete entries while iterating keySet.
     */
    public static final ConcurrentMap<String, CachedFile> cachedFiles = new ConcurrentHashMap<>();

    /**
     * Weak keys keep this map from holding a WebView reachable. Besides the synchronized wrapper,
     * attachWebViewClient locks the map for its check-then-put.
     */
    public static final Map<WebView, WebViewClient> webViewClients =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Shared entry point for both shouldInterceptRequest overloads; a null return tells the
     * wrapper to fall through to the delegate.
     */
    public static WebResourceResponse handleRequest(Uri uri, String method) {
        return serveCachedFile(uri, method);
    }


    @Nullable
    public static String trimToNull(@Nullable Object value) {
        // Accepts any object through toString, so non-string map values work too; for example "
        // /a " becomes "/a" and "   " becomes null.
        if (value == null) return null;
        String text = value.toString().trim();
        return text.isEmpty() ? null : text;
    }

    public static boolean attachWebViewClient(
            @NonNull FlutterEngine engine,
            long instanceId) {
        // Returns false only when neither reflective lookup produced a WebView.
        WebView webView = findWebView(engine, instanceId);
        if (webView == null) {
            return false;
        }

        // Holding the lock across check, wrap and put keeps two concurrent calls from wrapping the
        // same view twice.
        synchronized (webViewClients) {
            // An already wrapped view returns true without wrapping again, so repeated calls never
            // stack wrappers around each other.
            if (webViewClients.containsKey(webView)) {
                return true;
            }
            // May be null when no known field holds a client; the wrapper then falls back to
            // default WebViewClient behaviour.
            WebViewClient clientToWrap = findWebViewClient(webView);
            WebViewClient wrapped = new CacheAwareWebViewClient(clientToWrap);
            webView.setWebViewClient(wrapped);
            webViewClients.put(webView, wrapped);
            return true;
        }
    }


    /**
     * A blank or invalid value leaves the current scheme in place; for example " CF-File " becomes
     * "cf-file", while "1abc" is rejected.
     */
    public static void setScheme(@Nullable String value, @Nullable String hostname) {
        String normalized = normalizeScheme(value);
        if (normalized != null) {
            scheme = normalized;
        }
    }

    @Nullable
    public static WebViewClient findWebViewClient(@NonNull WebView webView) {
        // Probes three field layouts in order and returns the first WebViewClient found; any
        // reflection failure ends the search with null.
        try {
            //尝试直接获取 currentWebViewClient
            Object value = getFieldValue(webView, "currentWebViewClient");
            if (value instanceof WebViewClient) {
                return (WebViewClient) value;
            }

            //兼容不同 WebView 内部结构
            Object provider = getFieldValue(webView, "mProvider");
            Object providerClient = provider == null ? null : getFieldValue(provider, "mClient");
            if (providerClient instanceof WebViewClient) {
                return (WebViewClient) providerClient;
            }

            Object legacyClient = getFieldValue(webView, "mClient");
            if (legacyClient instanceof WebViewClient) {
                return (WebViewClient) legacyClient;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    @Nullable
    public static WebView findWebView(@NonNull FlutterEngine engine, long instanceId) {
        // First lookup: a static getWebView(FlutterEngine, long) found by reflection; a missing
        // method or a failed call moves on to the second lookup.
        try {
            Method method =
                    WebViewFlutterAndroidExternalApi.class.getMethod(
                            "getWebView", FlutterEngine.class, long.class);
            Object result = method.invoke(null, engine, instanceId);
            if (result instanceof WebView) {
                return (WebView) result;
            }
        } catch (Throwable ignored) {
            // Try next API shape.
        }

        // Second lookup: the registered webview plugin's instance manager, queried by instance id;
        // any failure yields null.
        try {
            FlutterPlugin plugin = engine.getPlugins().get(WebViewFlutterPlugin.class);
            if (plugin == null) {
                return null;
            }
            Method getInstanceManager =
                    WebViewFlutterPlugin.class.getMethod("getInstanceManager");
            Object instanceManager = getInstanceManager.invoke(plugin);
            if (instanceManager == null) {
                return null;
            }
            Method getInstance =
                    instanceManager.getClass().getMethod("getInstance", long.class);
            Object result = getInstance.invoke(instanceManager, instanceId);
            return result instanceof WebView ? (WebView) result : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    public static WebResourceResponse serveCachedFile(@NonNull Uri requestUri,
                                                      @NonNull String method) {
        // A URI with no scheme compares unequal, so it also returns null and the request goes to
        // the delegate.
        if (!scheme.equalsIgnoreCase(requestUri.getScheme())) {
            return null;
        }

        // Preflight requests get an empty 204 response carrying the CORS headers, without a cache
        // lookup.
        if ("OPTIONS".equalsIgnoreCase(method)) {
            return buildResponse(
                    "text/plain",
                    HttpURLConnection.HTTP_NO_CONTENT,
                    "No Content",
                    new ByteArrayInputStream(new byte[0]));
        }

        CachedFile cachedFile = cachedFiles.get(buildCacheKey(requestUri));
        if (cachedFile == null) {
            return buildResponse(
                    "text/plain",
                    HttpURLConnection.HTTP_NOT_FOUND,
                    "Not Found",
                    new ByteArrayInputStream("File not found".getBytes()));
        }

        // The file is opened only now, so a file deleted after registration fails here and yields
        // the same 404 as a missing entry.
        try {
            return buildResponse(
                    cachedFile.mimeType,
                    HttpURLConnection.HTTP_OK,
                    "OK",
                    new FileInputStream(cachedFile.file));
        } catch (Exception ignored) {
            return buildResponse(
                    "text/plain",
                    HttpURLConnection.HTTP_NOT_FOUND,
                    "Not Found",
                    new ByteArrayInputStream("File not found".getBytes()));
        }
    }

    @NonNull
    public static String buildCacheKey(@NonNull Uri requestUri) {
        String host = trimToNull(requestUri.getHost());
        String path = ensureLeadingSlash(requestUri.getPath());
        return host == null ? path : ensureLeadingSlash(trimSlashes(host) + path);
    }

    @NonNull
    public static String ensureLeadingSlash(@Nullable String value) {
        // A null or empty path becomes the root "/".
        if (value == null || value.isEmpty()) {
            return "/";
        }
        return value.startsWith("/") ? value : "/" + value;
    }

    @NonNull
    public static String trimSlashes(@NonNull String value) {
        // Strips only leading and trailing slashes; for example "//a/b//" becomes "a/b", and a
        // string made only of slashes becomes "".
        int start = 0;
        int end = value.length();
        while (start < end && value.charAt(start) == '/') {
            start++;
        }
        while (end > start && value.charAt(end - 1) == '/') {
            end--;
        }
        return value.substring(start, end);
    }

    @Nullable
    public static String normalizeScheme(@Nullable String value) {
        // The value is lowercased before the check, and the pattern is the URI scheme syntax: a
        // letter followed by letters, digits, '+', '.' or '-'.
        String normalized = trimToNull(value);
        if (normalized == null) {
            return null;
        }
        normalized = normalized.toLowerCase();
        if (!normalized.matches("^[a-z][a-z0-9+.-]*$")) {
            return null;
        }
        return normalized;
    }

    @Nullable
    public static Object getFieldValue(@NonNull Object target, @NonNull String fieldName)
            throws IllegalAccessException {
        // Walks up the class chain because getDeclaredField sees only fields declared on that
        // exact class; returns null if no class declares the name.
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        return null;
    }

    @NonNull
    public static WebResourceResponse buildResponse(
            @NonNull String mimeType,
            int statusCode,
            @NonNull String reasonPhrase,
            @NonNull InputStream inputStream) {
        // A charset is set only for text types; binary types get none.
        String encoding = mimeType.startsWith("text/") ? "UTF-8" : null;

        // Every response, including 204 and 404, carries these CORS and no-cache headers.
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        headers.put("Access-Control-Allow-Headers", "*");
        headers.put("Access-Control-Allow-Methods", "GET, OPTIONS");
        headers.put("Cache-Control", "no-cache");

        return new WebResourceResponse(
                mimeType, encoding, statusCode, reasonPhrase, headers, inputStream);
    }

    public static void registerCachedFiles(@Nullable List<?> files) {
        // Entries that are not maps, lack any of the three values, or name something that is not a
        // regular file are skipped silently. A later entry with the same key replaces an earlier
        // one.
        if (files == null) return;

        for (Object entry : files) {
            if (!(entry instanceof Map)) continue;

            Map<?, ?> entryValues = (Map<?, ?>) entry;
            String urlPath = trimToNull(entryValues.get("urlPath"));
            String path = trimToNull(entryValues.get("path"));
            String mimeType = trimToNull(entryValues.get("mimeType"));

            if (urlPath == null || path == null || mimeType == null) continue;

            File file = new File(path);
            if (!file.isFile()) continue;

            // For example a urlPath of "spine/hero/a.png" is stored under "/spine/hero/a.png".
            cachedFiles.put(ensureLeadingSlash(urlPath), new CachedFile(file, mimeType));
        }
    }

    public static void removeCachedFiles(@Nullable List<?> toRemove) {
        if (toRemove == null || toRemove.isEmpty()) return;

        for (Object folder : toRemove) {
            String folderStr = trimToNull(folder);
            if (folderStr == null || folderStr.isEmpty()) continue;

            // For example folder "/hero/" gives the prefix "/spine/hero/". The trailing slash
            // keeps keys under "/spine/hero2/" from matching, and keys outside "/spine/" are never
            // removed.
            String assetPrefix = "/spine/" + trimSlashes(folderStr) + "/";

            // Removing during this loop is allowed because the map's key set is a live, weakly
            // consistent view.
            for (String key : cachedFiles.keySet()) {
                if (key.startsWith(assetPrefix)) {
                    cachedFiles.remove(key);
                }
            }
        }
    }

    /**
     * Immutable pairing of a registered file with the MIME type sent when serving it.
     */
    public static final class CachedFile {
        public final File file;
        public final String mimeType;

        public CachedFile(@NonNull File file, @NonNull String mimeType) {
            this.file = file;
            this.mimeType = mimeType;
        }
    }

    /** Serves cached files for the custom scheme and forwards everything else to the original client. */
    public static final class CacheAwareWebViewClient extends WebViewClient {
        /**
         * May be null; every override then falls back to the WebViewClient default through super.
         */
        public final WebViewClient delegate;

        public CacheAwareWebViewClient(@Nullable WebViewClient delegate) {
            this.delegate = delegate;
        }

        @Override
        public void doUpdateVisitedHistory(@NonNull WebView view,
                                           @NonNull String url,
                                           boolean isReload) {
            // Each forwarding override follows this pattern: call the delegate if present and
            // return, otherwise use the default.
            if (delegate != null) {
                delegate.doUpdateVisitedHistory(view, url, isReload);
                return;
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onFormResubmission(@NonNull WebView view, @NonNull Message dontResend,
                                       @NonNull Message resend) {
            if (delegate != null) {
                delegate.onFormResubmission(view, dontResend, resend);
                return;
            }
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(@NonNull WebView view, @NonNull String url) {
            if (delegate != null) {
                delegate.onLoadResource(view, url);
                return;
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageCommitVisible(@NonNull WebView view, @NonNull String url) {
            if (delegate != null) {
                delegate.onPageCommitVisible(view, url);
                return;
            }
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageFinished(@NonNull WebView view, @NonNull String url) {
            if (delegate != null) {
                delegate.onPageFinished(view, url);
                return;
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(@NonNull WebView view, @NonNull String url, @Nullable Bitmap favicon) {
            if (delegate != null) {
                delegate.onPageStarted(view, url, favicon);
                return;
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedClientCertRequest(@NonNull WebView view,
                                                @NonNull ClientCertRequest request) {
            if (delegate != null) {
                delegate.onReceivedClientCertRequest(view, request);
                return;
            }
            super.onReceivedClientCertRequest(view, request);
        }

        @Override
        public void onReceivedError(@NonNull WebView view,
                                    @NonNull WebResourceRequest request,
                                    @NonNull WebResourceError error) {
            if (delegate != null) {
                delegate.onReceivedError(view, request, error);
                return;
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(@NonNull WebView view,
                                              @NonNull HttpAuthHandler handler,
                                              @NonNull String host,
                                              @NonNull String realm) {
            if (delegate != null) {
                delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
                return;
            }
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedHttpError(@NonNull WebView view,
                                        @NonNull WebResourceRequest request,
                                        @NonNull WebResourceResponse error) {
            if (delegate != null) {
                delegate.onReceivedHttpError(view, request, error);
                return;
            }
            super.onReceivedHttpError(view, request, error);
        }

        @Override
        public void onReceivedLoginRequest(@NonNull WebView view,
                                           @NonNull String realm,
                                           @Nullable String account,
                                           @NonNull String args) {
            if (delegate != null) {
                delegate.onReceivedLoginRequest(view, realm, account, args);
                return;
            }
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onReceivedSslError(@NonNull WebView view,
                                       @NonNull SslErrorHandler handler,
                                       @NonNull SslError error) {
            if (delegate != null) {
                delegate.onReceivedSslError(view, handler, error);
                return;
            }
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onScaleChanged(@NonNull WebView view, float oldScale, float newScale) {
            if (delegate != null) {
                delegate.onScaleChanged(view, oldScale, newScale);
                return;
            }
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onUnhandledKeyEvent(@NonNull WebView view, @NonNull KeyEvent event) {
            if (delegate != null) {
                delegate.onUnhandledKeyEvent(view, event);
                return;
            }
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(@NonNull WebView view,
                                                          @NonNull WebResourceRequest request) {
            // The cache is consulted first, so custom-scheme requests never reach the delegate.
            WebResourceResponse response =
                    handleRequest(request.getUrl(), request.getMethod());
            if (response != null) {
                return response;
            }
            if (delegate == null) {
                return super.shouldInterceptRequest(view, request);
            }
            return delegate.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(@NonNull WebView view,
                                                @NonNull WebResourceRequest request) {
            // URL loading decisions are not affected by the cache and go straight to the delegate
            // or the default.
            if (delegate == null) {
                return super.shouldOverrideUrlLoading(view, request);
            }
            return delegate.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedError(@NonNull WebView view,
                                    int errorCode,
                                    @NonNull String description,
                                    @NonNull String failingUrl) {
            if (delegate != null) {
                delegate.onReceivedError(view, errorCode, description, failingUrl);
                return;
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(@NonNull WebView view, @NonNull String url) {
            if (delegate == null) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return delegate.shouldOverrideUrlLoading(view, url);
        }

        @Override
        @Nullable
        public WebResourceResponse shouldInterceptRequest(@NonNull WebView view,
                                                          @NonNull String url) {
            // This overload has no method, so it is treated as GET and an OPTIONS request here is
            // looked up like any other.
            WebResourceResponse response = handleRequest(Uri.parse(url), "GET");
            if (response != null) {
                return response;
            }
            if (delegate == null) {
                return super.shouldInterceptRequest(view, url);
            }
            return delegate.shouldInterceptRequest(view, url);
        }
    }
}
