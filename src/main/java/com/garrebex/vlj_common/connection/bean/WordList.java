package com.garrebex.vlj_common.connection.bean;

/**
 *
 * 単語情報
 *
 */
public class WordList {

	/**
	 * 単語ID
	 */
	private int word_id;

	/**
	 * 単語タイプ
	 */
	private int word_type;

	/**
	 * 学習レベル
	 */
	private int word_memorization;

	/**
	 * 削除フラグ
	 */
	private int word_delete;

	/**.
	 * @return word_id
	 */
	public int getWord_id() {
		// All fields are ints and default to 0, so an unset word_delete reads 0.
		return word_id;
	}

	/**.
	 * @param word_id セットする word_id
	 */
	public void setWord_id(int word_id) {
		this.word_id = word_id;
	}

	/**.
	 * @return word_type
	 */
	public int getWord_type() {
		return word_type;
	}

	/**.
	 * @param word_type セットする word_type
	 */
	public void setWord_type(int word_type) {
		this.word_type = word_type;
	}

	/**.
	 * @return word_memorization
	 */
	public int getWord_memorization() {
		return word_memorization;
	}

	/**.
	 * @param word_memorization セットする word_memorization
	 */
	public void setWord_memorization(int word_memorization) {
		this.word_memorization = word_memorization;
	}

	/**.
	 * @return word_delete
	 */
	public int getWord_delete() {
		// The flag is returned exactly as it was stored, with no range check.
		return word_delete;
	}

	/**.
	 * @param word_delete セットする word_delete
	 */
	public void setWord_delete(int word_delete) {
		this.word_delete = word_delete;
	}
}
