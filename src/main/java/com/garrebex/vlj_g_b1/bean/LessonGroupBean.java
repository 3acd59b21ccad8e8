package com.garrebex.vlj_g_b1.bean;

/**
 * lesson_groupテーブルのBean
 * 
 *
 */
public class LessonGroupBean {
	/**
	 * 内部ID
	 * INTEGER NOT NULL
	 */
	public long id;
	
	/**
	 * 表示順
	 * INTEGER NOT NULL
	 */
	public int sort;
	
	/**
	 * 日本語のlesson_group名 
	 */
	public String lesson_group_name;
	
	/**
	 * 英語（翻訳）のlesson_group名 
	 */
	public String lesson_group_name_e;
	
	/**
	 * レベルID
	 */
	public String level_id;
}
