package com.garrebex.vlj_common.lang;

/**
 * Subclasses keep the current language and resolve resource IDs into strings for that language.
 */
public abstract class CommonLocalizationManager {

    /**
     * 言語を変更する。
     *
     * @param lang 対象言語
     */
    public abstract void changeLang(final String lang);

    /**
     * リソースから言語ごとの文字列を取得する。
     *
     * @param name リソース名（ID）
     * @return リソースに指定された言語ごとの文字列。
     */
    public abstract String getLocalizedMessageResource(String name);

    /**
     * リソースから言語ごとの文字列を取得する。
     *
     * @param name リソース名（ID）
     * @param msg  {@link String#format(String, Object...)}用のフォーマット文字列
     * @return リソースに指定された言語ごとの文字列を {@link String#format(String, Object...)} によって
     * フォーマットし、返却する。
     */
    public abstract String getLocalizedMessageResource(String name, String msg);

    /**
     * Releases whatever the implementation holds; no lookups are expected after this call.
     */
    public abstract void close();
}
