/*
 * Base screen for the app's activities, combining header setup, typed access to one private
 * SharedPreferences file, localized message lookup, navigation to the conversation, learning,
 * training and settings screens, and opening lesson videos in an external viewer. onCreate must
 * run first, because it creates the LocalizationManager that the language setter, message lookup
 * and offline alert all use, and it migrates an older language flag into the selected-language
 * keys. The language code stored under KEY_SELECT_LANG feeds every localized lookup, and writing
 * it through setSPKeyValue also switches the LocalizationManager. Subclasses set the transition
 * animations before the navigation buttons are pressed.
 */
package com.garrebex.vlj_g_b1.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.activity.CommonActivity;
import com.garrebex.vlj_common.bean.LangConfBean;
import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.ConversationActivity;
import com.garrebex.vlj_g_b1.LearningActivity;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.SettingActivity;
import com.garrebex.vlj_g_b1.TrainingList1Activity;
import com.garrebex.vlj_g_b1.bean.LanguageBean;
import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;
import com.garrebex.vlj_g_b1.login.LoginUtil;
import com.garrebex.vlj_g_b1.util.LocalizationManager;

import java.io.UnsupportedEncodingException;

/**
 * ベースとなるActivityクラス
 * 全ての画面のActivity　はこのクラスを引き継ぐ
 * 
 * 
 *
 */
public class BaseActivity extends CommonActivity {
    /**
     * Every getter and setter below reopens this file by name in private mode, so all screens read
     * and write the same store.
     */
    public static final String PREF_KEY = "grammer"; // SharedPreferencesファイル名
    private static final String KEY_ID = "id";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_DB_VERSION = "DBVersion";
    public static final String KEY_ANSWER_HISTRY_MODE = "answer_histry";
    public static final String KEY_DB_MUST_UPDATE = "DB";


    /**
     * Holds the language code read by getSPKeyValueString, getLocalizedResourceString,
     * isSelectedJapanese and showOfflineAlert; the display-name key below is written alongside it
     * during the migration in onCreate.
     */
    public static final String KEY_SELECT_LANG = "select_lang";
    public static final String KEY_SELECT_LANG_DISP = "select_lang_disp";

    /**
     * 端末言語自動
     */
    public static final String ANSWER_HISTRY_MODE_AUTO = "0";
    
    /**
     * 端末言語選択したほうがよい場合
     */
    public static final String ANSWER_HISTRY_MODE_SEMI_AUTO = "1";
    
    /**
     * 端末言語選択
     */
    public static final String ANSWER_HISTRY_MODE_MANUAL = "2";
    
    /**
     * ビジネス版のパッケージ名
     */
    private static final String BUSSINESS_VER_PACKAGE = "com.garrebex.vlj_g_b1biz";
    
    /**
     * Reassigned by each accessor just before use, so it points at the PREF_KEY file whichever
     * method runs first.
     */
    SharedPreferences pref;
    
    private LocalizationManager mLocalizationManager;
    
    /**
     * 会話授業画面を開く場合の引数用のフラグ
     */
    public static final boolean SCREEN_CONV = true;

    /**
     * 学習授業画面を開く場合の引数用のフラグ
     */
    public static final boolean SCREEN_LEARN = false;
    
