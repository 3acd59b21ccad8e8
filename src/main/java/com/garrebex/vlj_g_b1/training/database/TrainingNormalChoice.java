/*
 * Holds one choice of a normal-mode question: an id, a word and an answer column. It implements
 * Parcelable, so it can be written to a Parcel and rebuilt by CREATOR through the Parcel
 * constructor. equals and hashCode use all three fields.
 */
package com.garrebex.vlj_g_b1.training.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ノーマルモード用問題の選択肢.
 */
public class TrainingNormalChoice implements Parcelable{
	private int id;
	private String word;
	private int answerColumn;

	/**
	 * Parcelable requires this static field. createFromParcel rebuilds an object through the
	 * Parcel constructor, and newArray allocates a typed array of the given size.
	 */
	public static final Creator<TrainingNormalChoice> CREATOR = new Creator<TrainingNormalChoice>() {

		@Override
		public TrainingNormalChoice[] newArray(int size) {
			return new TrainingNormalChoice[size];
		}

		@Override
		public TrainingNormalChoice createFromParcel(Parcel source) {
			return new TrainingNormalChoice(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order int, string, int must match the read order in the Parcel constructor. If
		// only one side changes, the fields are read out of place.
		dest.writeInt(id);
		dest.writeString(word);
		dest.writeInt(answerColumn);
	}

	/**
	 * コンストラクタ.
	 * @param source Parcel
	 */
	public TrainingNormalChoice(Parcel source) {
		// Reads in the same order writeToParcel writes: id, word, answerColumn.
		this.id = source.readInt();
		this.word = source.readString();
		this.answerColumn = source.readInt();
	}

	/**
	 * コンストラクタ.
	 * @param id 選択肢ID
	 * @param word 選択肢文字列
	 * @param answerColumn 選択肢列番号
	 */
	public TrainingNormalChoice(int id, String word, int answerColumn) {
		this.id = id;
		this.word = word;
		this.answerColumn = answerColumn;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public int getAnswerColumn() {
		return answerColumn;
	}
	public void setAnswerColumn(int answerColumn) {
		this.answerColumn = answerColumn;
	}
	@Override
	public String toString() {
		return "NormalTrainingChoice [id=" + id + ", word=" + word
				+ ", answerColumn=" + answerColumn + "]";
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines answerColumn, id and word in the usual 31-multiplier pattern, and a null word
		// adds 0.
		result = prime * result + answerColumn;
		result = prime * result + id;
		result = prime * result + ((word == null) ? 0 : word.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null) return false;
		if(getClass() != obj.getClass()) return false;
		TrainingNormalChoice other = (TrainingNormalChoice)obj;
		// Two choices are equal only when answerColumn, id and word all match. Two null words also
		// count as a match.
		if(answerColumn != other.answerColumn) {
			return false;
		} else if(id != other.id) {
			return false;
		} else if(word == null) {
			if(other.word != null) return false;
		} else if(!word.equals(other.word)) {
			return false;
		}
		return true;
	}
}
