package com.garrebex.vlj_common.connection.bean;

import java.io.Serializable;

/**
 *
 * 差分ファイル情報
 *
 */
public class DiffUrl implements Serializable {

	/**
	 * ダウンロードURL
	 */
	private String url;

	/**
	 * ファイル名
	 */
	private String filename;

	/**
	 * ファイルサイズ(byte)
	 */
	private long filesize;

	/**
	 * ハッシュ値(SHA-512)
	 */
	private String hash;

	/**
	 * 解凍パスワード
	 */
	private String pass;

	/**
	 * レベルID
	 */
	private String level_id;

	/**
	 * コンテンツバージョン
	 */
	private int content_version;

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
	 * @return filesize
	 */
	public long getFilesize() {
		// Size in bytes held as a long, so sizes past the int range fit; 0 until set.
		return filesize;
	}

	/**.
	 * @param filesize セットする filesize
	 */
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	/**.
	 * @return hash
	 */
	public String getHash() {
		// Expected SHA-512 digest of the downloaded file, kept as text.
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
		// Password for extracting the downloaded archive.
		return pass;
	}

	/**.
	 * @param pass セットする pass
	 */
	public void setPass(String pass) {
		this.pass = pass;
	}

	/**.
	 * @return level_id
	 */
	public String getLevel_id() {
		// level_id and content_version together name the level and version this diff belongs to.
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
