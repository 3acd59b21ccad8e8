package com.garrebex.vlj_common.connection.bean;

/**
 * Request holding a language ID and a version. lang_id is null and version is 0 until they are
 * set.
 */
public class LangListRequest {

	
	/**
	 * 言語ID
	 */
	private String lang_id;
	
	/**
	 * バージョン
	 */
	private int version;

	/**.
	 * @return lang_id
	 */
	public String getLang_id() {
		return lang_id;
	}

	/**.
	 * @param lang_id セットする lang_id
	 */
	public void setLang_id(String lang_id) {
		this.lang_id = lang_id;
	}

	/**
	 * @return version
	 */
	public int getVersion() {
		return version;
	}

	/**.
	 * @param version セットする version
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	
	
	
}
