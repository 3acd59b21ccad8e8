/*
 * Shows a static screen from the activity_features_japanese layout under the cardDescription
 * header, and closes itself when the header's back button is pressed.
 */
package com.garrebex.vlj_g_b1;

import android.os.Bundle;
import android.view.View;

import com.garrebex.vlj_g_b1.common.BaseActivity;

public class CardDescriptionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features_japanese);
        setHeader(R.string.cardDescription, false, true, false, 0);
    }

    @Override
    public void onClickBackBtn(View v){
        super.onClickBackBtn(v);
        finish();
    }
}
