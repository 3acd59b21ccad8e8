/*
 * Looks up UI strings in the "localization_ui" table, either with one query per call for an
 * identifier and language, or from an in-memory map of one language's identifier-to-expression
 * pairs. A single shared instance is created by the first getInstance call, and later calls only
 * change the cache flag while keeping the first activity and helper. The map is filled only when
 * the two-argument factory creates the instance with caching on, or when changeLang runs while the
 * flag is set. Both queries return empty results when GrammarDatabaseHelper.isDBUse reports false.
 */
package com.garrebex.vlj_g_b1.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.lang.CommonLocalizationManager;
import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public class LocalizationManager extends CommonLocalizationManager {
	private static LocalizationManager sInstance = null;
	/**
	 * ローカライズより取得する文字列がない場合の戻り値.
	 */
	private static final String NO_VALUE = "";
	
	
	/** データベースヘルパー */
	private GrammarDatabaseHelper mHelper;
	private SharedPreferences mPref;
	private FragmentActivity activity;
	
	private Map<String, String> mCache;
	private boolean mIsBuildCache = false;

	/**
	 * On an existing instance this turns caching off, so later changeLang calls stop refreshing
	 * the map while its current entries stay readable.
	 */
	public static LocalizationManager getInstance(FragmentActivity activity) {
		if (sInstance == null) {
			sInstance = new LocalizationManager(activity);
		} else {
			sInstance.setBuildCache(false);
		}
		
		return sInstance;
	}
	
	public static LocalizationManager getInstance(FragmentActivity acitivity, boolean buildCache) {
		if (sInstance == null) {
			sInstance = new LocalizationManager(acitivity, buildCache);
		} else {
			// Turning the flag on here does not fill the map; entries appear only after the next
			// changeLang call.
			sInstance.setBuildCache(buildCache);
		}

		return sInstance;
	}

	private LocalizationManager(FragmentActivity activity) {
		mHelper = new GrammarDatabaseHelper(activity, "grammar_memorization.sqlite");
		mPref = activity.getSharedPreferences("grammer", Context.MODE_PRIVATE);
		mCache = new HashMap<String, String>();
		this.activity = activity;
		// The saved display language comes from the "select_lang" key of the private "grammer"
		// preferences.
		String lang = mPref.getString("select_lang", null);

		// mIsBuildCache is still false at this point, even from the two-argument constructor,
		// which sets it only after this() returns and then builds the cache itself.
		if (mIsBuildCache) {
			buildCache(lang);
		}
	}

	private LocalizationManager(FragmentActivity activity, boolean buildCache) {
		this(activity);
		mIsBuildCache = buildCache;
		if (mIsBuildCache) {
			buildCache(mPref.getString("select_lang", null));
		}
	}

	/**
	 * 言語対訳用のキャッシュを構築します.
	 */
	private void buildCache(String lang) {
		// Clearing before copying keeps identifiers that exist only in the previous language from
		// returning that language's text.
		mCache.clear();
		mCache.putAll(getLocalizedMessageStringCache(lang));
	}

	/**
	 * 表示用言語変更時に呼び出します.
	 * @param lang 表示用言語
	 */
	@Override
	public void changeLang(String lang) {
		if (mIsBuildCache) {
			buildCache(lang);
		}
	}

	private void setBuildCache(boolean buildCache) {
		mIsBuildCache = buildCache;
	}

	@Override
	public String getLocalizedMessageResource(String identifier) {
		String result;
		// Both an unknown identifier and a map that was never built give NO_VALUE rather than
		// null.
		if (!mCache.containsKey(identifier)) {
			result = NO_VALUE;
		} else {
			result = mCache.get(identifier);
		}
		return result;
	}


	@Override
	public String getLocalizedMessageResource(String identifier, String lang) {
		// Skips the cache entirely, so each call opens the database, queries it and closes it
		// again.
		return getLocalizedMessageString(identifier, lang);
	}

	/**
	 * ローカライズより指定言語の指定IDに対する表記を取得します.
	 * @param identifier ID
	 * @param lang 言語
	 * @return 文字列
	 */
	private String getLocalizedMessageString(String identifier, String lang) {
		String result = "";

		// This check comes before the identifier check, so an empty identifier is rejected only
		// when the database is in use.
		if (!GrammarDatabaseHelper.isDBUse(activity)) {
			return result;
		}

		SQLiteDatabase db = mHelper.getReadableDatabase();

		if (TextUtils.isEmpty(identifier)) {
			throw new IllegalArgumentException("Invalid parameter.");
		}

		String l = lang;
		if (TextUtils.isEmpty(lang)) {
			// A null or empty language falls back to the language code of LangConf's default
			// locale, as the cache query also does.
			l = LangConf.getDefalutLang().getLanguage();
		}
		try {
			Cursor c = db.query(
					"localization_ui",
					new String[] {
						"expression",
					},
					"identifier = ? AND lang = ?",
						new String[] {
							identifier,
							l
						},
						null, null, null);
			// If several rows share the identifier and language, only the first returned row is
			// used.
			if (c.moveToFirst()) {
				result = c.getString(0);
			}
		} catch (SQLiteException e) {
			// On a SQLite error the method still returns the empty string it started with.
			e.printStackTrace();
		}finally {
			if(db != null) {
				db.close();
			}
		}
		return result;
	}

	private Map<String, String> getLocalizedMessageStringCache(String lang) {
		Map<String,String> result = new HashMap<String, String>();

		if (!GrammarDatabaseHelper.isDBUse(activity)) {
			return result;
		}

		SQLiteDatabase db = mHelper.getReadableDatabase();

		String l = lang;
		if (TextUtils.isEmpty(lang)) {
			l = LangConf.getDefalutLang().getLanguage();
		}
		try {
			Cursor c = db.query(
					"localization_ui",
					new String[] {
						"identifier", 
						"expression",
					},
					"lang = ?",
						new String[] {
							l
						}, null, null, null);
			if (c.moveToFirst()) {
				do {
					String identifier = c.getString(0);
					String expression = c.getString(1);
					// A repeated identifier keeps the expression of the last row read.
					result.put(identifier, expression);
				} while (c.moveToNext());
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}finally {
			if(db != null) {
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * There is nothing to release here, because each query closes the database it opened.
	 */
	@Override
	public void close() {
		// 特に何もしない
	}

}
