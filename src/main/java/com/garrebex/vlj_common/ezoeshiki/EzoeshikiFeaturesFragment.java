package com.garrebex.vlj_common.ezoeshiki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrebex.vlj_g_b1.R;

/**
 * One page of the features pager: the local html page whose file path is given, in a WebView.
 */
public class EzoeshikiFeaturesFragment extends Fragment {

	/**
	 * The FragmentManager re-creates a page through this constructor; the path is then read back
	 * from the arguments.
	 */
	public EzoeshikiFeaturesFragment() {
	}

	/**
	 * The path is kept in the arguments Bundle, not a field, so it survives re-creation through
	 * the no-argument constructor.
	 */
	public EzoeshikiFeaturesFragment(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_ezoeshiki_feature_page, container, false);
		String url = getArguments().getString("URL");

		WebView webView = (WebView) view.findViewById(R.id.feature_webview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl("file:///" + url);
		return view;
	}
}
