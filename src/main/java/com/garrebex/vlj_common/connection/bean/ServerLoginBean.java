package com.garrebex.vlj_common.connection.bean;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * ログイン要求
 *
 */
public class ServerLoginBean{

	/**
	 * ユーザID
	 */
	private String uid = "";

	/**
	 * パスワード
	 */
	private String pwd = "";

	/**
	 * ステータス
	 */
	private int type;

	/**
	 * バージョン
	 */
	private String version;

	/**
	 * インスタンスID
	 */
	private String instance_id;

	/**
	 * セッションID
	 */
	private String session_id = "";

	/**
	 * OS
	 */
	private static final int OS_TYPE = 0;

	/**
	 * OSバージョン
	 */
	private static final String OS_VERSION = "Android "+ Build.VERSION.RELEASE;

	/**
	 * 端末モデル名
	 */
	private static final  String MODEL_NAME = Build.MODEL;
	
	/**
	 * レベル
	 */
	private List<LevelRequest> level_list = new ArrayList<LevelRequest>();

	/**
	 * 登録単語
	 */
	private List<WordList> word_list = new ArrayList<WordList>();

	/**
	 * マイ単語
	 */
	private List<MyWordList> my_word_list = new ArrayList<MyWordList>();

	/**
	 * 訓練単語
	 */
	private List<TrainingList> training_list = new ArrayList<TrainingList>();


	/**.
	 * @return uid
	 */
	public String getUid() {
		return uid;
	}

	/**.
	 * @param uid セットする uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**.
	 * @return pwd
	 */
	public String getPwd() {
		// pwd starts as an empty string, not null, and is returned exactly as it was set.
		return pwd;
	}

	/**.
	 * @param pwd セットする pwd
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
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
		// type defaults to 0 when never set.
		this.type = type;
	}

	/**.
	 * @return version
	 */
	public String getVersion() {
		// version and instance_id are null unless set, while uid, pwd and session_id start as
		// empty strings.
		return version;
	}

	/**.
	 * @param version セットする version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**.
	 * @return instance_id
	 */
	public String getInstance_id() {
		return instance_id;
	}

	/**.
	 * @param instance_id セットする instance_id
	 */
	public void setInstance_id(String instance_id) {
		this.instance_id = instance_id;
	}

	/**.
	 * @return session_id
	 */
	public String getSession_id() {
		return session_id;
	}

	/**.
	 * @param session_id セットする session_id
	 */
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	/**.
	 * @return この製品でOS(Android)は決まっているのでここで返す
	 */
	public int getOs() {
		// Always returns OS_TYPE (0). There is no setter, so this value cannot vary per instance.
		return OS_TYPE;
	}

	/**.
	 * @return level_list
	 */
	public List<LevelRequest> getLevel_list() {
		// The lists start empty, not null, but the setters accept null and store it.
		return level_list;
	}

	/**.
	 * @param level_list セットする level_list
	 */
	public void setLevel_list(List<LevelRequest> level_list) {
		this.level_list = level_list;
	}

	/**.
	 * @return word_list
	 */
	public List<WordList> getWord_list() {
		return word_list;
	}

	/**.
	 * @param word_list セットする word_list
	 */
	public void setWord_list(List<WordList> word_list) {
		this.word_list = word_list;
	}

	/**.
	 * @return my_word_list
	 */
	public List<MyWordList> getMy_word_list() {
		return my_word_list;
	}

	/**.
	 * @param my_word_list セットする my_word_list
	 */
	public void setMy_word_list(List<MyWordList> my_word_list) {
		this.my_word_list = my_word_list;
	}

	/**.
	 * @return training_list
	 */
	public List<TrainingList> getTraining_list() {
		return training_list;
	}

	/**.
	 * @param training_list セットする training_list
	 */
	public void setTraining_list(List<TrainingList> training_list) {
		this.training_list = training_list;
	}

	/**.
	 * @return OS_VERSION
	 */
	public String getOs_version() {
		// OS_VERSION and MODEL_NAME are read from Build once, when the class loads, so every
		// instance reports the same device values.
		return OS_VERSION;
	}

	/**.
	 * @return MODEL_NAME
	 */
	public String getModel() {
		return MODEL_NAME;
	}
}
