package com.garrebex.vlj_g_b1.bean;

/**
 * question_format テーブルのBean
 * 
 * 
 *
 */
public class QuestionFormatBean {
    
    /**
     * 問題フォーマットID 
     */
    public long id;
    
    /**
     * 問題ID
     */
    public long questionId;
    
    /**
     * 問題フォーマット名 
     */
    public String name;
    
    /**
     * 表示順
     */
    public int sort;
}
