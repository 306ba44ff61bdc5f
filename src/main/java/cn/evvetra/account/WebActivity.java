/*
 * Shows the page named by the INTENT_EXTRA_OPEN_URL extra in a WebView titled with
 * INTENT_EXTRA_TITLE, and closes at once if either extra is missing or empty. Two inner clients
 * drive one progress bar: MyWebViewClient shows and zeroes it when a page starts and hides it when
 * the page finishes, and MyWebChromeClient feeds load progress into it in between. Links followed
 * inside the page load in the same WebView.
 */
package cn.evvetra.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 网页浏览
 */
public class WebActivity extends ParentActivity {

    public static final String INTENT_EXTRA_OPEN_URL = "web_url";
    public static final String INTENT_EXTRA_TITLE = "web_title";

    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_webview);
        showBackButton();
        WebView webview = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_web_view);
        Intent intent = getIntent();
        // Both extras must be non-empty; otherwise the activity finishes without loading anything
        // or attaching clients.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra(INTENT_EXTRA_OPEN_URL)) || TextUtils.isEmpty(intent.getStringExtra(INTENT_EXTRA_TITLE))) {
            // 有参数为空，直接关闭
            finish();
        } else {
            this.setTitle(intent.getStringExtra(INTENT_EXTRA_TITLE));
            webview.loadUrl(intent.getStringExtra(INTENT_EXTRA_OPEN_URL));
            webview.clearHistory();
            WebSettings webSettings = webview.getSettings();
            // Zoom and the wide viewport are both turned off, so pages are laid out at the
            // WebView's own width.
            webSettings.setSupportZoom(false);
            webSettings.setUseWideViewPort(false);
            webview.setWebChromeClient(new MyWebChromeClient(this));
            webview.setWebViewClient(new MyWebViewClient(this));
        }
    }

    class MyWebViewClient extends WebViewClient {

        WebActivity mActivity;

        MyWebViewClient(WebActivity activity) {
            this.mActivity = activity;
        }

        // 链接交由WebView自身加载
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Progress is reset to 0 at each page start so that the bar does not show the previous
            // page's value.
            mActivity.progressBar.setVisibility(View.VISIBLE);
            mActivity.progressBar.setProgress(0);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mActivity.progressBar.setVisibility(View.GONE);
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        WebActivity mActivity;

        MyWebChromeClient(WebActivity activity) {
            this.mActivity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, which matches the ProgressBar's default maximum, so
            // it is passed through unscaled.
            mActivity.progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}
