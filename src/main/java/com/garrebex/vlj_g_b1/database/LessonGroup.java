/*
 * Holds one lesson group (an id, two names, a sort value and a list of Lesson objects) and lets it
 * be passed between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, and the platform uses CREATOR to rebuild instances
 * from a Parcel. equals and hashCode both cover all five fields, lessons included, so two groups
 * are equal only when their lesson lists are equal element by element.
 */
package com.garrebex.vlj_g_b1.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrebex.vlj_g_b1.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LessonGroup implements Parcelable {

	private int							id;
	private String						lessonGroupName;
	private String						lessonGroupNameE;
	private int							sort;
	/**
	 * Starts as an empty list so the Parcel constructor can fill it in place with readTypedList.
	 * The five-argument constructor replaces it with the caller's list as given, while setLessons
	 * stores a fresh copy.
	 */
	private List<Lesson>	lessons	= new ArrayList<Lesson>();

	public LessonGroup(int id, String lessonGroupName, String lessonGroupNameE, int sort, List<Lesson> lessons) {
		this.id = id;
		this.lessonGroupName = lessonGroupName;
		this.lessonGroupNameE = lessonGroupNameE;
		this.sort = sort;
		this.lessons = lessons;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: id, name, nameE, sort, then
	 * lessons. Changing one side without the other shifts every later read.
	 */
	public LessonGroup(Parcel source) {
		this.id = source.readInt();
		this.lessonGroupName = source.readString();
		this.lessonGroupNameE = source.readString();
		this.sort = source.readInt();
		source.readTypedList(this.lessons, Lesson.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.lessonGroupName);
		dest.writeString(this.lessonGroupNameE);
		dest.writeInt(this.sort);
		dest.writeTypedList(this.lessons);
	}

	public static final Parcelable.Creator<LessonGroup>	CREATOR	= new Parcelable.Creator<LessonGroup>() {
		@Override
		public LessonGroup createFromParcel(Parcel source) {
			return new LessonGroup(source);
		}

		@Override
		public LessonGroup[] newArray(int size) {
			return new LessonGroup[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLessonGroupName() {
		return lessonGroupName;
	}

	public void setLessonGroupName(String lessonGroupName) {
		this.lessonGroupName = lessonGroupName;
	}

	public String getLessonGroupNameE() {
		return lessonGroupNameE;
	}

	public void setLessonGroupNameE(String lessonGroupNameE) {
		this.lessonGroupNameE = lessonGroupNameE;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Returns a new array on each call, so reordering or replacing entries in it leaves the
	 * group's list unchanged; the Lesson objects themselves are shared.
	 */
	public Lesson[] getLessons() {
		return lessons.toArray(new Lesson[lessons.size()]);
	}

	public void setLessons(List<Lesson> lessons) {
		this.lessons = new ArrayList<Lesson>(lessons);
	}

	public void addLesson(Lesson lesson) {
		lessons.add(lesson);
	}

	@Override
	public String toString() {
		return "Lesson [id=" + id + ", lessonGroupName=" + lessonGroupName + ", lessonGroupNameE=" + lessonGroupNameE + ", sort=" + sort + ", lessons=" + lessons
				+ "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null lessons hash as 0, which matches the null branch in equals.
		result = prime * result + ((lessons == null) ? 0 : lessons.hashCode());
		result = prime * result + id;
		result = prime * result + ((lessonGroupName == null) ? 0 : lessonGroupName.hashCode());
		result = prime * result + ((lessonGroupNameE == null) ? 0 : lessonGroupNameE.hashCode());
		result = prime * result + sort;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LessonGroup other = (LessonGroup) obj;
		if (lessons == null) {
			if (other.lessons != null)
				return false;
		} else if (!lessons.equals(other.lessons))
			return false;
		if (id != other.id)
			return false;
		if (!StringUtil.isMatch(lessonGroupName, other.lessonGroupName))
			return false;
		if (!StringUtil.isMatch(lessonGroupNameE, other.lessonGroupNameE))
			return false;
		if (sort != other.sort)
			return false;
		return true;
	}

}
