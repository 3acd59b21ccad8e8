/*
 * At process start, prepares the shared-preferences helper and the log tag. Then, outside
 * promotion mode, it opens the grammar database once so LangConf can read its language
 * information, and closes it. SPUtils is set up first, so the preference store exists before
 * anything reads it.
 */
package com.garrebex.vlj_g_b1;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // SharePreferenceのインスタンス生成（これを呼び出さないとSharePreferenceが生成されない）
        SPUtils.init(getApplicationContext()) ;

        // ログ出力の用意
        LogUtil.init("grammar") ;

        //プロモーションモードじゃなければ言語情報を設定
        if(TopActivity.sIsPromotion == false){
            //語句DBを加工しアプリのストレージに保存
            final GrammarDatabaseHelper mem = new GrammarDatabaseHelper(getApplicationContext(), "grammar_memorization.sqlite");
            //一度開く
            final SQLiteDatabase db = mem.getReadableDatabase();
            //DBの言語情報を取得して言語カラムと用語タイトルカラムに格納
            LangConf.init(getApplicationContext(), db);
            //一応閉じる
            db.close();
            // Both the database and its helper are closed, because LangConf.init only needs them
            // during the call.
            mem.close();
        }
    }
}
