package com.garrebex.vlj_g_b1.bean;

/**
 *　学習や会話のチャプターのBean
 * 
 * 
 *
 */
public class ChapterBean {

    /**
     * チャプターID
     */
    public long id;
    
    /**
     *　チャプター名称（日本語）
     */
    public String lessonGroupMame;
}
