/*
 * Base activity for the app's top-level screens: it sets up the shared header, stores settings in
 * one private SharedPreferences file, and serves localized strings. onCreate moves a legacy
 * boolean language flag into the current language keys before subclasses read settings. Setting
 * the selected language through setSPKeyValue also switches LocalizationManager, so stored value
 * and loaded strings stay in step. The onClick handlers open the conversation, learning, training
 * and settings screens, and apply the per-screen transition animations that subclasses register
 * through the setTransition* methods. openVideo checks connectivity first and falls back to a
 * localized offline dialog.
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

import com.garrebex.vlj_common.bean.LangConfBean;
import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.AuthActivity;
import com.garrebex.vlj_g_b1.ConversationActivity;
import com.garrebex.vlj_g_b1.LearningActivity;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.SettingActivity;
import com.garrebex.vlj_g_b1.TrainingList1Activity;
import com.garrebex.vlj_g_b1.bean.LanguageBean;
import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;
import com.garrebex.vlj_g_b1.util.LocalizationManager;

import java.io.UnsupportedEncodingException;

/**
 * Abstract, so each concrete screen supplies its own layout; the header methods expect the layout
 * to contain the header views they look up by id.
 */
public abstract class BaseTopActivity extends AuthActivity {

	/**
	 * Direction argument for transitionAnimation; each value maps to one enter/exit animation
	 * pair.
	 */
	public enum ActivityTransition {
		LEFT,
		RIGHT,
		TOP,
		BOTTOM
	}
	
	
	public static final String KEY_DB_VERSION = "DBVersion";
	public static final String KEY_DB_MUST_UPDATE = "DB";
	/**
	 * Name of the SharedPreferences file that every getter and setter below opens in private mode.
	 */
	public static final String PREF_KEY = "grammer";
	public static final String KEY_ANSWER_HISTRY_MODE = "answer_histry";
    /**
     * String values stored under KEY_ANSWER_HISTRY_MODE.
     */
    public static final String ANSWER_HISTRY_MODE_AUTO = "0";
    public static final String ANSWER_HISTRY_MODE_SEMI_AUTO = "1";
    public static final String ANSWER_HISTRY_MODE_MANUAL = "2";
    public static final String KEY_SELECT_LANG = "select_lang";
    /**
     * Legacy boolean key; onCreate converts it into KEY_SELECT_LANG and KEY_SELECT_LANG_DISP and
     * then deletes it.
     */
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_SELECT_LANG_DISP = "select_lang_disp";
	/**
	 * Values for openVideo's screen argument: false picks the grammar video and true the
	 * conversation video.
	 */
	public static final boolean SCREEN_LEARN = false;	//!< 使い方なのか練習なのか 学習
	public static final boolean SCREEN_CONV = true;		//!< 使い方なのか練習なのか 会話
	/**
	 * Static, so one value is shared by every instance of every subclass for the life of the
	 * process.
	 */
	public static String strLessonId = "-1"; //シーン番号

	private static final String KEY_ID = "id";

	private static final String BUSSINESS_VER_PACKAGE = "com.garrebex.vlj_g_b1biz";

	/**
	 * Animations used by onClickTalk, onClickLearning and onClickTraining; a subclass sets them
	 * through the setTransition* methods before those handlers run.
	 */
	private ActivityTransition mTransitionTalk;
	private ActivityTransition mTransitionLearning;
	private ActivityTransition mTransitionTraining;

	/**
	 * Reassigned by every getter and setter below, so it always refers to the PREF_KEY file.
	 */
	SharedPreferences pref;

	// method : Activity
	////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mLocalizationManager = LocalizationManager.getInstance(this);
	    pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
	    
