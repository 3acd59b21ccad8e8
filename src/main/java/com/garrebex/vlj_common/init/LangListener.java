/*
 * Callbacks through which LangInitAsyncTask reads the installed languages, writes to the local
 * language store inside begin, mark-successful and end transaction calls, and reports the final
 * result.
 */
package com.garrebex.vlj_common.init;

import android.content.ContentValues;

import com.garrebex.vlj_common.connection.bean.LangListRequest;

import java.io.IOException;
import java.util.List;

public interface LangListener {
	void beginTransaction() throws IOException;

	void endTransaction();

	List<LangListRequest> langList() throws IOException;

	void close();

	void insertLang(ContentValues values) throws IOException;

	void execSQL(String sql) throws IOException;

	void updateLang(ContentValues values, String whereClause, String[] whereArgs) throws IOException;

	void setTransactionSuccessful();

	void langSuccess();

	void langFailure();
}
