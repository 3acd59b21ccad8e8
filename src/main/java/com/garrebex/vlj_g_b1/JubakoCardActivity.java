/*
 * Shows the jubako card menu, whose three part-of-speech buttons each open
 * CardDescriptionActivity. The header title comes from a string resource, and the back button runs
 * the base handling and then closes the screen.
 */
package com.garrebex.vlj_g_b1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrebex.vlj_g_b1.common.BaseActivity;

public class JubakoCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_jubako_card);

        // ヘッダーのタイトルの設定
        setHeader(R.string.jubakoCard, false, true, false, 0);

        // 品詞1ボタン
        Button partsOfSpeech1Btn = (Button)findViewById(R.id.partsOfSpeech1Btn);
        // All three buttons build the same Intent with no extras, so the opened screen cannot tell
        // which part of speech was pressed.
        partsOfSpeech1Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(JubakoCardActivity.this, CardDescriptionActivity.class);
                startActivity(intent);
            }
        });

        // 品詞2ボタン
        Button partsOfSpeech2Btn = (Button)findViewById(R.id.partsOfSpeech2Btn);
        partsOfSpeech2Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(JubakoCardActivity.this, CardDescriptionActivity.class);
                startActivity(intent);
            }
        });

        // 品詞3ボタン
        Button partsOfSpeech3Btn = (Button)findViewById(R.id.partsOfSpeech3Btn);
        partsOfSpeech3Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(JubakoCardActivity.this, CardDescriptionActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * 戻るボタン押下時に呼び出されるメソッド
     */
    @Override
    public void onClickBackBtn(View view) {
        // finish runs after the base handler returns, so this screen closes whatever the base
        // handler does.
        super.onClickBackBtn(view);

        //  画面を閉じる
        this.finish();
    }
}
