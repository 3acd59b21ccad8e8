/*
 * Shows the grammar main menu and, on each resume, makes sure a comma-separated list of chapter
 * ids is saved in preferences, seeding it with every chapter of the level chosen on the top
 * screen. onResume then sets the localized labels, picks the lesson button image for the selected
 * language, and sizes the five menu labels in pixels. The four category handlers open
 * SelectQuestionActivity with category ids 1 to 4. onLesson opens GrammarSelectionActivity, and
 * onClick opens the chapter selection dialog, seeded with the saved ids and language.
 */
package com.garrebex.vlj_g_b1;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.dialog.MessageDialog;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_g_b1.bean.ChapterBean;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.database.ChapterDatabaseHelper;

import java.util.ArrayList;

/**
 * 文法メインメニュー
 *
 */
public class GrammarMenuActivity extends BaseActivity
                                 implements MessageDialog.MessageDialogButtonListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // TextUtils.isEmpty treats both null and "" as unset, and only then is the id list
        // rebuilt, so a selection saved earlier is kept across resumes.
        String ids = SPUtils.getString("SELECT_CHAPTER_ID", "");

        if (TextUtils.isEmpty(ids) == true) {
            ChapterDatabaseHelper helper = new ChapterDatabaseHelper(getApplicationContext());

            // The level comes from the static selection held by the top screen of the other
            // package.
            ArrayList<ChapterBean> list = helper.getChapter(com.garrebex.vlj_g_b1biz.TopActivity.mSelectLevel.level_id);

            ArrayList<String> strList = new ArrayList<String>();
            for (ChapterBean chapterBean:list) {
                strList.add(String.valueOf(chapterBean.id));
            }
            // The helper is closed only after every id has been copied into strList, since nothing
            // reads the database after this point.
            helper.close();

            // Example: chapters with ids 3, 5 and 8 give "3,5,8". A level with no chapters joins
            // to an empty string, so the same rebuild runs again on the next resume.
            String chapterIds = TextUtils.join(",", strList);

            // 未設定なら、全チャプターIdを設定
            SPUtils.putString("SELECT_CHAPTER_ID", chapterIds);
        }


        // フォントを改めて設定する
        float defaultFontSize = getResources().getDimension(R.dimen.menu_font_size);
        // getDimension returns a pixel value already scaled for the screen density, which is why
        // the setTextSize calls below pass COMPLEX_UNIT_PX rather than SP and avoid scaling twice.
        float fontSizeBig = getResources().getDimension(R.dimen.menu_font_size_big);

        ((TextView)findViewById(R.id.headerTxtTitle)).setText( getLocalizedResourceString("200") );
        ((TextView)findViewById(R.id.textView1)).setText( getLocalizedResourceString("201") );
        ((TextView)findViewById(R.id.textView2)).setText( getLocalizedResourceString("202") );
        ((TextView)findViewById(R.id.textView3)).setText( getLocalizedResourceString("203") );
        ((TextView)findViewById(R.id.textView4)).setText( getLocalizedResourceString("204") );

        TextView textView1 = (TextView)findViewById(R.id.textView1);
        TextView textView2 = (TextView)findViewById(R.id.textView2);
        TextView textView3 = (TextView)findViewById(R.id.textView3);
        TextView textView4 = (TextView)findViewById(R.id.textView4);
        TextView textView5 = (TextView)findViewById(R.id.textView5);
        ImageView lessonBtn = (ImageView)findViewById(R.id.lessonBtn);

        // 日本語のみイラスト変更
        String lang = getSPKeyValueString("select_lang");
        // For Japanese the lesson button gets its own background and textView5 is hidden. Every
        // other language gets the shared background plus a visible localized label.
        if ("ja".equals(lang)) {

            lessonBtn.setBackgroundResource(R.drawable.button_menu_5_ja);

            // 文字も何もなくす
            ((TextView)findViewById(R.id.textView5)).setVisibility(View.GONE);

        } else {
            lessonBtn.setBackgroundResource(R.drawable.button_menu_5);

            // 文字を表示する
            ((TextView)findViewById(R.id.textView5)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textView5)).setText( getLocalizedResourceString("5") );
        }

        Log.v("size", "defaultFontSize : " + defaultFontSize);
        Log.v("size", "fontSizeBig : " + fontSizeBig);

        // Japanese and both Chinese scripts use the larger size. Every other language value,
        // including an unset one, uses the default size.
        if ("ja".equals(lang) || "zh-HanS".equals(lang) || "zh-HanT".equals(lang)) {
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBig);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBig);
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBig);
            textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBig);
            textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBig);
        } else {
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
            textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
            textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
        }



    }


    public void onHinshi(View view) {
        Intent intent = new Intent(getApplicationContext(), SelectQuestionActivity.class);
        // The category id is sent as a long literal, so the receiving screen must read it as a
        // long extra. The other three handlers send 2, 3 and 4 the same way.
        intent.putExtra("category_id", 1l);
        startActivity(intent);
    }

    public void onBunsyo(View view) {
        Intent intent = new Intent(getApplicationContext(), SelectQuestionActivity.class);
        intent.putExtra("category_id", 2l);
        startActivity(intent);
    }
    
    public void onHyougen(View view) {
        Intent intent = new Intent(getApplicationContext(), SelectQuestionActivity.class);
        intent.putExtra("category_id", 3l);
        startActivity(intent);
    }

    public void onEtoOto(View view) {
        Intent intent = new Intent(getApplicationContext(), SelectQuestionActivity.class);
        intent.putExtra("category_id", 4l);
        startActivity(intent);
    }

    public void onLesson(View view) {
        Intent intent = new Intent(getApplicationContext(), GrammarSelectionActivity.class);
        startActivity(intent);
    }

    // チャプター選択画面を開く
    public void selectChapter(View view) {
        LogUtil.v( "test : " + SPUtils.getString("SELECT_CHAPTER_ID", "") );

        // The dialog gets the currently saved id string, so it opens with the chapters seeded in
        // onResume or chosen earlier.
        ChapterSelectionFragment fragment = ChapterSelectionFragment.newInstance(SPUtils.getString("SELECT_CHAPTER_ID", ""), getSPKeyValueString("select_lang"));
        fragment.setOnChapterSelectionListener(new ChapterSelectionFragment.OnChapterSelectionListener() {

            @Override
            public void onChapterSelected(ChapterBean... chapterArray) {
            }
        });
        // The fragment manager owns the dialog once it is shown, under the tag
        // "SelectionFragment".
        fragment.show(getSupportFragmentManager(), "SelectionFragment");

    }





    @Override
    public void onMessageDialogButtonOK(int requestId) {
        switch (requestId) {
            default:
                break;
        }
    }

    @Override
    public void onMessageDialogButtonCancel(int requestId) {
        switch (requestId) {
            default:
        }
    }

    @Override
    public void onClick(View v) {
        // Every view that uses this activity as its click listener opens the chapter selection
        // dialog, whichever view it is.
        selectChapter(v);
    }
}
