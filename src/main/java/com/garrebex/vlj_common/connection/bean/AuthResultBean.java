package com.garrebex.vlj_common.connection.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * 認証結果
 *
 */
public class AuthResultBean implements Serializable{

	/**
	 * 処理結果
	 */
	private int st = -1;

	/**
	 * エラーコード
	 */
	private int cd = 0;

	/**
	 * エラーメッセージ
	 */
	private String msg = "";


	/**
	 * ステータスコード
	 */
	private String statusCode = "";


	/**
	 * 差分情報
	 */
	private ArrayList<DiffUrl> diffurl_list;
	/**
	 * downloadList has no initializer, like diffurl_list, level_list and info_list, so these stay
	 * null until set. The word, my-word and training lists start out empty instead.
	 */
	private ArrayList<DiffUrl> downloadList;
	
	/**
	 * レベル
	 */
	private ArrayList<LevelResponse> level_list;

	/**
	 * セッションID
	 */
	private String session_id = "";


	/**.
	 *有効期限
	 */
	private long valid_period = 0L;


	/**
	 * 猶予期限
	 */
	private long grace_period = 0L;

	/**
	 * ライセンス情報
	 */
	private ArrayList<Information> info_list;

	/**
	 * レッスン_登録単語
	 */
	private ArrayList<WordList> word_list = new ArrayList<WordList>();

	/**
	 * マイ単語
	 */
	private ArrayList<MyWordList> my_word_list = new ArrayList<MyWordList>();

	/**
	 * レッスン_訓練単語
	 */
	private ArrayList<TrainingList> training_list = new ArrayList<TrainingList>();

	/**.
	 * @return statusCode
	 */
	public String getStatusCode() {
		return statusCode;
	}

	/**.
	 * @param statusCode セットする statusCode
	 */
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	/**.
	 * @return st
	 */
	public int getSt() {
		// st starts at -1, so a bean that was never filled in reports -1 rather than 0.
		return st;
	}

	/**.
	 * @param st セットする st
	 */
	public void setSt(int st) {
		this.st = st;
	}

	/**.
	 * @return cd
	 */
	public int getCd() {
		return cd;
	}

	/**.
	 * @param cd セットする cd
	 */
	public void setCd(int cd) {
		this.cd = cd;
	}

	/**.
	 * @return msg
	 */
	public String getMsg() {
		return msg;
	}

	/**.
	 * @param msg セットする msg
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**.
	 * @return diffurl_list
	 */
	public ArrayList<DiffUrl> getDiffurl_list() {
		// Returns null if no list was ever set.
		return diffurl_list;
	}

	/**.
	 *  @param diffurl_list セットする diffurl_list
	 */
	public void setDiffurl_list(ArrayList<DiffUrl> diffurl_list) {
		this.diffurl_list = diffurl_list;
	}
	
	public ArrayList<DiffUrl> getDownloadList() {
		return downloadList;
	}

	public void setDownloadList(ArrayList<DiffUrl> downloadList) {
		this.downloadList = downloadList;
	}

	/**.
	 * @return level_list
	 */
	public ArrayList<LevelResponse> getLevel_list() {
		return level_list;
	}

	/**.
	 * @param level_list セットする level_list
	 */
	public void setLevel_list(ArrayList<LevelResponse> level_list) {
		this.level_list = level_list;
	}

	/**.
	 * @return session_id
	 */
	public String getSession_id() {
		return session_id;
	}

	/**.
	 *@param session_id セットする session_id
	 */
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	/**
	 * @return valid_period
	 */
	public long getValid_period() {
		// valid_period and grace_period default to 0 when never set.
		return valid_period;
	}

	/**
	 * @param valid_period セットする valid_period
	 */
	public void setValid_period(long valid_period) {
		this.valid_period = valid_period;
	}

	/**.
	 * @return grace_period
	 */
	public long getGrace_period() {
		return grace_period;
	}

	/**.
	 * @param grace_period セットする grace_period
	 */
	public void setGrace_period(long grace_period) {
		this.grace_period = grace_period;
	}

	/**.
	 * @return info_list
	 */
	public ArrayList<Information> getInfo_list() {
		return info_list;
	}

	/**.
	 * @param info_list セットする info_list
	 */
	public void setInfo_list(ArrayList<Information> info_list) {
		this.info_list = info_list;
	}

	/**.
	 * @return word_list
	 */
	public ArrayList<WordList> getWord_list() {
		// Returns the live list, not a copy, so changes made by the caller change this bean.
		return word_list;
	}

	/**.
	 * @param word_list セットする word_list
	 */
	public void setWord_list(ArrayList<WordList> word_list) {
		// Passing null here replaces the empty default list, and later reads then return null.
		this.word_list = word_list;
	}

	/**.
	 * @return my_word_list
	 */
	public ArrayList<MyWordList> getMy_word_list() {
		return my_word_list;
	}

	/**.
	 * @param my_word_list セットする my_word_list
	 */
	public void setMy_word_list(ArrayList<MyWordList> my_word_list) {
		this.my_word_list = my_word_list;
	}

	/**.
	 * @return training_list
	 */
	public ArrayList<TrainingList> getTraining_list() {
		return training_list;
	}

	/**.
	 * @param training_list セットする training_list
	 */
	public void setTraining_list(ArrayList<TrainingList> training_list) {
		this.training_list = training_list;
	}
}
