package com.garrebex.vlj_common.connection.bean;

/**
 * マイ単語
 */
public class MyWordList {

	/**
	 * マイ単語ID
	 */
	private int my_word_id;

	/**.
	 * 読み仮名
	 */
	private String my_word_yomigana;

	/**.
	 * 漢字
	 */
	private String my_word_kanji;

	/**.
	 *母国語
	 */
	private String my_word_bokokugo;

	/**.
	 *登録したカード
	 */
	private String my_word_card_id;

	/**.
	 * 登録したシチュエーション
	 */
	private String my_word_situation_id;

	/**.
	 *登録したレッスン
	 */
	private String my_word_lesson_id;

	/**.
	 *メモ
	 */
	private String my_word_memo;

	/**.
	 * 削除済みかどうか
	 */
	private int my_word_delete;

	/**.
	 * @return my_word_id
	 */
	public int getMy_word_id() {
		// All String fields start as null and all int fields as 0 until they are set.
		return my_word_id;
	}

	/**.
	 * @param my_word_id セットする my_word_id
	 */
	public void setMy_word_id(int my_word_id) {
		this.my_word_id = my_word_id;
	}

	/**.
	 * @return my_word_yomigana
	 */
	public String getMy_word_yomigana() {
		return my_word_yomigana;
	}

	/**.
	 * @param my_word_yomigana セットする my_word_yomigana
	 */
	public void setMy_word_yomigana(String my_word_yomigana) {
		this.my_word_yomigana = my_word_yomigana;
	}

	/**.
	 * @return my_word_kanji
	 */
	public String getMy_word_kanji() {
		return my_word_kanji;
	}

	/**.
	 * @param my_word_kanji セットする my_word_kanji
	 */
	public void setMy_word_kanji(String my_word_kanji) {
		this.my_word_kanji = my_word_kanji;
	}

	/**
	 * @return my_word_bokokugo
	 */
	public String getMy_word_bokokugo() {
		return my_word_bokokugo;
	}

	/**.
	 * @param my_word_bokokugo セットする my_word_bokokugo
	 */
	public void setMy_word_bokokugo(String my_word_bokokugo) {
		this.my_word_bokokugo = my_word_bokokugo;
	}

	/**.
	 * @return my_word_card_id
	 */
	public String getMy_word_card_id() {
		// The card, situation and lesson IDs are held as Strings here, while TrainingList keeps
		// its lesson ID as an int.
		return my_word_card_id;
	}

	/**.
	 * @param my_word_card_id セットする my_word_card_id
	 */
	public void setMy_word_card_id(String my_word_card_id) {
		this.my_word_card_id = my_word_card_id;
	}

	/**.
	 * @return my_word_situation_id
	 */
	public String getMy_word_situation_id() {
		return my_word_situation_id;
	}

	/**.
	 *@param my_word_situation_id セットする my_word_situation_id
	 */
	public void setMy_word_situation_id(String my_word_situation_id) {
		this.my_word_situation_id = my_word_situation_id;
	}

	/**.
	 *@return my_word_lesson_id
	 */
	public String getMy_word_lesson_id() {
		return my_word_lesson_id;
	}

	/**.
	 * @param my_word_lesson_id セットする my_word_lesson_id
	 */
	public void setMy_word_lesson_id(String my_word_lesson_id) {
		this.my_word_lesson_id = my_word_lesson_id;
	}

	/**.
	 * @return my_word_memo
	 */
	public String getMy_word_memo() {
		return my_word_memo;
	}

	/**.
	 *@param my_word_memo セットする my_word_memo
	 */
	public void setMy_word_memo(String my_word_memo) {
		this.my_word_memo = my_word_memo;
	}

	/**.
	 *@return my_word_delete
	 */
	public int getMy_word_delete() {
		// Deletion is an int flag, not a boolean. An unset record reads 0.
		return my_word_delete;
	}

	/**.
	 * @param my_word_delete セットする my_word_delete
	 */
	public void setMy_word_delete(int my_word_delete) {
		// The value is stored as given, with no range check.
		this.my_word_delete = my_word_delete;
	}

}
