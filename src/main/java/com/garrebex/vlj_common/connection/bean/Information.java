package com.garrebex.vlj_common.connection.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 *
 * お知らせ
 *
 */
public class Information implements Parcelable, Serializable {

	/**
	 * お知らせ本文(HTML)
	 */
	private String info;

	/**
	 * 掲載開始日
	 */
	private String info_start_day;

	public Information() {
	}

	/**
	 * Reads info, then info_start_day, the order writeToParcel writes them; swapping either side
	 * swaps the two strings.
	 */
	private Information(Parcel in) {
		info = in.readString();
		info_start_day = in.readString();
	}

	/**.
	 * @return info
	 */
	public String getInfo() {
		return info;
	}

	/**.
	 * @param info セットする info
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**.
	 * @return info_start_day
	 */
	public String getInfo_start_day() {
		return info_start_day;
	}

	/**.
	 * @param info_start_day セットする info_start_day
	 */
	public void setInfo_start_day(String info_start_day) {
		this.info_start_day = info_start_day;
	}

	@Override
	public int describeContents() {
		// 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in field order, and read back in the same order by the Parcel constructor.
		dest.writeString(info);
		dest.writeString(info_start_day);
	}

	/**
	 * Android finds this public static CREATOR field by name to rebuild an Information from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Information> CREATOR = new Parcelable.Creator<Information>() {
		@Override
		public Information createFromParcel(Parcel in) {
			return new Information(in);
		}

		@Override
		public Information[] newArray(int size) {
			return new Information[size];
		}
	};
}
