// Stand-in for the ad aggregation SDK: its page for interact ads, a WebView on the given URL.
// The listener hears that the page was shown and, when it is closed, that it closed.
package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;

public class TGInteractActivity extends Activity {
    private static ITGADListener pendingListener;

    private ITGADListener listener;
    private WebView webView;
    private boolean resumedOnce;

    public static void start(Activity activity, String url, String name, boolean refresh, ITGADListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(activity, TGInteractActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("refresh", refresh);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        pendingListener = null;
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
        if (listener != null) {
            listener.onShowSuccess(getIntent().getStringExtra("name"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With refresh on, the page is loaded anew each time the user comes back to it.
        if (resumedOnce && getIntent().getBooleanExtra("refresh", false)) {
            webView.reload();
        }
        resumedOnce = true;
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            listener.onADClose(getIntent().getStringExtra("name"));
        }
        webView.destroy();
        super.onDestroy();
    }
}
