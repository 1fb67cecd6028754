/*
 * Shows one web page in a WebView, with the address and toolbar title taken from the starting
 * Intent. onCreate reads the extras, binds views, sets up the toolbar and WebView, then starts the
 * load together with a 10-second timeout task. The WebViewClient callbacks, the timeout task and
 * the hint's reload listener share the flags hasError and loadTimedOut. Those flags decide whether
 * a finished page hides the hint view or leaves the error state with its reload button on screen.
 * When the page is the privacy or terms page, a statistics event records whether it was shown or
 * failed.
 */
package com.cyvotor.easyshare.ui.activities;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.diditransfer.tools.R;
import com.cyvotor.easyshare.ui.activities.base.BaseActivity;
import com.cyvotor.easyshare.ui.view.customview.HintView;
import com.cyvotor.easyshare.util.analytics.StatisticsQueue;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.NetworkUtil;
import com.cyvotor.framework.utils.ThreadUtils;
import com.cyvotor.framework.utils.log.Logger;

/**
 * 显示网页内容的Activity
 */
public class WebActivity extends BaseActivity {
    /**
     * Extra keys written by newIntent and read back by readArguments; both sides must use the same
     * keys.
     */
    private static final String ARG_URL = "ARG_URL";
    private static final String ARG_TITLE = "ARG_TITLE";
    protected WebView webView;
    public String url; //加载页面地址
    public String title;//加载页面标题
    private HintView hintView;

    /**
     * Set by timeoutTask and cleared only when a reload starts, so once a load times out, its
     * later onPageFinished leaves the error hint on screen.
     */
    public boolean loadTimedOut = false; // 是否加载超时
    /**
     * Set by onReceivedError and cleared at the end of each onPageFinished or on reload;
     * onPageFinished checks it before clearing, so the finish that follows an error does not hide
     * the error hint.
     */
    public boolean hasError = false; //记录是否加载出错

    public static Intent newIntent(String url, String title) {
        Intent i = new Intent(AppContext.getContext(), WebActivity.class);
        i.putExtra(ARG_URL, url);
        i.putExtra(ARG_TITLE, title);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        readArguments();
        bindViews();
        setupToolbar(true, title);

        setupWebView();
        startLoading();
    }

    /**
     * An empty or missing url is logged and onBackPressed is called; an empty title becomes "" so
     * the toolbar always gets a non-null title.
     */
    private void readArguments() {
        url = getIntent().getStringExtra(ARG_URL);
        title = getIntent().getStringExtra(ARG_TITLE);
        if (TextUtils.isEmpty(url)) {
            Logger.log("WebActivity", "load url is empty");
            onBackPressed();
        }
        if (TextUtils.isEmpty(title))
            title = "";
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.webview);
        hintView = (HintView) findViewById(R.id.hint);
    }

    /**
     * When useBack is true, the navigation icon is a back arrow that calls onBackPressed;
     * otherwise the icon is removed.
     */
    protected void setupToolbar(boolean useBack, CharSequence title) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (useBack) {
            toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else
            toolbar.setNavigationIcon(null);
    }

    private void setupWebView() {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSupportZoom(true);//支持缩放
        // Text is drawn at 200% of its normal size.
        webView.getSettings().setTextZoom(200);
        // The database path is set only below KitKat; newer versions ignore it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.requestFocus(View.FOCUS_DOWN);

        // 去除WebView中的高危接口 ，防止javascript远程代码执行漏洞
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                hasError = true;
                ThreadUtils.removeCallbacks(timeoutTask);
                try {
                    view.stopLoading();
                } catch (Exception e) {
                }
                try {
                    view.clearView();
                } catch (Exception e) {
                }
                hintView.setVisibility(View.VISIBLE);
                hintView.showHint(HintView.HintState.NETWORK_ERROR, getString(R.string.network_loading_error), getString(R.string.re_load));
                // Only the privacy and terms page addresses send a failure event; any other
                // address sends nothing.
                if (TextUtils.equals(url, "https://share.app.example/cms/easyshare.privacy.html")) {
                    StatisticsQueue.getInstance().sendNormal("privacy", "privacy_show_fail", false);
                } else if (TextUtils.equals(url, "https://share.app.example/cms/easyshare.terms-of-service.html"))
                    StatisticsQueue.getInstance().sendNormal("terms", "terms_show_fail", false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                ThreadUtils.removeCallbacks(timeoutTask);
                hintView.setVisibility(View.VISIBLE);
                hintView.showHint(HintView.HintState.NETWORK_ERROR, error.toString(), "   ");

                if (TextUtils.equals(url, "https://share.app.example/cms/easyshare.privacy.html")) {
                    StatisticsQueue.getInstance().sendNormal("privacy", "privacy_show_fail", false);
                } else if (TextUtils.equals(url, "https://share.app.example/cms/easyshare.terms-of-service.html"))
                    StatisticsQueue.getInstance().sendNormal("terms", "terms_show_fail", false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!hasError && !loadTimedOut) {
                    ThreadUtils.removeCallbacks(timeoutTask);
                    hintView.setVisibility(View.GONE);
                }
                if (TextUtils.equals(WebActivity.this.url, "https://share.app.example/cms/easyshare.privacy.html")) {
                    StatisticsQueue.getInstance().sendNormal("privacy", "privacy_show", false);
                } else if (TextUtils.equals(WebActivity.this.url, "https://share.app.example/cms/easyshare.terms-of-service.html"))
                    StatisticsQueue.getInstance().sendNormal("terms", "terms_show", false);
                hasError = false;
            }
        });
    }

    /**
     * Sets up the reload listener first, then starts the first load. A reload resets both flags
     * and shows the loading state. With a network it reloads and waits 10000 ms; without one it
     * only posts the timeout after 500 ms, so the error hint comes back almost at once.
     */
    private void startLoading() {
        hintView.setErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintView.setVisibility(View.VISIBLE);
                hintView.setHintState(HintView.HintState.LOADING);
                hasError = false;
                loadTimedOut = false;
                if (NetworkUtil.isNetworkAvailable()) {
                    webView.loadUrl(url);
                    ThreadUtils.postDelayed(timeoutTask, 10000L);
                } else {
                    ThreadUtils.postDelayed(timeoutTask, 500L);
                }
            }
        });

        hintView.setHintState(HintView.HintState.LOADING);
        webView.loadUrl(url);
        ThreadUtils.postDelayed(timeoutTask, 10000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null)
            webView.destroy();
    }

    /**
     * 联网超时任务
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            loadTimedOut = true;
            try {
                webView.stopLoading();
                hintView.setVisibility(View.VISIBLE);
                hintView.showHint(HintView.HintState.NETWORK_ERROR, getString(R.string.network_loading_error), getString(R.string.re_load));
            } catch (Throwable t) {
            }
        }
    };
}
