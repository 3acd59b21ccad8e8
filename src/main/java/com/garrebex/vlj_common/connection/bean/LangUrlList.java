package com.garrebex.vlj_common.connection.bean;

import java.io.Serializable;

/**
 *
 * 言語パック情報
 *
 */
public class LangUrlList implements Serializable {

	/**
	 * ダウンロードURL
	 */
	private String url;

	/**
	 * ファイル名
	 */
	private String filename;

	/**
	 * ハッシュ値(SHA-512)
	 */
	private String hash;

	/**
	 * 解凍パスワード
	 */
	private String pass;

	/**
	 * バージョン
	 */
	private int version;

	/**
	 * 言語ID
	 */
	private String lang_id;

	/**.
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**.
	 * @param url セットする url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**.
	 * @return filename
	 */
	public String getFilename() {
		return filename;
	}

	/**.
	 * @param filename セットする filename
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**.
	 * @return hash
	 */
	public String getHash() {
		// Expected SHA-512 digest of the downloaded pack, kept as text.
		return hash;
	}

	/**.
	 * @param hash セットする hash
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	/**.
	 * @return pass
	 */
	public String getPass() {
		// Password for extracting the pack archive.
		return pass;
	}

	/**.
	 * @param pass セットする pass
	 */
	public void setPass(String pass) {
		this.pass = pass;
	}

	/**.
	 * @return version
	 */
	public int getVersion() {
		// Version of the pack as an int; 0 until set.
		return version;
	}

	/**.
	 * @param version セットする version
	 */
	public void setVersion(int version) {
		this.version = version;
	}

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
}