    /**
     * Static, so one value is shared by every activity instance in the process; it starts as "-1"
     * until something assigns it.
     */
    public static String strLessonId ="-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here before any call to the language setter, getLocalizedResourceString or
        // showOfflineAlert, since those dereference it.
        mLocalizationManager = LocalizationManager.getInstance(this);
        pref = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        // One-time migration: a stored KEY_LANGUAGE boolean of true becomes English in
        // KEY_SELECT_LANG and KEY_SELECT_LANG_DISP; true or false, the old key is then removed, so
        // the block does nothing on later launches.
        if (pref.contains(KEY_LANGUAGE)) {
            SharedPreferences.Editor editor = pref.edit();
            if (getSPKeyValueBoolean(KEY_LANGUAGE)) {
                LanguageBean langObj = new LanguageBean();
                LangConfBean conf = LangConf.getEnglish();
                langObj.displayName = conf.getDisplayName();
                langObj.languageName = conf.getLanguage();
                // Only the two strings are persisted; isSelected stays in this temporary object.
                langObj.isSelected = true;

                editor.putString(KEY_SELECT_LANG, langObj.languageName);
                editor.putString(KEY_SELECT_LANG_DISP, langObj.displayName);
                editor.commit();
            }
            // Sits outside the inner if, so a false flag is discarded too; this second commit
            // saves the removal.
            editor.remove(KEY_LANGUAGE);
            editor.commit();
        }
    }
    
    /**
     * タイトルを引数で動的にセットする
     * 
     * @param titleData タイトル
     * @param frHeaderNext 次のImage
     * @param frHeaderBack Backの画像
     * @param isShow ビジネス版とプロモーション版の切り替え
     */
    protected void setHeader(String titleData, boolean frHeaderNext,
            boolean frHeaderBack, boolean isShow, int actTranslation) {
        TextViewAutoResizeFont title = (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
        ImageView next = (ImageView) findViewById(R.id.headerImgNext);
        ImageView back = (ImageView) findViewById(R.id.headerImgBack);
        FrameLayout transitionLayout = (FrameLayout) findViewById(R.id.headerLayoutTransition);
        title.setText(titleData);
        // INVISIBLE keeps the button's space in the header layout, unlike GONE, so the remaining
        // header items keep their positions.
        if(!frHeaderNext) {
            next.setVisibility(View.INVISIBLE);
        }

        if(!frHeaderBack) {
            back.setVisibility(View.INVISIBLE);
        }
        
        // The business package gets the business layout, any other package the promotion one; each
        // call adds one more inflated view to the FrameLayout, so calling this twice on a screen
        // stacks two views.
        if(isShow) {
           View addView;
           if(isBussinessVersion()) {
               addView = getLayoutInflater().inflate(R.layout.transition_bussiness, null);
           } else {
               addView = getLayoutInflater().inflate(R.layout.transition_promotion, null);
           }
           transitionLayout.addView(addView);
        }
    }
    
    /**
     * タイトルをｉｄでセットできる
     * 
     * @param titleId 文字列ｉｄ
     * @param frHeaderNext 次のボタンイメージ
     * @param frHeaderBack Backのボタンイメージ
     * @param isShow　ビジネス版とプロモーション版の切り替え
     */
    protected void setHeader(int titleId, boolean frHeaderNext, boolean frHeaderBack,
            boolean isShow, int actTranslation) {
        
        // Applies the same button-visibility and transition-view rules as the String variant
        // above.
        ImageView next = (ImageView) findViewById(R.id.headerImgNext);
        ImageView back = (ImageView) findViewById(R.id.headerImgBack);
        FrameLayout transitionLayout = (FrameLayout) findViewById(R.id.headerLayoutTransition);
        
        if(!frHeaderNext) {
            next.setVisibility(View.INVISIBLE);
        }

        if(!frHeaderBack) {
            back.setVisibility(View.INVISIBLE);
        }
        
        if(isShow) {
           View addView;
           if(isBussinessVersion()) {
               addView = getLayoutInflater().inflate(R.layout.transition_bussiness, null);
           } else {
               addView = getLayoutInflater().inflate(R.layout.transition_promotion, null);
           }
           transitionLayout.addView(addView);
        }
    }

    /**
     * タイトル画像をｉｄでセットできる
     * 
     * @param titleId 文字列ｉｄ
     * @param frHeaderNext 次のボタンイメージ
     * @param frHeaderBack Backのボタンイメージ
     * @param isShow　ビジネス版とプロモーション版の切り替え
     */
    protected void setHeaderFromImage(int titleId, boolean frHeaderNext, boolean frHeaderBack,
            boolean isShow, int actTranslation) {
        TextViewAutoResizeFont title = (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
        // GONE removes the text title from the layout so the image at headerImgBackground stands
        // alone; unlike setHeader, no transition view is added.
        title.setVisibility(View.GONE);
        ImageView title_img = (ImageView) findViewById(R.id.headerImgBackground);
        ImageView next = (ImageView) findViewById(R.id.headerImgNext);
        ImageView back = (ImageView) findViewById(R.id.headerImgBack);

        title_img.setImageResource(titleId);
        
        if(!frHeaderNext) {
            next.setVisibility(View.INVISIBLE);
        }

        if(!frHeaderBack) {
            back.setVisibility(View.INVISIBLE);
        }
        
    }
    
    /**
     * 
     *　シェアVersionかビジネスVersionかの判断
     * 
     * @return ビジネスVersionならtrue,シェアVersionならfalse
     */
    protected boolean isBussinessVersion() {
        // Exact match only: any other package name, including one with an extra suffix, counts as
        // the share version.
        return getPackageName().equals(BUSSINESS_VER_PACKAGE);
    }
    
    /**
     * Backが押された場合の処理
     * 
     * 画面遷移機能を殺されて、戻るだけの処理
     */
    public void onClickBackBtn(View view) {
          // Both back handlers only close the current activity, returning to whatever is below it
          // in the task.
          finish();
    }
    
    /**
     * Backが押された場合の処理
     * 
     * 画面遷移機能を殺されて、戻るだけの処理
     */
    public void onClickBack(View view) {
          finish();
    }
    
    /**
     * 設定画面を表示する
     * 各画面に設定画面を呼ぶメソッドです
     */
    public void onClickMenu(View view) {
        // 言語設定画面を表示
        Intent intent = new Intent(getApplicationContext() , SettingActivity.class);
        // With CLEAR_TOP, if the settings screen is already in the task, the activities above it
        // are finished and it comes forward instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    /**
     * SharedPreferencesの値を取得する。（boolean）
     * 
     * @param key キー
     * @return 値
     */
    public boolean getSPKeyValueBoolean(String key) {
        pref = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        // A missing key yields false.
        return pref.getBoolean(key, false);
    }
    
    /**
     * SharedPreferencesの値を取得する。（String）
     * 
     * @param key キー
     * @return 値
     */
    public String getSPKeyValueString(String key) {

        // Only the selected-language key gets a computed default; for any other missing string key
        // the result is null.
        String defValue = null;
        if (TextUtils.equals(key, KEY_SELECT_LANG)) {
            LangConfBean defaultLang = LangConf.getDefalutLang();
            // With a LangConf default, its language code is the fallback; otherwise "ja" is used
            // and LangConf is initialised from the grammar_memorization database so later calls
            // find a default. This call still falls back to "ja", since defValue was fixed before
            // the init, e.g. a first run with nothing stored returns "ja".
            if (defaultLang != null) {
                defValue = defaultLang.getLanguage();
            } else {
                defValue = "ja";

                // 管理系DB（DefaultLangを入れるだけのためだけにオープンする）
                GrammarDatabaseHelper mem = new GrammarDatabaseHelper(
                        getApplicationContext(), 
                        "grammar_memorization.sqlite");
                SQLiteDatabase db = mem.getReadableDatabase();
                LangConf.init(getApplicationContext(), db);
                // Database and helper are closed right after init, so LangConf.init has to finish
                // reading from db before returning.
                db.close();
                mem.close();
            }
        }
        pref = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }
    
    /**
     * 
     * keyのIntValueを取得する
     * 
     * @param key 検索キー
     * @return　IntValue
     */
    public int getSPKeyValueInt(String key) {
        pref = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE); 
        // A missing key yields 0.
        return pref.getInt(key, 0);
    }
        
    /**
     * SharedPreferencesの値を保存する。（boolean）
     * 
     * @param key キー
     * @param word 値
     */
    public void setSPKeyValue (String key, boolean word) {
        pref = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = pref.edit();          
        editor.putBoolean(key, word);

        // commit writes synchronously, so a read straight after this call sees the new value.
        editor.commit();
    }
    
    /**
     * SharedPreferencesの値を保存する。（String）
     * 
     * @param key キー
     * @param word 値
     */
    public void setSPKeyValue (String key, String word) {
        pref = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = pref.edit();          
        editor.putString(key, word);
        editor.commit();
        // Saving the selected language also switches the LocalizationManager, so later lookups use
        // the new language; other keys are only stored.
        if(TextUtils.equals(key, KEY_SELECT_LANG)) {
            refreshLocalizationData(word);
        }
    }

    /**
     * 
     * keyのvalueを書き換える
     * 
     * @param key キー
     * @param value 値
     */
    public void setSPKeyValue(String key, int value) {
         pref = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE); 
         SharedPreferences.Editor editor = pref.edit();
         editor.putInt(key, value);
         editor.commit();
     }
    
    /**
     * 言語データを更新する
     * 
     * @param lang
     */
    private final void refreshLocalizationData(String lang) {
        mLocalizationManager.changeLang(lang);
    }
    
    /**
     * 　多言語辞書ライブラリを用いて選択されている言語設定に応じたメッセージを返却する。
     * @param identifier　メッセージＩＤ
     * @return　選択言語に応じた文字列
     */
    protected final String getLocalizedResourceString (String identifier) {
        // The language is read from preferences on every call, so a change saved through
        // setSPKeyValue takes effect on the next lookup.
        String lang = getSPKeyValueString(KEY_SELECT_LANG);
        String ret = mLocalizationManager.getLocalizedMessageResource(identifier, lang);
        //エスケープは変換されないので手動で行う
        String new_line = null; 
        try {
            // The literal is the three characters backslash, backslash, n; they are ASCII, so
            // decoding their ISO-8859-1 bytes as UTF-8 gives the same text back.
            byte[] bytes = "\\\\n".getBytes("ISO-8859-1");
            new_line = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If either charset is unavailable, the message comes back without newline conversion.
            return ret;
        }
        // As a regex this pattern matches a literal backslash followed by n, so a message stored
        // as the text A\nB becomes A, a real line break, then B.
        ret = ret.replaceAll(new_line, "\n");
        return ret;
    }
    
    /**
     * 日本語が選択されているか判定する
     * 
     * @return trueのとき日本語選択
     */
    protected final boolean isSelectedJapanese() {
        String lang = getSPKeyValueString(KEY_SELECT_LANG);
        // Because of the "ja" fallback in getSPKeyValueString, this is also true when no language
        // is stored and LangConf has no default.
        return TextUtils.equals(lang, "ja");
    }
    
    /**
     * 現在ログインしているデバイスのIDかチェックする
     * 
     * 
     * @return　同じであればtrue
     */
    public boolean checkLoginID() {
        // KEY_ID has no computed default, so when no id has been stored the stored value is null
        // and the comparison gives false.
        String newerKey = LoginUtil.createLoginId(this);
        String originalKey = getSPKeyValueString(KEY_ID);
        return newerKey.equals(originalKey);
    }

    /**
     * 会話ボタンが押されたときの処理
     * 
     * @param view
     */
    public void onClickTalk(View view) {
        Intent intent = new Intent(this, ConversationActivity.class);
        // Same CLEAR_TOP behaviour as the settings menu: an existing instance of the target screen
        // is reused and the screens above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // overridePendingTransition applies to the start just requested, so it must follow
        // startActivity; setTransitionTalk must have been called first, because switching on a
        // null enum throws NullPointerException.
        transitionAnimation(mTransitionTalk);
    }
    
    /**
     * 学習ボタンが押されたときの処理
     * 
     * @param view
     */
    public void onClickLearning(View view) {
        Intent intent = new Intent(this, LearningActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Needs setTransitionLearning to have been called before this button is pressed, for the
        // same null-switch reason as the talk button.
        transitionAnimation(mTransitionLearning);
    }
    
    /**
     * 追加学習ボタンが押されたときの処理
     * 
     * @param view
     */
    public void onClickTraining(View view) {
        Intent intent = new Intent(this, TrainingList1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Needs setTransitionTraining to have been called before this button is pressed, for the
        // same null-switch reason as the talk button.
        transitionAnimation(mTransitionTraining);
    }

    /**
     * アニメーションを実行する。<br/>
     * アニメーションは共通の定数で指定
     * 
     * @param transition アニメーションの種類の指定
     */
    public void transitionAnimation(ActivityTransition transition) {
        // Each case pairs an enter animation for the incoming screen with an exit animation for
        // the current one; TOP uses the down pair and BOTTOM the up pair.
        switch (transition) {
            case LEFT:
                overridePendingTransition(R.anim.activity_left_enter,
                        R.anim.activity_left_exit);
                break;
            case RIGHT:
                overridePendingTransition(R.anim.activity_right_enter,
                        R.anim.activity_right_exit);
                break;
            case TOP:
                overridePendingTransition(R.anim.activity_down_enter,
                        R.anim.activity_down_exit);
                break;
            case BOTTOM:
                overridePendingTransition(R.anim.activity_up_enter,
                        R.anim.activity_up_exit);
                break;
        }
    }
    
    /**
     * Subclasses use these three setters to choose how the talk, learning and training buttons
     * animate.
     */
    protected void setTransitionTalk(ActivityTransition transitionTalk) {
        mTransitionTalk = transitionTalk;
    }

    protected void setTransitionLearning(ActivityTransition transitionLearning) {
        mTransitionLearning = transitionLearning;
    }

    protected void setTransitionTraining(ActivityTransition transitionTraining) {
        mTransitionTraining = transitionTraining;
    }

    /**
     * アニメーション種類の指定
     */
    public enum ActivityTransition {LEFT, RIGHT, TOP, BOTTOM }
    
    /**
     * 画面遷移アニメーションの切り替えができる
     * 
     * 現在遷移先をLeft,Right,Top,Bottomの4種類指定できる
     */
    private ActivityTransition mTransitionTalk;
    private ActivityTransition mTransitionLearning;
    private ActivityTransition mTransitionTraining;
    
    
    
   /**
    * kbn picks the lesson type, matching SCREEN_CONV (true, conversation) and SCREEN_LEARN (false,
    * learning), and number picks lesson 0, 1 or 2; the resulting address is handed to whatever app
    * handles ACTION_VIEW.
    */
   public void openVideo(boolean kbn, int number){
       
       ConnectivityManager cm = (ConnectivityManager)getApplicationContext()
               .getSystemService(Context.CONNECTIVITY_SERVICE);
       
       //ネットワークの状態をチェック
       NetworkInfo ni = cm.getActiveNetworkInfo();
       // A null active network means no connection, so the offline alert is shown instead of
       // leaving the app.
       if (null != ni) {
           //ネットワークに接続OK

           //ビデオの開始
           String url = new String();
           if(true == kbn){
             //会話授業の場合
               switch(number){
                  case 0:
                     url = "http://video.example/app/grammar_b1/video/s001/talk";
                     break;
                  case 1:
                     url = "http://video.example/app/grammar_b1/video/s002/talk";
                     break;
                  case 2:
                     url = "http://video.example/app/grammar_b1/video/s003/talk";
                     break;
              } 
           }else{
               //学習授業の場合
             switch(number){
                case 0:
                   url = "http://video.example/app/grammar_b1/video/s001/grammar";
                   break;
                case 1:
                   url = "http://video.example/app/grammar_b1/video/s002/grammar";
                   break;
                case 2:
                   url = "http://video.example/app/grammar_b1/video/s003/grammar";
                   break;
            }  
           }
           
           Uri uri = Uri.parse(url);
           Intent intent = new Intent(Intent.ACTION_VIEW, uri);
           startActivity(intent);

       } else{
           //ネットワークに接続していない場合
           showOfflineAlert();
       }
   }
    /**
     * オフライン時のAlert表示
     */
    
    private void showOfflineAlert() {

        // Message and button label are both looked up by identifier in the currently selected
        // language.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        final String lang = getSPKeyValueString(KEY_SELECT_LANG);
        alertDialogBuilder.setMessage(mLocalizationManager
                .getLocalizedMessageResource("58", lang));
        alertDialogBuilder.setPositiveButton(mLocalizationManager
                .getLocalizedMessageResource("183", lang),
                new DialogInterface.OnClickListener() {
                    // The empty listener just lets the positive button close the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        
        // Cancelable, so the back key or an outside tap also dismisses the alert.
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        //メッセージの中央寄せ
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        // The message view is looked up after show(), because the dialog builds its views when
        // first shown.
        messageText.setGravity(Gravity.CENTER);
    }
}
