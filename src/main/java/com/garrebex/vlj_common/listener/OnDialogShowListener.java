/*
 * Callback run when a dialog is shown.
 */
package com.garrebex.vlj_common.listener;

public interface OnDialogShowListener {
	/**
	 * ダイアログ表示時のイベント
	 */
	void onShow();
}
