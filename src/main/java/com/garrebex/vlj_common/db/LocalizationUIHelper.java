/*
 * Looks up one localized expression in the localization_ui table on the SQLiteDatabase given to
 * the constructor, matching both identifier and lang. No matching row, or a SQLiteException, gives
 * an empty string instead of an error. close() closes that same database, so lookups after it run
 * on a closed database.
 */
package com.garrebex.vlj_common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.garrebex.vlj_common.util.LogUtil;

/**
 *
 * 特定のIdentifierとLangに一致する表現を取得する
 *
 */
public class LocalizationUIHelper {

	private static final String NO_VALUE = "";

	private Context mContext;

	private SQLiteDatabase mDBHelper = null;


	/**
	 * Constructor
	 *
	 * @param context
	 *            Context
	 * @param dbHelper
	 *            SQLiteDatabase
	 */
	public LocalizationUIHelper(final Context context, final SQLiteDatabase dbHelper) {

		this.mContext = context;
		this.mDBHelper = dbHelper;

	}


	/**
	 * @param identifier
	 *            identifier
	 * @param lang
	 *            lang
	 * @return String
	 */
	public synchronized String getLocalizedMessageString(final String identifier, final String lang) {

		// TextUtils.isEmpty is true for both null and "", so both are rejected; lang is not
		// checked here.
		if (TextUtils.isEmpty(identifier)) {
			throw new IllegalArgumentException("identifier field is not allowed 'null' object.");
		}

		Cursor c = null;
		try {
			// table
			String table = "localization_ui";
			// column
			String[] column = { "expression" };
			// selection & args
			String selection = "identifier = ? AND lang = ?";
			String[] selectionArgs = new String[] { identifier, lang };

			c = mDBHelper.query(table, column, selection, selectionArgs, null, null, null);

			String expression;

			// When several rows match, only the first row the cursor returns is used.
			if (c.moveToFirst()) {
				expression = c.getString(0);
			} else {
				// no matching row
				expression = NO_VALUE;
			}

			return expression;

		} catch (SQLiteException e) {
			LogUtil.e(e.getMessage());
			// no data
			return NO_VALUE;
		} finally {
			// The cursor is closed on every return path; c is still null if query itself threw.
			if (c != null) {
				c.close();
			}
		}
	}


	/**
	 *
	 * make close sqlite db
	 */
	public void close() {
		mDBHelper.close();
	}
}
