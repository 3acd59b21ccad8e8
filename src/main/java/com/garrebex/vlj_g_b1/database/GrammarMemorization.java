/*
 * Holds one grammar_memorization row (id, lesson id, training id and a learned flag) and carries
 * it between Android components as a Parcelable. Writing and reading the parcel use the same four
 * ints in the same order, and equality and hashing compare all four fields.
 */
package com.garrebex.vlj_g_b1.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * grammar_memorizationテーブルのBean。
 *
 */
public class GrammarMemorization implements Parcelable {
	// 定数値。
	/** なし */
	public static final int LEARNED_NON = 0;
	/** 学習済 */
	public static final int LEARNED_ON = 1;
	/** 未学習 */
	public static final int LEARNED_OFF = 2;

	// 以下フィールド。
	/** ID */
	private int id;
	/** 課ID */
	private int lessonId;
	/** 演習ID */
	private int trainingId;
	/** フラグ */
	private int isLearned = 0;

	/**
	 * Lets Android rebuild instances from a Parcel by delegating to the Parcel constructor.
	 */
	public static final Creator<GrammarMemorization> CREATOR = new Creator<GrammarMemorization>() {
		@Override
		public GrammarMemorization[] newArray(int size) {
			return new GrammarMemorization[size];
		}

		@Override
		public GrammarMemorization createFromParcel(Parcel source) {
			return new GrammarMemorization(source);
		}
	};

	/**
	 * コンストラクタ。
	 */
	public GrammarMemorization(int id, int lessonId, int trainingId, int isLearned) {
		this.id = id;
		this.lessonId = lessonId;
		this.trainingId = trainingId;
		this.isLearned = isLearned;
	}
	/**
	 * Reads the four ints in the order writeToParcel writes them; changing one order without the
	 * other would mix up the fields.
	 */
	public GrammarMemorization(Parcel source) {
		this.id = source.readInt();
		this.lessonId = source.readInt();
		this.trainingId = source.readInt();
		this.isLearned = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(lessonId);
		dest.writeInt(trainingId);
		dest.writeInt(isLearned);
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getLessonId() {
		return lessonId;
	}
	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}
	public int getTrainingId() {
		return trainingId;
	}
	public void setTrainingId(int trainingId) {
		this.trainingId = trainingId;
	}
	public int getIsLearned() {
		return isLearned;
	}
	public void setIsLearned(int isLearned) {
		this.isLearned = isLearned;
	}
	@Override
	public String toString() {
		return "GrammerMemorization [id=" + id + ", lessonId=" + lessonId
				+ ", trainingId=" + trainingId + ", isLearned=" + isLearned
				+ "]";
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines all four fields with the usual 31 multiplier, the same fields equals compares,
		// so equal objects get equal hashes.
		result = prime * result + id;
		result = prime * result + isLearned;
		result = prime * result + lessonId;
		result = prime * result + trainingId;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass is never equal to an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		GrammarMemorization other = (GrammarMemorization) obj;
		if (id != other.id)
			return false;
		if (isLearned != other.isLearned)
			return false;
		if (lessonId != other.lessonId)
			return false;
		if (trainingId != other.trainingId)
			return false;
		return true;
	}
}
