package com.garrebex.vlj_common.connection.bean;

import java.io.Serializable;

/**
 *
 * レベル情報(応答)
 *
 */
public class LevelResponse implements Serializable {

	/**
	 * レベルID
	 */
	private String level_id;

	/**
	 * レベル名
	 */
	private String level_name;

	/**
	 * コンテンツバージョン
	 */
	private int content_version;

	/**.
	 * @return level_id
	 */
	public String getLevel_id() {
		// Carries the level name along with the same id and version pair that LevelRequest sends.
		return level_id;
	}

	/**.
	 * @param level_id セットする level_id
	 */
	public void setLevel_id(String level_id) {
		this.level_id = level_id;
	}

	/**.
	 * @return level_name
	 */
	public String getLevel_name() {
		return level_name;
	}

	/**.
	 * @param level_name セットする level_name
	 */
	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}

	/**.
	 * @return content_version
	 */
	public int getContent_version() {
		return content_version;
	}

	/**.
	 * @param content_version セットする content_version
	 */
	public void setContent_version(int content_version) {
		this.content_version = content_version;
	}
}
