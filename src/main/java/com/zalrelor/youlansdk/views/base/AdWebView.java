/*
 * Shows an ad page in a WebView that sits under a thin horizontal progress bar inside a vertical
 * LinearLayout, with a white retry panel added above that layout and kept invisible until the main
 * page fails to load. The WebViewClient keeps http and https navigation inside the WebView and
 * hands tel, sms, mailto and other schemes to the system. The WebChromeClient turns page alert and
 * confirm calls into native dialogs and drives the progress bar. currentUrl is shared by loadUrl,
 * shouldOverrideUrlLoading and the error callbacks, which use it to tell whether a failure
 * concerns the main page. Page script reaches the listener through JsBridge, whose calls are
 * posted to mainHandler.
 */
package com.zalrelor.youlansdk.views.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.youlansdk.listeners.AdWebViewListener;
import com.zalrelor.youlansdk.utils.Logger;
import com.zalrelor.youlansdk.utils.ResourceIds;
import com.zalrelor.youlansdk.utils.Utils;

/**
 * Web ad panel: a WebView with a top load progress bar, plus a tap-to-retry error page over it.
 * JavaScript can reach the listener through the "zalrelor" bridge.
 */
public class AdWebView extends RelativeLayout implements DownloadListener {
    private WebView webView;
    /**
     * Vertical layout that holds progressBar above webView; errorPage is added to this
     * RelativeLayout after it, so the panel draws over both.
     */
    private LinearLayout container;
    private ProgressBar progressBar;
    private RelativeLayout errorPage;
    private Handler handler;
    private AdWebViewListener listener;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the view; JsBridge posts every listener call through it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Last URL passed to loadUrl or seen by shouldOverrideUrlLoading; it starts empty rather than
     * null, so the equals checks in onReceivedError can always call into it.
     */
    private String currentUrl = "";

    /**
     * When false, both onReceivedError overloads return at once, leaving the failed page on screen
     * and the retry panel hidden.
     */
    private boolean showErrorPage = true;

    public AdWebView(Context context) {
        super(context);
        // The order matters: the container is added first and the error panel second, so the panel
        // sits above the WebView in z-order.
        initWebView(context);
        initErrorPage(context);
        handler = new Handler();
    }

    private void initWebView(final Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(container, layoutParams);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMinimumHeight(15);
        progressBar.setMax(100);
        // Starts half full until the first onProgressChanged call replaces the value.
        progressBar.setProgress(50);
        LinearLayout.LayoutParams progressLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                15);
        progressLP.weight = 1;
        progressLP.gravity = Gravity.TOP;
        container.addView(progressBar, progressLP);

        webView = new WebView(context);
        LinearLayout.LayoutParams webviewLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        webviewLp.weight = 1;
        webviewLp.gravity = Gravity.BOTTOM;
        container.addView(webView, webviewLp);

        webView.setDownloadListener(this);
        // An initial scale of 1 percent, together with setUseWideViewPort below, lets the WebView
        // zoom out until the page width fits the view.
        webView.setInitialScale(1);
        WebSettings webSettings = webView.getSettings();

        // Lets page media start without a tap; the setter exists only from API 17, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        // Every load goes to the network and ignores the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 启用 DOM Storage
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        Context applicationContext = context.getApplicationContext();
        // The app cache is only pointed at the application's cache directory and enabled when that
        // directory is available; otherwise the 8 MB size above is the only app cache setting
        // applied.
        if (applicationContext != null && applicationContext.getCacheDir() != null) {
            String appCachePath = context.getApplicationContext().getCacheDir().getAbsolutePath();
            webSettings.setAppCachePath(appCachePath);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
        }

        webSettings.setGeolocationEnabled(true);

        webView.requestFocusFromTouch();
        bridge = new JsBridge();
        // Page scripts see the bridge as window.zalrelor. Only its @JavascriptInterface methods are
        // callable.
        webView.addJavascriptInterface(bridge, "zalrelor");

