package com.garrebex.vlj_g_b1.training.database;

/**
 * レッスンの問題一覧用の問題.
 *
 */
public class Training {
	/** 問題ID. */
	private int id;
	/** レッスンID. */
	private int lessonId;
	/** 問題種別(1:ノーマル 2:時制 3:重箱 4:うちよそ). */
	private int type;
	/** 問題名. */
	private String trainingName;
	/** 問題名(英語). */
	private String trainingNameE;

	/**
	 * コンストラクタ.
	 * @param id 問題ID
	 * @param lessonId レッスンID
	 * @param type 問題種別
	 * @param trainingName 問題名
	 * @param trainingNameE 問題名(英語)
	 */
	public Training(int id, int lessonId, int type, String trainingName, String trainingNameE) {
		// Stored as given, with no checks. The type is expected to be one of the codes listed on
		// its field (1 to 4), and there are no setters.
		this.id = id;
		this.lessonId = lessonId;
		this.type = type;
		this.trainingName = trainingName;
		this.trainingNameE = trainingNameE;
	}

	public int getId() {
		return id;
	}
	public int getLessonId() {
		return lessonId;
	}
	public int getType() {
		return type;
	}
	public String getTrainingName() {
		return trainingName;
	}
	public String getTrainingNameE() {
		return trainingNameE;
	}
}
