/*
 * Callbacks for the user agreement's OK and cancel outcomes.
 */
package com.garrebex.vlj_common.listener;

public interface OnUserAgreementListener {

	/**
	 * OK時
	 */
	void onUserAgreementOK();

	/**
	 * キャンセル時
	 */
	void onUserAgreementCancel();

}
