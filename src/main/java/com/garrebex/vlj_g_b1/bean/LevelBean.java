package com.garrebex.vlj_g_b1.bean;

import java.io.Serializable;

/**
 * level_list画面へ受け渡すレベルBean
 * 
 * 
 *
 */
public class LevelBean implements Serializable {
    
    /**
     * 内部ID
     * INTEGER NOT NULL
     */
    public long id;
    
    /**
     * レベルID
     */
    public String level_id;
    
    /**
     * 日本語のレベル名 
     */
    public String level_name;
    
    /**
     * コンテンツバージョン
     */
    public int content_version;
    
    /**
	 * 選択しているレベルかの判定
	 */
	public boolean flag;

}
