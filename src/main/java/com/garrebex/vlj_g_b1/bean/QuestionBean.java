package com.garrebex.vlj_g_b1.bean;

/**
 * question テーブルのBean
 * 
 * 
 *
 */
public class QuestionBean {
    
    /**
     * 内部ID
     * INTEGER NOT NULL
     */
    public long id;
    
    /**
     * 問題 
     */
    public String name;
    
    /**
     * 問題の種類
     */
    public long categoryId;
    
    /**
     * 表示順
     */
    public int sort;
}
