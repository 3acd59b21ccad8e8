package com.garrebex.vlj_common.connection.bean;

import java.io.Serializable;

/**
 *
 * 言語情報(応答)
 *
 */
public class LangListResponse implements Serializable {

	/**
	 * 言語ID
	 */
	private String lang_id;

	/**
	 * 言語名
	 */
	private String lang_name;

	/**
	 * 並び順
	 */
	private int sort;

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

	/**.
	 * @return lang_name
	 */
	public String getLang_name() {
		return lang_name;
	}

	/**.
	 * @param lang_name セットする lang_name
	 */
	public void setLang_name(String lang_name) {
		this.lang_name = lang_name;
	}

	/**.
	 * @return sort
	 */
	public int getSort() {
		// Position of the language in the list order; 0 until set, so unset entries tie.
		return sort;
	}

	/**.
	 * @param sort セットする sort
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}
}
