/*
 * Base activity that gives subclasses a double-tap guard: isDoubleClickCheck compares the current
 * time with the time of the previous call, which it keeps in mClickTime.
 */
package com.garrebex.vlj_common.activity;

import android.support.v4.app.FragmentActivity;

import java.util.Date;

public class CommonActivity extends FragmentActivity {

	/** タッチ動作のスムーズ化用の間隔 */
	private static final long CLICK_OK_TIME = 1000;
	/** クリックの直前の時間 */
	protected long mClickTime = -1;

	/**
	 * タッチ動作のスムーズ化用の間隔を設けたダブルタッチチェック メソッドを呼び出し自分でフラグを持っています true:ok
	 * false:ダブルタッチ
	 */
	protected boolean isDoubleClickCheck() {
		boolean boolienResult = true;
		// The first call always returns true and only records the time.
		if (mClickTime == -1) { // 本当に未押下
			mClickTime = new Date().getTime();
		} else { // 1回押下済みで間隔をチェック
			long tmpClickTime = new Date().getTime();
			// Example: taps at 10000 and 10800 ms are 800 ms apart, which is not above 1000, so
			// the second tap returns false. The stamp still moves to 10800, so a third tap at
			// 11500 is rejected too.
			if ((tmpClickTime - mClickTime) > CLICK_OK_TIME) {
				boolienResult = true;
			} else {
				boolienResult = false;
			}
			mClickTime = tmpClickTime;
		}
		return boolienResult;
	}

}
