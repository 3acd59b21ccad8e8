/*
 * Carries one lesson row between Android components. writeToParcel writes id, group id, lesson
 * number, name, English name and sort in that order, and the Parcel constructor must read them
 * back in the same order, so both must change together. equals and hashCode cover all six fields,
 * and equals compares the three text fields through StringUtil.isMatch.
 */
package com.garrebex.vlj_g_b1.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrebex.vlj_g_b1.util.StringUtil;

/**
 * Parcelable holder for one lesson row, written and read field by field in a fixed order.
 */
public class Lesson implements Parcelable {

	/** ID */
	private int		id;
	/** 課グループID */
	private int		lessonGroupId;
	/** 課番号 */
	private String	lessonNo;
	/** 課名 */
	private String	name;
	/** 課名（英語） */
	private String	nameE;
	/** 並び順 */
	private int		sort;

	public Lesson(int id, int lessonGroupId, String lessonNo, String name, String nameE, int sort) {
		this.id = id;
		this.lessonGroupId = lessonGroupId;
		this.lessonNo = lessonNo;
		this.name = name;
		this.nameE = nameE;
		this.sort = sort;
	}

	/**
	 * Must mirror writeToParcel exactly. Moving one read would shift every later value, for
	 * example putting the name into lessonNo.
	 */
	public Lesson(Parcel source) {
		this.id = source.readInt();
		this.lessonGroupId = source.readInt();
		this.lessonNo = source.readString();
		this.name = source.readString();
		this.nameE = source.readString();
		this.sort = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.lessonGroupId);
		dest.writeString(this.lessonNo);
		dest.writeString(this.name);
		dest.writeString(this.nameE);
		dest.writeInt(this.sort);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild a Lesson from a Parcel;
	 * createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Lesson>	CREATOR	= new Parcelable.Creator<Lesson>() {
		@Override
		public Lesson createFromParcel(Parcel source) {
			return new Lesson(source);
		}

		@Override
		public Lesson[] newArray(int size) {
			return new Lesson[size];
		}
	};

	public int getId() {
		return id;
	}

	public String getLessonNo() {
		return lessonNo;
	}

	public String getName() {
		return name;
	}

	public String getNameE() {
		return nameE;
	}

	@Override
	public String toString() {
		return "Lesson [id=" + id + ", lessonGroupId=" + lessonGroupId + ", lessonNo=" + lessonNo + ", name=" + name + ", nameE=" + nameE + ", sort=" + sort
				+ "]";
	}

	@Override
	public int hashCode() {
		// Folds each field in with result = 31 * result + value, using 0 for a null string, and
		// int overflow wraps silently. Example: id 1 with every other field 0 or null steps 32,
		// 992, 30752, 953312, 29552672, then 916132832.
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals so that equal lessons hash alike.
		result = prime * result + id;
		result = prime * result + lessonGroupId;
		result = prime * result + ((lessonNo == null) ? 0 : lessonNo.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((nameE == null) ? 0 : nameE.hashCode());
		result = prime * result + sort;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Checks the cheap cases first: same reference, then null, then exact class. Because the
		// class must match exactly, a subclass instance is never equal to a plain Lesson.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Lesson other = (Lesson) obj;
		if (id != other.id)
			return false;
		if (lessonGroupId != other.lessonGroupId)
			return false;
		// Text comparison goes through StringUtil.isMatch rather than String.equals.
		if (!StringUtil.isMatch(lessonNo, other.lessonNo))
			return false;
		if (!StringUtil.isMatch(name, other.name))
			return false;
		if (!StringUtil.isMatch(nameE, other.nameE))
			return false;
		if (sort != other.sort)
			return false;
		return true;
	}

}
