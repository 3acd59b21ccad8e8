/*
 * Hosts the shared EzoeshikiMenuFragment and titles the header. The fragment receives a grammar
 * flag, the current language choice and five translated labels in its argument Bundle. The public
 * methods that take a View open the sub-screens: two plain activities, and two HTML pages. Each
 * HTML page URL is built from a string resource, the language saved under "select_lang" in the
 * "grammer" preferences, and the package name. Back runs the BaseActivity handling and then
 * finishes.
 */
package com.garrebex.vlj_g_b1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrebex.vlj_common.ezoeshiki.EzoeshikiMenuFragment;
import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.ezoeshiki.EzoeshikiFeatures;
import com.garrebex.vlj_g_b1.ezoeshiki.HTMLViewActivity;
import com.garrebex.vlj_g_b1.ezoeshiki.HierarchicalStructure;

public class EzoeshikiMenuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ezoeshikim_menu);
		// While this screen is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ImageButtonPlus headerImgNext =  (ImageButtonPlus) findViewById(R.id.headerImgNext);
		headerImgNext.setVisibility(View.INVISIBLE);
		// fragment
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		EzoeshikiMenuFragment fragment = new EzoeshikiMenuFragment();
		Bundle bundle = new Bundle();
		// 文法か否か isGrammer
		bundle.putBoolean("isGrammer", true);
		// 選択言語が日本語か否か
		bundle.putBoolean("isSelectedJapanese", isSelectedJapanese());
		// 以下、翻訳テキスト
		bundle.putString("ezoeshikiCenter", getLocalizedResourceString("114"));
		// The fragment gets these labels only under these key names, so each key has to stay in
		// step with the one it reads.
		bundle.putString("ezoeshikiFeatures", getLocalizedResourceString("115"));
		bundle.putString("kindOfPartOfSpeech", getLocalizedResourceString("116"));
		bundle.putString("typeOfParticle", getLocalizedResourceString("117"));
		bundle.putString("hierarchicalStructure", getLocalizedResourceString("118"));
		fragment.setArguments(bundle);
		// onCreate runs this on every creation, so each recreation puts in a new fragment under
		// the same tag.
		t.replace(R.id.contentsFragment, fragment, "contentsFragment");
		t.commit();

		// ヘッダ
		TextViewAutoResizeFont headerTxtTitle =  (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
		headerTxtTitle.setText(getLocalizedResourceString("113"));
	}

	/**
	 * 日本語の特徴
	 * @param view
	 */
	public void ezoeshikiFeatures(View view) {
		Intent intent = new Intent(this, EzoeshikiFeatures.class);
		startActivity(intent);
	}
	/**
	 * 階層構造
	 * @param view
	 */
	public void hierarchicalStructure(View view) {
		Intent intent = new Intent(this, HierarchicalStructure.class);
		startActivity(intent);
	}
	/**
	 * 品詞の種類
	 * @param view
	 */
	public void kindOfPartOfSpeech(View view) {
		// The format receives the language code first and the package name second, so this order
		// must match the placeholders in the resource.
		String mURL = (getString(R.string.hinshiIchiran, getSelectLang(), getPackageName()));
		Intent intent = new Intent(this, HTMLViewActivity.class);
		intent.putExtra("URL", mURL);
		intent.putExtra("TITLE", getLocalizedResourceString("120")); // 翻訳テキスト
		startActivity(intent);
	}
	private String getSelectLang() {
		SharedPreferences prefs = getSharedPreferences("grammer", Context.MODE_PRIVATE);
		// When nothing is saved, it falls back to the language code of LangConf's default locale.
		String lang = prefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());
		return lang;
	}
	/**
	 * 助詞の種類
	 * @param view
	 */
	public void typeOfParticle(View view) {
		String mURL = (getString(R.string.joshiIchiran, getSelectLang(), getPackageName()));
		Intent intent = new Intent(this, HTMLViewActivity.class);
		intent.putExtra("URL", mURL);
		intent.putExtra("TITLE", getLocalizedResourceString("121")); // 翻訳テキスト
		startActivity(intent);
	}

	/**
	 * 戻るボタン
	 */
	@Override
	public void onClickBackBtn(View view) {

		// Runs the base back handling first, then closes this screen.
		super.onClickBackBtn(view);
		// 前画面へ戻る
		finish();
	}
}
