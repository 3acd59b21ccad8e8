/*
 * Key names for strings stored through SPUtils, added to those inherited from CommonConst.
 */
package com.garrebex.vlj_g_b1;

import com.garrebex.vlj_common.CommonConst;

public class Const extends CommonConst {

    public static final String SP_KEY_INIT = "INIT";//レンタル期間開始日
    public static final String SP_KEY_AP_INSTANCE_ID = "AP_INSTANCE_ID";
    public static final String SP_KEY_VALID_PERIOD = "VALID_PERIOD";//レンタル期間設定値
    public static final String SP_KEY_GRACE_PERIOD = "GRACE_PERIOD";//レンタル期間の猶予期間
    public static final String SP_KEY_USER_AGREEMENT = "USER_AGREEMENT";//ユーザ同意した期間
    public static final String SP_KEY_SESSION_ID = "SESSION_ID";//セッションID
    public static final String SP_KEY_SELECT_CLASS_CLASS_ID = "SELECT_CLASS_CLASS_ID";//選択されたクラスID
    public static final String SP_KEY_SELECT_CLASS_CLASS_NAME = "SELECT_CLASS_CLASS_NAME";//選択されたクラス
    /**
     * ChapterSelectionFragment writes the comma-joined id list here, e.g. "3,5,8", both from the
     * OK button and on a first load with no selection.
     */
    public static final String SP_KEY_SELECT_CHAPTER_ID = "SELECT_CHAPTER_ID";//選択された章ID
}
