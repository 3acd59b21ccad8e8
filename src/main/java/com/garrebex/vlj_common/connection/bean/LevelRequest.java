package com.garrebex.vlj_common.connection.bean;

/**
 *
 * レベル情報(要求)
 *
 */
public class LevelRequest {

	/**
	 * レベルID
	 */
	private String level_id;

	/**
	 * コンテンツバージョン
	 */
	private int content_version;

	/**.
	 * @return level_id
	 */
	public String getLevel_id() {
		// Request side of a level: id and version only, without the name, and not Serializable.
		return level_id;
	}

	/**.
	 * @param level_id セットする level_id
	 */
	public void setLevel_id(String level_id) {
		this.level_id = level_id;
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
