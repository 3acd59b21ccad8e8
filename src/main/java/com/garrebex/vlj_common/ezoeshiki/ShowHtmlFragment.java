package com.garrebex.vlj_common.ezoeshiki;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_g_b1.R;

/**
 * Shows the local html page whose file path comes in the argument "URL". It sets no WebViewClient:
 * the host activity sets its own to handle the page's links.
 */
public class ShowHtmlFragment extends Fragment {

	/**
	 * JavaScript is enabled because the local pages may depend on scripts.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_show_html, container, false);
		// getArguments() is null when the fragment is added without arguments, and this line then
		// throws; callers must set "URL".
		String mURL = getArguments().getString("URL");

		WebView webView = (WebView) view.findViewById(R.id.kindWebView);
		LogUtil.v("htmlfilePath : " + mURL);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl("file:///" + mURL);
		return view;
	}
}
