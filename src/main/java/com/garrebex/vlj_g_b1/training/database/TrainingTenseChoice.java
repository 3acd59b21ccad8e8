/*
 * Holds one answer choice for a tense-mode question: an id, a type, an answer number and the
 * choice text. It implements Parcelable so a choice can be flattened into a Parcel with
 * writeToParcel and rebuilt through CREATOR and the Parcel constructor. equals and hashCode both
 * use all four fields.
 */
package com.garrebex.vlj_g_b1.training.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 時制モード用問題の選択肢.
 */
public class TrainingTenseChoice implements Parcelable{
	/**
	 * Field order here must match writeToParcel and the Parcel constructor: id, type, answer, then
	 * word.
	 */
	private int id;
	private int type;
	private int answer;
	private String word;

	/**
	 * Android uses this to rebuild choices from a Parcel, and it delegates each Parcel to the
	 * Parcel constructor; newArray returns an array of nulls of the requested size.
	 */
	public static final Creator<TrainingTenseChoice> CREATOR = new Creator<TrainingTenseChoice>() {

		@Override
		public TrainingTenseChoice[] newArray(int size) {
			return new TrainingTenseChoice[size];
		}

		@Override
		public TrainingTenseChoice createFromParcel(Parcel source) {
			return new TrainingTenseChoice(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Three ints are written, then the string; the constructor must read them in this same
		// order.
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeInt(answer);
		dest.writeString(word);
	}

	/**
	 * コンストラクタ.
	 * @param source Parcel
	 */
	public TrainingTenseChoice(Parcel source) {
		// Reads in exactly the order writeToParcel writes.
		this.id = source.readInt();
		this.type = source.readInt();
		this.answer = source.readInt();
		this.word = source.readString();
	}

	/**
	 * コンストラクタ.
	 * @param id 選択肢ID
	 * @param type 選択肢種別(3:解答例)
	 * @param answer 解答番号(1～7、0は採点しない)
	 * @param word 選択肢文字列
	 */
	public TrainingTenseChoice(int id, int type, int answer, String word) {
		this.id = id;
		this.type = type;
		this.answer = answer;
		this.word = word;
	}
	public int getId() {
		return id;
	}
	public int getType() {
		return type;
	}
	public int getAnswer() {
		return answer;
	}
	public String getWord() {
		return word;
	}
	@Override
	public String toString() {
		return "TrainingTenseChoice [id=" + id + ", type=" + type
				+ ", answer=" + answer + ", word=" + word + "]";
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The fields are combined as answer, id, type, then word, each multiplied by 31, and a
		// null word adds 0; for example, answer 1, id 2, type 3 with a null word gives 32, 994,
		// 30817 and 955327.
		result = prime * result + answer;
		result = prime * result + id;
		result = prime * result + type;
		result = prime * result + ((word == null) ? 0 : word.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null) return false;
		if(getClass() != obj.getClass()) return false;
		TrainingTenseChoice other = (TrainingTenseChoice)obj;
		if(answer != other.answer) {
			return false;
		} else if(id != other.id) {
			return false;
		} else if(type != other.type) {
			return false;
		} else if(word == null) {
			if(other.word != null) return false;
		} else if(!word.equals(other.word)) {
			return false;
		}
		return true;
	}
}
