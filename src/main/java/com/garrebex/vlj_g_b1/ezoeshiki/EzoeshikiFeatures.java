/*
 * Screen that shows the shared main-features fragment under a banner header, with the next button
 * hidden and the back button shown. The fragment receives the user's selected language, read from
 * the "grammer" preferences under "select_lang" and falling back to LangConf's default language
 * code.
 */
package com.garrebex.vlj_g_b1.ezoeshiki;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrebex.vlj_common.ezoeshiki.EzoeshikiMainFeaturesFragment;
import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.common.BaseActivity;

public class EzoeshikiFeatures extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezoeshiki_base);

        setHeader(R.drawable.banner, true, true, false, 0);
        ((ImageButtonPlus) findViewById(R.id.headerImgNext)).setVisibility(View.INVISIBLE);
        // 戻るボタンは表示する
        ((ImageButtonPlus) findViewById(R.id.headerImgBack)).setVisibility(View.VISIBLE);


        // メインFragementを追加
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        EzoeshikiMainFeaturesFragment fragment = new EzoeshikiMainFeaturesFragment();
        Bundle bundle = new Bundle();
        // 選択中の言語をFragmentに渡す
        SharedPreferences prefs = getSharedPreferences("grammer", Context.MODE_PRIVATE);
        // Any stored language is passed through as is; unlike HierarchicalStructure, there is no
        // narrowing to Japanese or English.
        String lang = prefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());
        bundle.putString("lang", lang);
        fragment.setArguments(bundle);
        // When the activity is recreated, the fragment manager restores the fragment with its pages.
        if (savedInstanceState == null) {
            fragmentTransaction.replace(R.id.contentsFragment, fragment, "contentsFragment");
            fragmentTransaction.commit();
        }

        // Set outside the savedInstanceState check, so the title is applied on every creation,
        // restored or not.
        TextViewAutoResizeFont txtTite = (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
        txtTite.setText(getLocalizedResourceString("119"));
    }
}
