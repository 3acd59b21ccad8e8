package com.garrebex.vlj_g_b1.bean;

/**
 * 言語設定のBean
 * 
 * 
 *
 */
public class LanguageBean {
    
    /**
     * 言語表示名
     */
    public String displayName;
    
    /**
     * 言語名（言語コード）
     */
    public String languageName;
    
    /**
     * 選択状況（処理中でのみ利用する状態）
     */
    public boolean isSelected = false;
}
