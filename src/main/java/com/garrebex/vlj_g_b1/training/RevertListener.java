package com.garrebex.vlj_g_b1.training;

/**
 * 開閉用パネルを閉じた場合に表示を元に戻す為のイベントを受け取る。
 */
public interface RevertListener
{
    /**
     * 開閉用パネルを閉じた場合に表示を元に戻す為のメソッド。
     */
    public abstract void revertView();
}
