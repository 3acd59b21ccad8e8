/*
 * Shows an HTML page through the shared ShowHtmlFragment and turns each link tapped in it into a
 * modal EzoeModalActivity. onCreate passes the "URL" extra to the fragment and puts the "TITLE"
 * extra in the header; onResume then reaches into the fragment's view for its WebView and installs
 * a WebViewClient that intercepts navigation. Each link is expected to carry a file name after "?"
 * and an escaped title after "&"; the file name is formatted into a resource string path, and the
 * title is unescaped and decoded before both go to the modal.
 */
package com.garrebex.vlj_g_b1.ezoeshiki;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrebex.vlj_common.ezoeshiki.ShowHtmlFragment;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.common.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLViewActivity extends BaseActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezoeshiki_base);

        setHeader(R.drawable.banner, false, true, false, 0);

        Intent intent = getIntent();
        final String mURL = intent.getStringExtra("URL");
        final String titleStr = intent.getStringExtra("TITLE");

        ((ImageButtonPlus) findViewById(R.id.headerImgNext)).setVisibility(View.INVISIBLE);

        // メインFragementを追加
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ShowHtmlFragment fragment = new ShowHtmlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", mURL);
        fragment.setArguments(bundle);
        // Replaced on every creation, including recreation, so the fragment is always rebuilt from
        // the current Intent's URL.
        fragmentTransaction.replace(R.id.contentsFragment, fragment, "contentsFragment");
        fragmentTransaction.commit();

        TextViewAutoResizeFont txtTite = (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
        txtTite.setText(titleStr);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Depends on the fragment committed in onCreate already having its view; getView() must be
        // non-null here.
        ShowHtmlFragment showHtmlFragment = (ShowHtmlFragment) getSupportFragmentManager().findFragmentById(
                R.id.contentsFragment);
        // リンク先はファイル名とタイトルをURLから取り出し、モーダル画面で表示する
        WebView webView = (WebView) showHtmlFragment.getView().findViewById(R.id.kindWebView);
        // Installed on every resume, replacing any earlier client, so interception still holds
        // after returning from the modal.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                // Link shape is "...?file&title": for "page?abc&%u3042", indexFile points at "?",
                // indexTitle at the first "&" after it, filename is "abc" and the title part is
                // "%u3042". A link with no "&" after the "?" leaves indexTitle at -1 and substring
                // throws.
                int indexFile = url.indexOf("?");
                int indexTitle = url.indexOf("&", indexFile);
                String filename = url.substring(indexFile + 1, indexTitle);
                // Converts JavaScript-style "%uXXXX" escapes into the characters they stand for so
                // URLDecoder only sees "%XX" escapes, e.g. "%u3042" becomes "\u3042".
                String tmp = unescapePercentU(url.substring(indexTitle + 1, url.length()));
                // The resource string is a format that takes the file name and the package name as
                // its two arguments.
                String mURL = getString(R.string.ezoe_hinshi_joshi_detail, filename, getApplicationContext()
                        .getPackageName());
                try {
                    // Runs after the %u pass, so both %uXXXX and %XX escapes end up decoded;
                    // URLDecoder also turns "+" into a space. If the charset is rejected, tmp
                    // keeps its partly unescaped text.
                    tmp = URLDecoder.decode(tmp, "UTF8").toString();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final Intent intent = new Intent(getApplicationContext(), EzoeModalActivity.class);
                intent.putExtra("URL", mURL);
                intent.putExtra("TITLE", tmp);
                startActivity(intent);

                // Returning true stops the WebView from loading the link itself; the page stays
                // and the modal opens on top.
                return true;
            }

        });
    }

    /**
     * Replaces each "%u" followed by exactly four hex digits, in either case, with that UTF-16
     * code unit; all other text, including ordinary "%XX" escapes, is copied through.
     */
    private static String unescapePercentU(final String s) {
        Matcher m = Pattern.compile("%u([0-9A-Fa-f]{4})").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            char c = (char) Integer.parseInt(m.group(1), 16);
            // quoteReplacement is needed because appendReplacement treats "$" and "\" specially:
            // "%u0024" decodes to "$", which would otherwise be read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        // Copies the text after the last match, or the whole string when nothing matched.
        m.appendTail(sb);
        return sb.toString();
    }

}
