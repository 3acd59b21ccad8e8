package com.garrebex.vlj_common.connection.bean;

import java.util.List;

/**
 *
 * 言語情報要求
 *
 */
public class LangRequest {

	/**
	 * 端末の言語リスト
	 */
	private List<LangListRequest> lang_list;

	/**
	 * アプリ種別
	 */
	private int type;

	/**
	 * OS
	 */
	private int os;

	/**.
	 * @return lang_list
	 */
	public List<LangListRequest> getLang_list() {
		// Returns the stored list itself; null until set.
		return lang_list;
	}

	/**.
	 * @param lang_list セットする lang_list
	 */
	public void setLang_list(List<LangListRequest> lang_list) {
		this.lang_list = lang_list;
	}

	/**.
	 * @return type
	 */
	public int getType() {
		return type;
	}

	/**.
	 * @param type セットする type
	 */
	public void setType(int type) {
		// type and os are plain int codes, 0 until set.
		this.type = type;
	}

	/**.
	 * @return os
	 */
	public int getOs() {
		return os;
	}

	/**.
	 * @param os セットする os
	 */
	public void setOs(int os) {
		this.os = os;
	}
}
