/*
 * Holds one card shown in the box drill: an id, a name and three image file names. It implements
 * Parcelable so Android can pass a Card between components by flattening it into a Parcel with
 * writeToParcel and rebuilding it through CREATOR and the Parcel constructor. equals and hashCode
 * both use all five fields.
 */
package com.garrebex.vlj_g_b1.training.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrebex.vlj_g_b1.util.StringUtil;

/**
 * 重箱ドリルのボックスに表示するカード.
 */
public class Card implements Parcelable{
	/**
	 * Field order here must match writeToParcel and the Parcel constructor: id, name,
	 * cardFilename, jubakoDragFilename, then jubakoBackFilename.
	 */
	private int id;
	private String name;
	private String cardFilename;
	private String jubakoDragFilename;
	private String jubakoBackFilename;

	/**
	 * Android uses this to rebuild Cards from a Parcel, and it hands each Parcel to the Parcel
	 * constructor; newArray returns an array of nulls of the requested size.
	 */
	public static final Creator<Card> CREATOR = new Creator<Card>() {

		@Override
		public Card[] newArray(int size) {
			return new Card[size];
		}

		@Override
		public Card createFromParcel(Parcel source) {
			return new Card(source);
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because nothing written includes a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The id is written first as an int and the four strings follow; a Parcel keeps no field
		// names, so changing this order without changing the constructor would swap values.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(cardFilename);
		dest.writeString(jubakoDragFilename);
		dest.writeString(jubakoBackFilename);
	}

	/**
	 * コンストラクタ.
	 * @param source Parcel
	 */
	public Card(Parcel source) {
		// Reads in exactly the order writeToParcel writes.
		this.id = source.readInt();
		this.name = source.readString();
		this.cardFilename = source.readString();
		this.jubakoDragFilename = source.readString();
		this.jubakoBackFilename = source.readString();
	}

	/**
	 * コンストラクタ.
	 * @param id カードID
	 * @param name カード名
	 * @param cardFilename カード画像ファイル名
	 * @param jubakoDragFilename 重箱ドラッグ画像ファイル名
	 * @param jubakoBackFilename 重箱背景画像ファイル名
	 */
	public Card(int id, String name, String cardFilename, String jubakoDragFilename, String jubakoBackFilename) {
		this.id = id;
		this.name = name;
		this.cardFilename = cardFilename;
		this.jubakoDragFilename = jubakoDragFilename;
		this.jubakoBackFilename = jubakoBackFilename;
	}
	public String getJubakoBackFilename() {
		return jubakoBackFilename;
	}
	@Override
	public String toString() {
		return "Card [id=" + id + ", name=" + name + ", cardFilename="
				+ cardFilename + ", jubakoDragFilename=" + jubakoDragFilename
				+ ", jubakoBackFilename=" + jubakoBackFilename + "]";
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field is folded in with multiplier 31, and a null string counts as 0; for example,
		// id 1 with all strings null gives 32, then 992, 30752, 953312 and 29552672.
		result = prime * result + id;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((cardFilename == null) ? 0 : cardFilename.hashCode());
		result = prime * result + ((jubakoDragFilename == null) ? 0 : jubakoDragFilename.hashCode());
		result = prime * result + ((jubakoBackFilename == null) ? 0 : jubakoBackFilename.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null) return false;
		// Comparing classes exactly means an instance of a subclass is never equal to a plain
		// Card.
		if(getClass() != obj.getClass()) return false;
		Card other = (Card)obj;
		// The id is checked first, and then each string through StringUtil.isMatch; the first
		// mismatch returns false.
		if(id != other.id) {
			return false;
		} else if(!StringUtil.isMatch(name, other.name)) {
			return false;
		} else if(!StringUtil.isMatch(cardFilename, other.cardFilename)) {
			return false;
		} else if(!StringUtil.isMatch(jubakoDragFilename, other.jubakoDragFilename)) {
			return false;
		} else if(!StringUtil.isMatch(jubakoBackFilename, other.jubakoBackFilename)) {
			return false;
		}
		return true;
	}
}
