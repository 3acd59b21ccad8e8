/*
 * Screen that hosts the shared hierarchical-structure fragment, passes it four localized strings
 * and a language code, and forwards window focus changes to it. The language comes from the same
 * "grammer" preference as the other screens but is narrowed to Japanese or English.
 */
package com.garrebex.vlj_g_b1.ezoeshiki;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garrebex.vlj_common.ezoeshiki.HierarchicalStructureFragment;
import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.common.BaseActivity;

public class HierarchicalStructure extends BaseActivity {

    /**
     * Kept so onWindowFocusChanged can reach the fragment, because fragments do not receive that
     * callback themselves; it is set in onCreate, which runs before any focus change.
     */
    private HierarchicalStructureFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezoeshiki_base);

        setHeader(R.drawable.banner, false, true, false, 0);
        // メインFragementを追加
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment = new HierarchicalStructureFragment();
        Bundle bundle = new Bundle();
        bundle.putString("baloonText", getLocalizedResourceString("129"));
        bundle.putString("strBtnTry", getLocalizedResourceString("130"));
        bundle.putString("strTxt", getLocalizedResourceString("131"));
        bundle.putString("translation", getLocalizedResourceString("135"));
        bundle.putString("lang", getSelectLang());
        fragment.setArguments(bundle);
        // Always replaces the container, so a recreated activity gets a fresh fragment and the
        // field keeps pointing at the fragment actually shown.
        fragmentTransaction.replace(R.id.contentsFragment, fragment, "contentsFragment");
        fragmentTransaction.commit();

        TextViewAutoResizeFont txtTite = (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
        txtTite.setText(getLocalizedResourceString("122"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwarded after super, so the fragment sees the same focus state as the window.
        fragment.onWindowFocusChanged(hasFocus);
    }

    /**
     * Reads the stored language and narrows it: "ja" and "en" pass through, and anything else,
     * such as "fr" or a default from LangConf that is neither, becomes "en".
     */
    private String getSelectLang() {
        SharedPreferences prefs = getSharedPreferences("grammer", Context.MODE_PRIVATE);
        String lang = prefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());
        // 日本語・英語以外は英語にする
        if (!"ja".equals(lang) && !"en".equals(lang)) {
            lang = "en";
        }
        return lang;
    }
}
