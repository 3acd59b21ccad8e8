/*
 * An explanation menu whose three buttons each start a separate screen: Japanese features,
 * particle roles and jubako cards. No data is passed to those screens. The header shows a title
 * from a string resource, and the back button runs the base handling and then closes this screen.
 */
package com.garrebex.vlj_g_b1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garrebex.vlj_g_b1.common.BaseActivity;

public class HowToEzoeShikiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_howto_ezoeshiki);

        // ヘッダーのタイトルの設定
        setHeader(R.string.titleHowToEzoeShiki, false, true, false, 0);

        // 日本語の特徴ボタン
        Button japaneseFeatureBtn = (Button)findViewById(R.id.japaneseFeatureBtn);
        // The listener uses HowToEzoeShikiActivity.this as the Intent context, so the new screen
        // starts from this activity's task.
        japaneseFeatureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(HowToEzoeShikiActivity.this, FeaturesOfJapaneseActivity.class);
                startActivity(intent);
            }
        });

        // 助詞の役割ボタン
        Button particleRoleBtn = (Button)findViewById(R.id.particleRoleBtn);
        particleRoleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(HowToEzoeShikiActivity.this, ParticleRoleActivity.class);
                startActivity(intent);
            }
        });

        // 重箱カードボタン
        Button jubakoCardBtn = (Button)findViewById(R.id.jubakoCardBtn);
        jubakoCardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(HowToEzoeShikiActivity.this, JubakoCardActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * 戻るボタン押下時に呼び出されるメソッド
     */
    @Override
    public void onClickBackBtn(View view) {
        // finish is called after the base handler returns, so this screen closes whatever the base
        // handler does.
        super.onClickBackBtn(view);

        //  画面を閉じる
        this.finish();
    }
}
