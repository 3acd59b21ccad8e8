/*
 * Holds one level row: a public numeric id plus a level id, a level name and a content version.
 * The name has a setter but no getter here, so it can be written but not read back.
 */
package com.garrebex.vlj_common.bean;

/**
 * レベル情報クラス(端末のlevelテーブルの1行)
 */
public class Level {

    /**
     * 内部ID
     */
    public long id;

    /**
     * レベルID
     */
    private String level_id;

    /**
     * レベル名
     */
    private String level_name;

    /**
     * コンテンツバージョン
     */
    private int content_version;

    public String getLevel_id() {
        return level_id;
    }

    public void setLevel_id(String level_id) {
        this.level_id = level_id;
    }

    public void setLevel_name(String level_name) {
        this.level_name = level_name;
    }

    /**
     * Content version is a plain int and reads 0 until it is set.
     */
    public int getContent_version() {
        return content_version;
    }

    public void setContent_version(int content_version) {
        this.content_version = content_version;
    }
}
