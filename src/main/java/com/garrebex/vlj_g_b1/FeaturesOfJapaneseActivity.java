/*
 * Shows a fixed screen on the features of Japanese, with its header set from a string resource;
 * back runs the base handler and then finishes.
 */
package com.garrebex.vlj_g_b1;

import android.os.Bundle;
import android.view.View;

import com.garrebex.vlj_g_b1.common.BaseActivity;

/**
 * 日本語の特徴
 */
public class FeaturesOfJapaneseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_features_japanese);
		setHeader(R.string.featuresOfJapanese, false, true, false, 0);
	}

	@Override
	public void onClickBackBtn(View view) {
		super.onClickBackBtn(view);
		finish();
	}

}
