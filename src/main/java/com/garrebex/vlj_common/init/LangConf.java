/*
 * Keeps a process-wide, in-memory table of language settings keyed by lang_id, filled from the
 * local "lang" table by init and read through static lookups. Callers must run init first, and
 * isSet reports whether any row has been loaded.
 */
package com.garrebex.vlj_common.init;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.ArrayMap;

import com.garrebex.vlj_common.bean.LangConfBean;

import java.util.Iterator;

public class LangConf {
	/**
	 * Shared by all the static methods. A repeated init overwrites entries that have the same
	 * lang_id but never removes the others.
	 */
	private static ArrayMap<String, LangConfBean> langConfBean = new ArrayMap<String, LangConfBean>();
	public static final String JAPANESE = "ja";
	public static final String ENGLISH = "en";

	public static void init(Context context, SQLiteDatabase db) {
		try {
			String orderBy = "sort asc";
			Cursor cursor = db.query("lang", null, null,
					null, null, null, orderBy);

			while (cursor.moveToNext()) {
				LangConfBean lang = new LangConfBean();
				String langId = cursor.getString(cursor.getColumnIndex("lang_id"));
				lang.langName = cursor.getString(cursor.getColumnIndex("lang_id"));
				lang.dispName = cursor.getString(cursor.getColumnIndex("lang_name"));
				lang.version = cursor.getInt(cursor.getColumnIndex("version"));
				lang.sortOrder = cursor.getInt(cursor.getColumnIndex("sort"));
				lang.resourceIdentifier = "";
				// When two rows have the same lang_id, the later row replaces the earlier one.
				langConfBean.put(langId, lang);
			}
		} catch (Exception e) {
			// On an error the map keeps the rows already put, so isSet can be true after a partial
			// load.
			e.printStackTrace();
		}
	}

	public static boolean isSet() {
		if (langConfBean == null || langConfBean.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	public static LangConfBean[] values() {
		Iterator<String> ite = langConfBean.keySet().iterator();
		LangConfBean[] returnValue = new LangConfBean[langConfBean.keySet().size()];

		int count = 0;
		while (ite.hasNext()) {
			String key = ite.next();
			returnValue[count++] = langConfBean.get(key);
		}
		return returnValue;
	}

	public static LangConfBean getDefalutLang() {
		// Returns null when init loaded no "ja" row.
		return langConfBean.get(JAPANESE);
	}

	public static LangConfBean getEnglish() {
		return langConfBean.get(ENGLISH);
	}
}
