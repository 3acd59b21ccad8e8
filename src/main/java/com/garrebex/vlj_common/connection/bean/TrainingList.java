package com.garrebex.vlj_common.connection.bean;

/**
 *
 * 訓練中単語
 *
 */
public class TrainingList {

	/**
	 * .
	 * 単語のID
	 */
	private int training_id;

	/**.
	 * レッスンID
	 */
	private int training_lesson_id;

	/**.
	 *学習度
	 */
	private int training_learned;

	/**.
	 * 削除済み
	 */
	private int training_delete;

	/**.
	 * @return training_id
	 */
	public int getTraining_id() {
		// Every field is an int and defaults to 0 when not set, including the deleted flag.
		return training_id;
	}

	/**.
	 * @param training_id セットする training_id
	 */
	public void setTraining_id(int training_id) {
		this.training_id = training_id;
	}

	/**.
	 * @return training_lesson_id
	 */
	public int getTraining_lesson_id() {
		return training_lesson_id;
	}

	/**.
	 *@param training_lesson_id セットする training_lesson_id
	 */
	public void setTraining_lesson_id(int training_lesson_id) {
		this.training_lesson_id = training_lesson_id;
	}

	/**.
	 * @return training_learned
	 */
	public int getTraining_learned() {
		return training_learned;
	}

	/**.
	 * @param training_learned セットする training_learned
	 */
	public void setTraining_learned(int training_learned) {
		this.training_learned = training_learned;
	}

	/**.
	 * @return training_delete
	 */
	public int getTraining_delete() {
		// training_delete is an int flag, not a boolean.
		return training_delete;
	}

	/**.
	 * @param training_delete セットする training_delete
	 */
	public void setTraining_delete(int training_delete) {
		this.training_delete = training_delete;
	}
}
