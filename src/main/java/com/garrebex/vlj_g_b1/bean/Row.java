/*
 * Immutable holder for one training question row: its text, training id, type and learned state,
 * all set once in the constructor and read only through getters.
 */
package com.garrebex.vlj_g_b1.bean;

public class Row {
	private String question;
	private int trainingId;
	private int type;
	private int isLearned;

	public Row(String question, int trainingId, int type, int isLearned) {
		this.question = question;
		this.trainingId = trainingId;
		this.type = type;
		this.isLearned = isLearned;
	}

	public String getQuestion() {
		return question;
	}

	public int getTrainingId() {
		return trainingId;
	}

	public int getType() {
		return type;
	}

	public int getIsLearned() {
		return isLearned;
	}
}
