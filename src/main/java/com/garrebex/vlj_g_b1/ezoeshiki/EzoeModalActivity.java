/*
 * Full-screen modal that shows a local HTML file in a JavaScript-enabled WebView under a header
 * title, both taken from the launching Intent's "URL" and "TITLE" extras. Closing by the × image
 * or by the back key finishes the activity with the same slide-down transition.
 */
package com.garrebex.vlj_g_b1.ezoeshiki;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.common.BaseActivity;

public class EzoeModalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezoe_modal);

        initialize();
    }

    /**
     * 初期設定
     */
    private void initialize() {
        final Intent intent = getIntent();
        final String title = intent.getStringExtra("TITLE");
        // The URL extra is a file path, not a full URL; initializeWebView adds the file scheme.
        final String mURL = intent.getStringExtra("URL");

        initializeHeader(title);
        initializeWebView(mURL);
        initializeButton();
    }

    /**
     * ヘッダー初期設定
     */
    private void initializeHeader(final String title) {
        setHeader(title, false, false, false, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView(final String mURL) {
        WebView webView = (WebView) findViewById(R.id.ezoeModalWebView);

        LogUtil.v("htmlfilePath : " + mURL);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Overview mode together with the wide viewport makes the page start zoomed out so its
        // width fits the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl("file:///" + mURL);
    }

    /**
     * ×ボタン処理
     */
    private void initializeButton() {

        ImageView close = (ImageView) findViewById(R.id.ezoeModalImgClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Must follow finish() so the custom animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.activity_down_enter, R.anim.activity_down_exit);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Only the back key is handled and super.onKeyDown is never called, so every other key is
        // reported unhandled by returning false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
            overridePendingTransition(R.anim.activity_down_enter, R.anim.activity_down_exit);
            result = true;
        }
        return result;
    }

}
