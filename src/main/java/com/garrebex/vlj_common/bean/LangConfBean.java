/*
 * Plain holder for one language setting: the caller fills the public fields, and the getters
 * expose the language name, display name, sort order and hidden flag, which is false unless set.
 */
package com.garrebex.vlj_common.bean;

/**
 * 言語設定クラス
 */
public class LangConfBean {

    public String langName;
    public String dispName;
    public int sortOrder;
    public int version;
    public String resourceIdentifier;
    public boolean hidden = false;

    public String getLanguage() {
        return langName;
    }

    public String getDisplayName() {
        return dispName;
    }

    public int getOrder() {
        return sortOrder;
    }

    public boolean isHidden() {
        return hidden;
    }

}
