package com.garrebex.vlj_g_b1.bean;

/**
 * training
 * 
 *
 */
public class TrainingBean {
    
    /**
     * ID
     */
    public long id;
    
    /**
     * レッスンID 
     */
    public long lessonId;
    
    /**
     * 問題フォーマットID 
     */
    public long questionFormatId;
    
    /**
     * 問題の種類
     */
    public int type;
    
    /**
     * 問題名称（日本語） 
     */
    public String trainingName;
    
    /**
     * 問題名称（英語翻訳文）
     */
    public String trainingName_e;
    
    /**
     * 音声ファイル名 
     */
    public String voiceFilename;
    
    /**
     * 画像ファイル名 
     */
    public String imageFilename;
    
    /**
	 * 正解と不正解の種類
	 */
	public int isLearned;
	
    /**
     * 表示順
     */
    public int sort;
    
    /**
     * レッスングループID
     */
    public long lessonGroupId;
}
