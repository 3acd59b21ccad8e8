/*
 * Holds the server's language data as two lists, language entries and language URLs, through plain
 * getters and setters. Both stay null until set; the class implements Serializable.
 */
package com.garrebex.vlj_common.connection.bean;

import java.io.Serializable;
import java.util.List;

public class LangResponse implements Serializable{
	
	
	private List<LangListResponse> lang_list;
	
	private List<LangUrlList> lang_url_list;

	public List<LangListResponse> getLang_list() {
		return lang_list;
	}

	public void setLang_list(List<LangListResponse> lang_list) {
		this.lang_list = lang_list;
	}

	public List<LangUrlList> getLang_url_list() {
		return lang_url_list;
	}

	public void setLang_url_list(List<LangUrlList> lang_url_list) {
		this.lang_url_list = lang_url_list;
	}
	
	

}