        WebViewClient webViewClient = new WebViewClient() {

            // Older callback for main-resource failures. The URL check limits the panel to
            // failures of the page being shown or last requested, and writing an empty document
            // afterwards clears the WebView's own error page from behind the panel.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!showErrorPage) {
                    return;
                }
                if (failingUrl.equals(view.getUrl()) || currentUrl.equals(failingUrl)) {
                    errorPage.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    // clear the page content
                    view.loadUrl("javascript:document.write('')");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!showErrorPage) {
                    return;
                }
                // From API 23 this overload also fires for subresources such as images, so there
                // the panel shows only when the failing request is the current page; below API 23
                // the URL check is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || request.getUrl().toString().equals(view.getUrl()) || request.getUrl().toString().equals(currentUrl)) {
                    errorPage.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    // clear the page content
                    view.loadUrl("javascript:document.write('')");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the connection, so a page with a certificate error fails to
                // load and may then trigger onReceivedError.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; true means it was handed
                // off. currentUrl is updated before parsing, so a later failure of this navigation
                // still shows the panel. For example, a tel URL goes to Utils.telTo and returns
                // true, while an https URL falls through with false. A URL with no scheme gives a
                // null scheme, so the equalsIgnoreCase call throws, the catch logs it and returns
                // false.
                boolean result = false;
                try {
                    currentUrl = url;
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if (scheme.equalsIgnoreCase("http")) {
                        //open inside the web
                    } else if (scheme.equalsIgnoreCase("https")) {
                        //ssl
                    } else if (scheme.equalsIgnoreCase("tel")) {
                        Utils.telTo(context, uri);
                        result = true;
                    } else if (scheme.equalsIgnoreCase("sms")) {
                        Utils.smsTo(context, url);
                        result = true;
                    } else if (scheme.equalsIgnoreCase("mailto")) {
                        Utils.mailTo(context, url);
                        result = true;
                    } else {
                        // Any other scheme, such as an app link, is sent as ACTION_VIEW. NEW_TASK
                        // is needed because the view's context need not be an Activity. If no app
                        // handles the intent, startActivity throws and the catch returns false.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                        result = true;
                    }
                } catch (Exception e) {
                    Logger.logError(AdWebView.class, e);
                    result = false;
                }
                return result;
            }
        };
        webView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });

                builder.setCancelable(false);
                builder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage(message);

                builder.setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });

                builder.setNeutralButton(android.R.string.cancel,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });

                builder.setCancelable(false);
                builder.show();
                return true;
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * The panel starts INVISIBLE, and a tap anywhere on it reloads the WebView and swaps the two
     * visibilities back. If the reload fails again, the error callbacks show the panel once more.
     */
    private void initErrorPage(Context context) {
        errorPage = new RelativeLayout(context);
        errorPage.setVisibility(View.INVISIBLE);
        errorPage.setBackgroundColor(Color.WHITE);
        errorPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
                errorPage.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        LayoutParams errorPageLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(errorPage, errorPageLayoutParams);

        TextView retryHint = new TextView(context);
        // The hint needs an id before the image below can be placed ABOVE it.
        retryHint.setId(Utils.generateViewId());
        retryHint.setText("网页获取失败 点击重新加载");
        retryHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        LayoutParams retryHintLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        retryHintLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorPage.addView(retryHint, retryHintLayoutParams);


        ImageView imgHint = new ImageView(context);
        imgHint.setId(Utils.generateViewId());
        // Resolved by name through ResourceIds rather than through a compile-time R constant.
        int resId = ResourceIds.getDrawableId(getContext(), "ylsdk_wifi");
        imgHint.setImageResource(resId);
        imgHint.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A 100dp square image, centred horizontally, sitting 20dp above the hint text.
        LayoutParams layoutparams = new LayoutParams(Utils.dip2px(context, 100), Utils.dip2px(context, 100));
        layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutparams.addRule(RelativeLayout.ABOVE, retryHint.getId());
        layoutparams.setMargins(0, 0, 0, Utils.dip2px(context, 20));
        errorPage.addView(imgHint, layoutparams);
    }

    /**
     * The WebView is destroyed but the field stays set, so call this only once the panel is
     * finished with.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }

    public void loadUrl(String url) {
        // currentUrl is set before loading so that an error for this exact URL matches the check
        // in onReceivedError.
        this.currentUrl = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        if (webView != null) {
            return webView.canGoBack();
        }
        return false;
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Returns the live settings object, so callers can override what initWebView configured; the
     * value is null only if webView is null.
     */
    public WebSettings getSettings() {
        if (webView != null) {
            return webView.getSettings();
        }
        return null;
    }


    /**
     * Held in a field as the object registered with addJavascriptInterface.
     */
    private JsBridge bridge;
    /**
     * Bridge methods run on a WebView background thread, so each one posts the listener call to
     * mainHandler. The listener is null-checked when the script calls, and the field is read again
     * when the Runnable runs.
     */
    class JsBridge {

        @JavascriptInterface
        public void close() {
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.close();
                    }
                });
            }
        }

        @JavascriptInterface
        public void hideClose() {
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.hideClose();
                    }
                });
            }
        }

        @JavascriptInterface
        public void hideReplay() {
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.hideReplay();
                    }
                });
            }
        }

        @JavascriptInterface
        public void replay() {
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.replay();
                    }
                });
            }
        }

    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Utils.openInNativeBrowser(getContext(), url);
    }

    /**
     * Can be set or replaced at any time; bridge calls made while it is null are dropped, not
     * queued.
     */
    public void setListener(AdWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next error; a panel already on screen stays until it is tapped.
     */
    public void setShowErrorPage(boolean showErrorPage) {
        this.showErrorPage = showErrorPage;
    }
}
