/*
 * Holds the constants the common module shares: integer result and error codes, string status
 * codes for connection failures, content folder names, SharedPreferences keys, bundle and intent
 * keys, and a digest name. It has no behaviour. ConnectionAsyncTask reads
 * RESPONSE_PARAMETER_ERROR, TIMEOUT and the two connection status strings when it builds failed
 * AuthResultBean objects. FileCheckAsyncTask builds the path of the archive folder from ZIP.
 */
package com.garrebex.vlj_common;

public class CommonConst {
	/* DBの処理のタイプ */
	public static final int USER_DATA_DOWNLOAD = 1000; // 利用者データダウンロード
	/**
	 * ConnectionAsyncTask sets this as cd when the response body is empty, when JSON encoding or
	 * decoding fails, or when the decoded reply has st -1; each of those results also gets st 1,
	 * so the listener's authFailure path runs.
	 */
	public static final int RESPONSE_PARAMETER_ERROR = 101; // レスポンスパラメータ不正

	/* 利用者認証Activityに渡すキー */
	public static final String BUNDLE_USER_AUTH_TYPE = "USER_AUTH_TYPE";
    /** ユーザーID変更を行う場合のコード */
    public static final int CHANGE_USER_ID = 2000;

	/* ユーザーIDのチェック結果 */
	public static final int IS_SECRET = 10;

	/* 起動時チェック項目 */
	public static final int IN_VALID_PERIOD = 1; // 有効期間内
	public static final int IN_GRACE_PERIOD = 2; // 猶予期間内
	public static final int OUT_PERIOD = 3; // 有効期限切れ

	/* コード */
	public static final int CODE_00 = 0;
	public static final int CODE_01 = 1;
	public static final int CODE_02 = 2;
	public static final int CODE_03 = 3;
	public static final int CODE_04 = 4;
	public static final int CODE_05 = 5;
	public static final int CODE_06 = 6;
	public static final int CODE_07 = 7;
	@Deprecated
	public static final int CODE_80 = 80;
	public static final int CODE_90 = 90;
	@Deprecated
	public static final int CODE_91 = 91;
	@Deprecated
	public static final int CODE_92 = 92;
	@Deprecated
	public static final int CODE_93 = 93;
	@Deprecated
	public static final int CODE_94 = 94;
	@Deprecated
	public static final int CODE_95 = 95;
	@Deprecated
	public static final int CODE_98 = 98;
	public static final int CODE_99 = 99;
	/** タイムアウト発生 */
	public static final int TIMEOUT = 81;

	/* ユーザ認証ダイアログ系 */
	public static final int VALID_ERROR = 100;
	/** ユーザーメインにあるエラーアラート ユーザーデータのゲットに失敗 */
	public static final int ERROR_UPDATE_CONTENTS = 1010;


	/**
	 * ConnectionAsyncTask reports this status code, with cd TIMEOUT, when Utils.isConnectionJudge
	 * reports no usable connection. No request is sent in that case, so the value differs from the
	 * HTTP-code strings that server failures carry.
	 */
	public static final String CONNECTION_ERROR_NETWORK_SETTINGS = "100";
	/**
	 * ConnectionAsyncTask.getConnection uses this as the IOException message when no HTTP response
	 * code was read, or when reading a 200 body fails. Other replies carry their numeric code as
	 * text, so a 500 reply reaches authFailure as "500".
	 */
	public static final String CONNECTION_ERROR_CONNECTION_SERVER = "101";


	/**
	 * Subfolder of the app's files directory that holds downloaded archives; FileCheckAsyncTask
	 * counts and hashes only the files in it whose names end in .zip.
	 */
	public final static String ZIP = "zip";
	public final static String HTML = "html";
	public final static String MOVIES = "movies";
	public final static String SOUNDS = "sounds";
	public final static String IMAGES = "images";

	/** PreferenceへのKEY: Init(初期設定したかどうか) */
	public static final String SP_KEY_INIT = "INIT";
	/** PreferenceへのKEY: パスワード */
	public static final String SP_KEY_PWD = "PWD";
    /** PreferenceへのKEY: パスワードのサイズ */
    public static final String SP_KEY_PWD_SIZE = "PWD_SIZE";
    /** PreferenceへのKEY: SessionID */
	public static final String SP_KEY_SESSION_ID = "SESSION_ID";
	/** PreferenceへのKEY: UserID */
	public static final String SP_KEY_USER_ID = "USER_ID";
    /**
     * Authで一回でも成功しているuserID<br>
     * 次のアクティベーションから古いユーザーID変更時に使用
     */
    public static final String SP_KEY_SUCCESS_USER_ID = "SUCCESS_USER_ID";
	/** PreferenceへのKEY: AP_InstanceID */
	public static final String SP_KEY_AP_INSTANCE_ID = "AP_INSTANCE_ID";
	/** PreferenceへのKEY: User Agreement */
	public static final String SP_KEY_USER_AGREEMENT = "USER_AGREEMENT";
	/** PreferenceへのKEY: Grace Period */
	public static final String SP_KEY_GRACE_PERIOD = "GRACE_PERIOD";
	/** PreferenceへのKEY: Valid Period */
	public static final String SP_KEY_VALID_PERIOD = "VALID_PERIOD";

    /** PreferenceへのKEY: 新旧変更時のユーザーID */
    public static final String SP_KEY_NEW_CLASS_ID = "SP_KEY_NEW_CLASS_ID";
    /** PreferenceへのKEY: 新旧変更時のユーザー名 */
    public static final String SP_KEY_NEW_CLASS_NAME = "SP_KEY_NEW_CLASS_NAME";

    /**
	 * チェックを行う猶予期間のコード
	 */
	public static final int LOGIN_IN_GRACE_PERIOD = 1001;
	public static final int OTHER_DEVICE = 1000;

	/** 語彙 */
	public static final int WORD_BOOK = 0;
	/** 文法 */
	public static final int GRAMMAR = 1;

	public static final String IS_DIFF_DOWNLOADED = "isDiffDownloaded";

    /**
     * メッセージダイアログ用
     */
    public static final String SAVE_PASSWORD = "save_password";

    public static final String KEY_ID = "key_id";

	public static final String CHANGE_KEY_ID_FLAG = "change_key_id_flag";

    /** ファイル更新失敗時点の年月日 */
    public static final String FAILURE_START_TIME = "failure_start_time";
    /** 初期値 */
    public static final long FAILURE_START_TIME_VALUE = 0;
    /** ダウンロードに失敗したことを知らせる数値 */
    public static final int DOWNLOAD_FAILURE = 5000;

    /**
     * Names the same digest that FileCheckAsyncTask computes through Hashing.sha512() to compare
     * against each DiffUrl hash.
     */
    public static final String ALGORITHM_NAME = "SHA-512";
}
