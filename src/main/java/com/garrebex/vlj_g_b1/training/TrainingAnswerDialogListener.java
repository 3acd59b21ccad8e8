package com.garrebex.vlj_g_b1.training;

/**
 * 解答リセットボタン有効無効を切り替えるためのリスナー
 */
public interface TrainingAnswerDialogListener
{
    /**
     * リセットボタン有効無効制御
     *
     * @param reset : リセットボタン有効無効フラグ
     */
    public abstract void reset(boolean reset);
}
