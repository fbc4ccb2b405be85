/*
 * Opens a screen with a back button and a title, both set in its action bar, then fills it with a
 * WebView. That WebView has JavaScript turned on and loads the URL taken from the intent.
 */
package com.fennelix.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennelix.R;
import com.fennelix.app.Constants;
import com.fennelix.log.LogFactory;

/**
 * Shows the page at the "web_view_url" extra under the "web_view_title" extra as toolbar title.
 * Links open inside the same view.
 */
public class WebViewActivity extends BaseAppCompatActivity {
    private LogFactory.Log log = LogFactory.getLog(WebViewActivity.class);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarBackEnable();
        setActionBarTitle(getIntent().getStringExtra(Constants.WEB_VIEW_TITLE_EXTRA));
        // The action bar is configured before the layout is set, and findViewById below works only
        // after setContentView has put the webView into the screen.
        setContentView(R.layout.activity_web_view_layout);

        String url = getIntent().getStringExtra(Constants.WEB_VIEW_URL_EXTRA);
        // The URL is logged at verbose level before loading, so the log shows exactly what the
        // view was asked to open.
        log.verbose("web view url: " + url);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