	    // Migration runs only while the legacy key exists; because the key is removed below, it
	    // takes effect at most once.
	    if ( pref.contains(KEY_LANGUAGE) ) {
	    	SharedPreferences.Editor e = pref.edit();
	    	// Only a stored true selects English; a false value just gets deleted and leaves the
	    	// language settings untouched.
	    	if ( getSPKeyValueBoolean(KEY_LANGUAGE) ) {
	    		LanguageBean langObj = new LanguageBean();
	    		LangConfBean conf = LangConf.getEnglish();
	    		langObj.displayName = conf.getDisplayName();
	    		langObj.languageName =  conf.getLanguage();
	    		langObj.isSelected = true;
	    		e.putString(KEY_SELECT_LANG, langObj.languageName);
	    		e.putString(KEY_SELECT_LANG_DISP, langObj.displayName); // Englishのとき
	    		// Commits the language keys before the removal, so they are saved even if the
	    		// second commit fails.
	    		e.commit();
	    	}
	    	// The key is removed whether its value was true or false.
	    	e.remove(KEY_LANGUAGE);
	    	e.commit();
	    }
	}

	// method : ヘッダ
	////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * タイトル文字列指定あり
	 * @param titleData
	 * @param blnNextBtn
	 * @param blnBackBtn
	 * @param showTransition
     * @param nowTransition
	 */
	protected void setHeader(String titleData, boolean blnNextBtn, boolean blnBackBtn, boolean showTransition, int nowTransition) {
		// The header views must exist in the subclass layout; each button is only ever hidden
		// here, never made visible again.
		TextViewAutoResizeFont textTitle = (TextViewAutoResizeFont)findViewById(R.id.headerTxtTitle);
		ImageView btnNext = (ImageView)findViewById(R.id.headerImgNext);
		ImageView btnBack = (ImageView)findViewById(R.id.headerImgBack);
		FrameLayout layoutTransition = (FrameLayout)findViewById(R.id.headerLayoutTransition);

		textTitle.setText(titleData);
		
		// ボタンの制御
		if (!blnNextBtn) {
	        btnNext.setVisibility(View.INVISIBLE);
		}
        if (!blnBackBtn) {
	        btnBack.setVisibility(View.INVISIBLE);
        }
	    // The transition view is appended to the frame, so calling this twice with showTransition
	    // true stacks two copies.
	    if (showTransition) {
	    	View transitionViewObj;
		    // The layout chosen depends on whether the installed package is the business build.
		    if (isBussinessVersion()) {
		        transitionViewObj = getLayoutInflater().inflate(R.layout.transition_bussiness, null);
		    } else {
		        transitionViewObj = getLayoutInflater().inflate(R.layout.transition_promotion, null);
		    }
	        layoutTransition.addView(transitionViewObj);
	    }
	}

	/**
	 * タイトルは変更せず、ボタンと遷移ビューのみ設定
	 * @param titleResource
	 * @param blnNextBtn
	 * @param blnBackBtn
	 * @param showTransition
	 * @param nowTransition
	 */
	protected void setHeader(int titleResource, boolean blnNextBtn, boolean blnBackBtn, boolean showTransition, int nowTransition) {

		// Same button and transition handling as the String overload, but the title view is left
		// as the layout defines it.
		ImageView btnNext = (ImageView)findViewById(R.id.headerImgNext);
		ImageView btnBack = (ImageView)findViewById(R.id.headerImgBack);
		FrameLayout layoutTransition = (FrameLayout)findViewById(R.id.headerLayoutTransition);
		
		// ボタンの制御
		if (!blnNextBtn) {
	        btnNext.setVisibility(View.INVISIBLE);
		}
        if (!blnBackBtn) {
	        btnBack.setVisibility(View.INVISIBLE);
        }
        if (showTransition) {
        	View transitionViewObj;
        	if (isBussinessVersion()) {
            	transitionViewObj = getLayoutInflater().inflate(R.layout.transition_bussiness, null);
        	} else {
            	transitionViewObj = getLayoutInflater().inflate(R.layout.transition_promotion, null);
        	}
            layoutTransition.addView(transitionViewObj);
        }
	    
	}
	

	/**
	 * タイトル画像指定あり
	 * @param titleResourceId
	 * @param blnNextBtn
	 * @param blnBackBtn
	 * @param showTransition
	 * @param nowTransition
	 */
	protected void setHeaderFromImage(int titleResourceId, boolean blnNextBtn, boolean blnBackBtn, boolean showTransition, int nowTransition) {
		// タイトルテキストの削除
		TextViewAutoResizeFont textTitle = (TextViewAutoResizeFont)findViewById(R.id.headerTxtTitle);
		// GONE takes the text out of the layout so the title image is not covered, while hidden
		// buttons below use INVISIBLE and keep their space.
		textTitle.setVisibility(View.GONE);
		// タイトル画像
		ImageView imgTitle = (ImageView)findViewById(R.id.headerImgBackground);			
		ImageView btnNext = (ImageView)findViewById(R.id.headerImgNext);
		ImageView btnBack = (ImageView)findViewById(R.id.headerImgBack);		
			
		imgTitle.setImageResource(titleResourceId);
		if (!blnNextBtn) {
	        btnNext.setVisibility(View.INVISIBLE);
		}
        if (!blnBackBtn) {
	        btnBack.setVisibility(View.INVISIBLE);
        }

	}

	protected boolean isBussinessVersion() {
		// Compares the running package name with the fixed business package name, so the same code
		// can tell the two builds apart.
		return getPackageName().equals(BaseTopActivity.BUSSINESS_VER_PACKAGE);
	}

	// method : Listener
	////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 前の画面へ戻る
	 * @param view
	 */
	public void onClickBackBtn(View view) {
		// Both back handlers just close this activity and return to whatever is beneath it in the
		// task.
		finish();
	}
	public void onClickBack(View view) {
		finish();
	}
	public void onClickMenu(View view) {
		Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
		// 他のアクティビティで生きている自分より上のアクティビティをすべて破棄。新しいアクティビティだけ残す
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * SharedPreference 取得処理（Boolean）
	 * @param strKey
	 * @return
	 */
	public boolean getSPKeyValueBoolean(String strKey){
        // Missing keys read as false.
        pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        boolean ret = pref.getBoolean(strKey, false);
        return ret;
	}

	/**
	 * SharedPreference 取得処理（String）
	 * @return
	 */
	public String getSPKeyValueString(String strKey) {

        String default_value = null;
        // Only the language key gets a computed default; any other missing key returns null.
        if ( TextUtils.equals(strKey, KEY_SELECT_LANG) ) {
        	LangConfBean conf = LangConf.getDefalutLang();
        	if ( conf != null ) {
        		default_value = conf.getLanguage();
        	} else {
        		// With no default language configured, this call falls back to "ja" and
        		// initializes LangConf from the grammar database, so later calls can take the
        		// configured default.
        		default_value = "ja";
                GrammarDatabaseHelper mem = new GrammarDatabaseHelper(getApplicationContext(), "grammar_memorization.sqlite");
                SQLiteDatabase db = mem.getReadableDatabase();
                // The database is opened only for this initialization and closed right after it.
                LangConf.init(getApplicationContext(), db);
                db.close();
                mem.close();
        	}
        }
        pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        // A stored value always wins over the default; for example, after "en" has been saved the
        // result is "en" whatever LangConf holds.
        String ret = pref.getString(strKey, default_value);
        return ret;
	}

	/**
	 * SharedPreference 取得処理（Int）
	 * @param strKey
	 * @return
	 */
	public int getSPKeyValueInt(String strKey){
        // Missing keys read as 0.
        pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        int ret = pref.getInt(strKey, 0);
        return ret;
	}

	/**
	 * SharedPreference 設定処理（Boolean）
	 * @param strKey
	 * @param blnFlag
	 */
	public void setSPKeyValue(String strKey, boolean blnFlag){
        pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(strKey, blnFlag);
        // 確定
		editor.commit();
	}

	/**
	 * SharedPreference 設定処理（String）
	 * @param strKey
	 * @param strFlag
	 */
	public void setSPKeyValue(String strKey, String strFlag){
        pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
		editor.putString(strKey, strFlag);
        // 確定
		editor.commit();

		// Runs after the commit, so the stored language and the language LocalizationManager loads
		// stay in step.
		if ( TextUtils.equals(strKey, KEY_SELECT_LANG)) {
			refreshLocalizationData(strFlag);
		}

	}

	/**
	 * SharedPreference 設定処理（Int）
	 * @param strKey
	 * @param intBit
	 */
	public void setSPKeyValue(String strKey, int intBit){
        pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
		editor.putInt(strKey, intBit);
        // 確定
		editor.commit();
	}	

	/**
	 * Reloads the localization data for the given language name.
	 */
	private final void refreshLocalizationData(final String languageName) {
		mLocalizationManager.changeLang(languageName);
	}
	
	@Override
	public final String getLocalizedResourceString(final String key) {
		// Makes sure LangConf is initialized before the language lookup below, which relies on it
		// for its default.
		if ( !LangConf.isSet() ) {
			GrammarDatabaseHelper helper = new GrammarDatabaseHelper(this, "grammar_memorization.sqlite");
			SQLiteDatabase db = helper.getWritableDatabase();
			LangConf.init(this, db);
			if (db != null) db.close();
		}
		// The currently selected language code decides which translation is returned.
		String language = getSPKeyValueString(KEY_SELECT_LANG);
		String ret = mLocalizationManager.getLocalizedMessageResource(key, language);
		try {
			// The Java literal is the regex \\n, which matches a backslash followed by n; the
			// round trip through ISO-8859-1 and UTF-8 leaves this ASCII text unchanged. Both
			// charsets are always available in Java, so the catch never runs in practice. A stored
			// text with a literal backslash-n therefore becomes a real line break.
			String new_line = new String("\\\\n".getBytes("ISO-8859-1"), "UTF-8");// エスケープされた改行を実際の改行に置換する
			ret = ret.replaceAll(new_line, "\n");
		} catch(UnsupportedEncodingException e) {
		}
		return ret;
	}
	
	@Override
	protected final boolean isSelectedJapanese() {
		// True only when the stored or default language code equals "ja"; a missing setting counts
		// as Japanese only if the default resolves to "ja".
		return TextUtils.equals(getSPKeyValueString(KEY_SELECT_LANG), "ja");
	}

	public void onClickTalk(View view) {		
		Intent intent = new Intent(this, ConversationActivity.class);
		// CLEAR_TOP reuses an instance of the target already in the task and closes the activities
		// above it, instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Must come straight after startActivity, because overridePendingTransition applies to the
		// transition just started.
		transitionAnimation(mTransitionTalk);
	}

	public void onClickLearning(View view) {
        Intent intent = new Intent(this, LearningActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        transitionAnimation(mTransitionLearning);
    }

    public void onClickTraining(View view){	
    	Intent intent = new Intent(this, TrainingList1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        transitionAnimation(mTransitionTraining);
    }

    public void transitionAnimation(ActivityTransition transition) {
        // TOP uses the "down" animation pair and BOTTOM the "up" pair, so the named edge is the
        // one the new screen appears to come from.
        switch (transition) {
            case LEFT:
        		overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_left_exit);
                break;
            case RIGHT:
                overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_right_exit);
                break;
            case TOP:
                overridePendingTransition(R.anim.activity_down_enter, R.anim.activity_down_exit);
                break;
            case BOTTOM:
                overridePendingTransition(R.anim.activity_up_enter, R.anim.activity_up_exit);
                break;
            default:
                break;
        }
    }

    protected void setTransitionTalk(ActivityTransition transitionTalk) {
    	mTransitionTalk = transitionTalk;
    }
    
    protected void setTransitionLearning(ActivityTransition transitionLearning) {
    	mTransitionLearning = transitionLearning;
    }
    
    protected void setTransitionTraining(ActivityTransition transitionTraining) {
    	mTransitionTraining = transitionTraining;
    }

    public void openVideo(boolean screen,int sceneNo) {
    	ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null active network means the device is offline, so the dialog is shown and no browser
        // intent is sent.
        if (ni != null) {
        	String url = new String();
	        // screen picks the conversation or grammar video and sceneNo picks the scene; for
	        // example, openVideo(SCREEN_CONV, 1) opens the second scene's conversation video.
	        if(true == screen){
	            switch (sceneNo) {
	                case 0:
	                	url = "http://media.example/app/video/s001/talk";
	                    break;
	                case 1:
	                	url = "http://media.example/app/video/s002/talk";
	                    break;
	                case 2:
	                	url = "http://media.example/app/video/s003/talk";
	                    break;
	                default:
	                    break;
	            }
	        } else {
	            switch (sceneNo) {
	                case 0:
	                	url = "http://media.example/app/video/s001/grammar";
	                    break;
	                case 1:
	                	url = "http://media.example/app/video/s002/grammar";
	                    break;
	                case 2:
	                	url = "http://media.example/app/video/s003/grammar";
	                    break;
	                default:
	                    break;
	            }
	        }
	        // ACTION_VIEW hands the address to whatever app handles web links, usually a browser.
	        Uri uri = Uri.parse(url);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
        } else {
        	showOfflineAlert();
        }
    }
    private void showOfflineAlert() {
    	// Message and button text come from localization keys in the selected language, so the
    	// dialog follows the user's language setting.
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		String language = getSPKeyValueString(KEY_SELECT_LANG);
        alertDialogBuilder.setMessage(mLocalizationManager.getLocalizedMessageResource("58", language));
        alertDialogBuilder.setPositiveButton(mLocalizationManager.getLocalizedMessageResource("183", language)
				, new DialogInterface.OnClickListener() {
			// The empty listener still adds the button; tapping it just closes the dialog.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
        // Back or an outside tap also closes the dialog.
        alertDialogBuilder.setCancelable(true);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // The message view is looked up after show(), once the dialog has built its layout, so it
        // can be centered.
        alertDialog.show();
        ((TextView)alertDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}

    protected void createLocalizationManager() {
		mLocalizationManager = LocalizationManager.getInstance(this);
	}
    
    /**
     * On cancelled login the topImgDummy placeholder is removed from the layout so the screen
     * underneath shows.
     */
    @Override
    protected void loginCancel() {
    	((ImageView)findViewById(R.id.topImgDummy)).setVisibility(View.GONE);
    }

	/**
	 * The returned name differs by build, so the two packages report themselves as separate apps.
	 */
	@Override
	protected String getAppName() {
		final String appName;
		if (!isBussinessVersion()) {
			appName = "vlj_g_b1";
		} else {
			appName = "vlj_g_b1_biz";
		}
		return appName;
	}
}
