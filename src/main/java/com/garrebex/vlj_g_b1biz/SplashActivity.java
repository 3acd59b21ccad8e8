/*
 * A startup screen that prepares the grammar database and language data, then finishes itself.
 * After 100 ms a SplashHandler either starts InitializeDatabaseTask or, when
 * TopActivity.sIsPromotion is set, waits SHOW_TIME and finishes. On database success it opens a
 * helper and passes itself as the LangListener to LangInitAsyncTask. Its listener methods share
 * one writable dbMem that is opened on first use. Either language outcome closes that helper,
 * initialises LangConf, makes sure an AP_INSTANCE_ID exists and finishes once SHOW_TIME has
 * passed. A database failure shows a dialog whose button finishes the activity.
 */
package com.garrebex.vlj_g_b1biz;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.garrebex.vlj_common.connection.bean.LangListRequest;
import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.init.LangInitAsyncTask;
import com.garrebex.vlj_common.init.LangListener;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;
import com.garrebex.vlj_g_b1.init.InitializeDatabaseTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SplashActivity extends FragmentActivity implements
		InitializeDatabaseTask.InitializeListener, LangListener {
	private static final int REQUEST_CODE_PERMISSIONS = 11;

	/** スプラッシュ表示時間 */
	public static final long SHOW_TIME = 2000;

	/** スプラッシュ開始時刻 */
	private long mStartTime = 0;

	/** データベースヘルパー(表引き) */
	private GrammarDatabaseHelper mMemHelper;

	private SQLiteDatabase dbMem;
	private boolean transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Homeボタンから復帰した場合、処理を中断しアクティビティを終了する。
		if ((getIntent().getFlags()
				& Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		startSplashHandler();
	}

	/**
	 * スプラッシュスレッドを開始します.
	 */
	private void startSplashHandler() {
		// The start time is taken before the 100 ms delay, so SHOW_TIME is counted from this
		// point.
		mStartTime = new Date().getTime();

		Handler hdl = new Handler();
		hdl.postDelayed(new SplashHandler(), 100);
	}

	/**
	 * 次のページへ移ります.
	 */
	private void nextActivity() {
		// Leaving the splash only finishes this activity; nothing is started from here.
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the press and the release of the back key are consumed, so the user cannot leave
		// the splash early.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// なにもしない
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	class SplashHandler implements Runnable {
		/**
		 * スプラッシュ用Runnable.
		 */
		@Override
		public void run() {
			if (!TopActivity.sIsPromotion) {
				new InitializeDatabaseTask(SplashActivity.this, SplashActivity.this).execute();
			} else {
				try {
					Thread.sleep(SplashActivity.SHOW_TIME);
				} catch (Exception e) {
				}
				nextActivity();
			}
		}
	}

	@Override
	public void success() {
		// openDB reads this helper, so it has to exist before LangInitAsyncTask uses the listener
		// methods.
		mMemHelper = new GrammarDatabaseHelper(getApplicationContext(),
				"grammar_memorization.sqlite");
		new LangInitAsyncTask(this, this).execute();
	}

	@Override
	public void failure() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("エラーが発生したため、終了します。アプリを再インストールしてください。");

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.show();
	}

	private void next() throws IOException {
		GrammarDatabaseHelper mem = new GrammarDatabaseHelper(
				getApplicationContext(),
				"grammar_memorization.sqlite");
		SQLiteDatabase db = mem.getReadableDatabase();
		// LangConf gets a database from its own helper, separate from mMemHelper, which is already
		// closed by the time this runs.
		LangConf.init(getApplicationContext(), db);

		String apInstanceId = SPUtils.getString("AP_INSTANCE_ID", null);
		// The id is created only once; later launches keep the stored value.
		if (TextUtils.isEmpty(apInstanceId)) {
			SPUtils.putString("AP_INSTANCE_ID", UUID.randomUUID().toString());
		}

		long endTime = new Date().getTime();
		// For example, if this point is reached 1200 ms after the start, diff is 1200, so the
		// thread sleeps 800 ms before finishing; at 2500 ms it finishes at once.
		long diff = endTime - mStartTime;
		if (diff < SHOW_TIME) {
			try {
				Thread.sleep(SHOW_TIME - diff);
				nextActivity();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			nextActivity();
		}
	}

	@Override
	public void langFailure() {
		// A language failure does not stop startup; it takes the same closing and next() path as
		// success.
		if (mMemHelper != null) {
			mMemHelper.close();
			mMemHelper = null;
		}

		try {
			next();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void langSuccess() {
		if (mMemHelper != null) {
			mMemHelper.close();
			mMemHelper = null;
		}

		try {
			next();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<LangListRequest> langList() throws IOException {
		openDB();
		Cursor cursor = dbMem.query("lang",
				null, null, null, null, null, null);
		List<LangListRequest> langList = new ArrayList<LangListRequest>();
		// Every row of the "lang" table becomes one request holding its lang_id and version.
		while (cursor.moveToNext()) {
			LangListRequest lang = new LangListRequest();
			lang.setLang_id(cursor.getString(cursor
					.getColumnIndex("lang_id")));
			lang.setVersion(cursor.getInt(cursor
					.getColumnIndex("version")));
			langList.add(lang);
		}
		if (cursor != null) {
			cursor.close();
		}
		return langList;
	}

	private void openDB() throws IOException {
		try {
			dbMem = mMemHelper.getWritableDatabase();
		} catch (Exception e) {
			throw new IOException();
		}
	}

	private boolean isOpenDB() {
		return dbMem != null;
	}

	@Override
	public void insertLang(ContentValues values) throws IOException {
		if (!isOpenDB()) {
			openDB();
		}

		dbMem.insert("lang", null, values);
	}

	@Override
	public void updateLang(ContentValues values, String where, String[] whereArgs) throws IOException {
		if (!isOpenDB()) {
			openDB();
		}
		dbMem.update("lang", values, where, whereArgs);
	}

	@Override
	public void beginTransaction() throws IOException {
		if (!isOpenDB()) {
			openDB();
		}

		if (dbMem != null) {
			dbMem.beginTransaction();
			// The flag records that a transaction was begun, so endTransaction ends only one that
			// was actually started.
			transaction = true;
		}
	}

	@Override
	public void execSQL(String sql) throws IOException {
		if (!isOpenDB()) {
			openDB();
		}

		dbMem.execSQL(sql);
	}

	@Override
	public void setTransactionSuccessful() {
		if (dbMem != null) {
			dbMem.setTransactionSuccessful();
		}
	}

	@Override
	public void endTransaction() {
		if (dbMem != null && transaction) {
			dbMem.endTransaction();
		}
		// The flag is cleared in every case, so a second endTransaction call does nothing.
		transaction = false;
	}

	@Override
	public void close() {
		if (dbMem != null) {
			dbMem.close();
		}
	}

}
