/*
 * Grades a user's grid of choice ids against the correct placement stored in a TrainingUtiYoso,
 * and counts its answer groups. judge first builds a reference grid from the non-dummy choices,
 * with rows as groups and columns as positions. It then compares that grid with the user's grid
 * one position at a time. When the problem's utiyosoFlag is 0, it also compares them one group at
 * a time, and each comparison ignores order. getAnswerCount reads the same choice list on its own,
 * and the model keeps nothing between calls except the problem reference.
 */
package com.garrebex.vlj_g_b1.training;

import android.annotation.SuppressLint;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_g_b1.training.database.TrainingUtiYoso;
import com.garrebex.vlj_g_b1.training.database.TrainingUtiYosoChoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * パターン内包（一致）クラス
 * TrainingUtiYoso 関係のビジネスロジックを提供するクラス。
 */
public class PatternUtiYosoModel
{
    /*----------------------------------------------------------------------------------*/
    /* Attributes                                                                       */
    /*----------------------------------------------------------------------------------*/

    /**
     * 問題データ
     */
    private TrainingUtiYoso trainingUtiYoso = null;

    /*----------------------------------------------------------------------------------*/
    /* Constructors                                                                     */
    /*----------------------------------------------------------------------------------*/

    /**
     * インスタンスのコンストラクタ。
     *
     * @param trainingUtiYoso : 問題データ
     */
    public PatternUtiYosoModel(final TrainingUtiYoso trainingUtiYoso)
    {
        // The reference is stored without copying, and both public methods read its choices again
        // on every call, so a null problem fails only when one of them runs.
        this.trainingUtiYoso = trainingUtiYoso;
    }

    /*----------------------------------------------------------------------------------*/
    /* Methods : public                                                                 */
    /*----------------------------------------------------------------------------------*/

    /**
     * 選択した選択肢が正解であるかを採点する。
     *
     * @param userAnswers : 選択した選択肢を示す2次元配列データ
     *
     * @return 正解の場合 true
     */
    @SuppressLint("UseSparseArrays")
    public boolean judge(final Integer[][] userAnswers)
    {
        /* 選択肢を取得 */
        TrainingUtiYosoChoice[] choices = this.trainingUtiYoso.getChoices();

        /* グループ番号ごとの正解を保持するマップ */
        Map<Integer, Integer[]> answerMap = new HashMap<Integer, Integer[]>();

        /* 選択肢とその正解位置をセットする2次元配列データ作成（0 で初期化） */
        Integer[][] answers = new Integer[userAnswers[0].length][userAnswers.length];
        // Cells that no correct choice fills keep 0, so the user's grid must also hold 0 there for
        // the checks to pass. answers is sized from userAnswers, and later code uses fixed indices
        // 0 to 2, so the user grid needs at least three rows and three columns. The loop bounds
        // mix the two dimensions, so both grids are read as square.
        for (int y = 0; y < userAnswers[0].length; y++)
        {
            Integer[] row = new Integer[userAnswers.length];
            for (int x = 0; x < userAnswers.length; x++)
            {
                row[x] = 0;
            }
            answers[y] = row;
        }

        // Each non-dummy choice's id goes to row groupNumber-1, column position-1. For example, id
        // 12 in group 2 at position 3 lands at answers[1][2]. Both numbers must lie inside the
        // grid, otherwise the array store throws before the switch below runs.
        for (TrainingUtiYosoChoice choice : choices)
        {
            /*
             * タイプが 1 の選択肢は除外する。
             */
            if (choice.getType() != TrainingUtiYosoChoice.TYPE_DUMMY)
            {
                /*
                 * 各選択肢の正解位置を2次元配列にセットする。
                 */
                answers[choice.getGroupNumber() - 1][choice.getPosition() - 1] = choice.getId();

                /* 指定されたグループ番号をキーに選択肢データを取得する。 */
                Integer[] answers0 = answerMap.get(choice.getGroupNumber());

                /* 選択肢データがない場合は、指定されたグループ番号をキーに選択肢データを設定する */
                if (answers0 == null)
                {
                    // One slot each for positions 1 to 3; a slot stays null until a choice for
                    // that position is seen.
                    answers0 = new Integer[3];
                    answerMap.put(choice.getGroupNumber(), answers0);
                }

                /* 選択肢の位置別に正解をセットする。 */
                switch (choice.getPosition())
                {
                    /* 位置 1 の場合 */
                    case 1:

                        answers0[0] = choice.getId();
                        break;

                    /* 位置 2 の場合 */
                    case 2:

                        answers0[1] = choice.getId();
                        break;

                    /* 位置 3 の場合 */
                    case 3:

                        answers0[2] = choice.getId();
                        break;

                    /* その他の場合 */
                    default:

                        // Reached only for positions above 3, which the grid store accepts only
                        // when the grid has more than three columns; such choices are logged and
                        // left out of answerMap.
                        LogUtil.w("ignore unknown position. position = " + choice.getPosition());
                        break;
                }
            }
        }

        // 正解１用のリスト
        ArrayList<Integer> answerColumnList0 = new ArrayList<Integer>();
        // 正解２用のリスト
        ArrayList<Integer> answerColumnList1 = new ArrayList<Integer>();
        // 正解３用のリスト
        ArrayList<Integer> answerColumnList2 = new ArrayList<Integer>();

        // 列ごとに正解のIDをリストに格納する
        for (int y = 0; y < answers[0].length; y++)
        {
            // Column index 0, 1, 2 is position 1, 2, 3, so each list holds one position's ids
            // across all groups; the user lists below are built the same way.
            answerColumnList0.add(answers[y][0]);  // 各Group内にある正解１用の選択肢のIDを順番にリストに格納
            answerColumnList1.add(answers[y][1]);  // 同 正解２用の選択肢のIDを順番にリストに格納
            answerColumnList2.add(answers[y][2]);  // 同 正解３用の選択肢のIDを順番にリストに格納
        }

        // 問題者の解答用リスト
        ArrayList<Integer> userAnswerColumnList0 = new ArrayList<Integer>();
        ArrayList<Integer> userAnswerColumnList1 = new ArrayList<Integer>();
        ArrayList<Integer> userAnswerColumnList2 = new ArrayList<Integer>();

        // 列ごとに問題者の解答をリストに格納する
        for (int y = 0; y < userAnswers[0].length; y++)
        {
            userAnswerColumnList0.add(userAnswers[y][0]);  // 各Group内にある問題者の解答１用リストを順番にリストに格納
            userAnswerColumnList1.add(userAnswers[y][1]);  // 同 問題者の解答２用リスト
            userAnswerColumnList2.add(userAnswers[y][2]);  // 同 問題者の解答３用リスト
        }

        //問題者解答のリスト０と正解のリスト０のすべてのIDが一致するか？
        boolean result0 = checkColumn(userAnswerColumnList0, answerColumnList0);

        // 問題者解答のリスト０と正解のリスト０のすべてのIDが一致しない場合
        if (result0 == false)
        {
            return false;
        }

        // Positions 2 and 3 are checked like position 1; the first mismatch returns false, so
        // later checks run only when earlier ones pass.
        boolean result1 = checkColumn(userAnswerColumnList1, answerColumnList1);

        if (result1 == false)
        {
            return false;
        }

        boolean result2 = checkColumn(userAnswerColumnList2, answerColumnList2);

        if (result2 == false)
        {
            return false;
        }

        // With a nonzero flag only the per-position sets must match, so ids may trade groups. With
        // 0, each group's set must match too. Example: correct groups {1,2,3} and {4,5,6}. A user
        // who swaps 1 and 4 keeps position 1's set {1,4}, so the column checks pass. Group 1 then
        // reads {4,2,3}, so the row check fails when the flag is 0.
        int utiyosoFlag = trainingUtiYoso.getUtiyosoFlag();
        // フラグが 0 以外なら、ここまでの判定で問題解答完了となる
        if (utiyosoFlag != 0)
        {
            return true;
        }

        // ここからは、行単位の解答判定用処理

        ArrayList<Integer> answerRowList0 = new ArrayList<Integer>();
        ArrayList<Integer> answerRowList1 = new ArrayList<Integer>();
        ArrayList<Integer> answerRowList2 = new ArrayList<Integer>();

        for (int y = 0; y < answers[0].length; y++)
        {
            // answers[g][y] walks row g, so each list is one group's ids in position order, which
            // checkRow then compares without regard to order.
            answerRowList0.add(answers[0][y]);
            answerRowList1.add(answers[1][y]);
            answerRowList2.add(answers[2][y]);
        }

        ArrayList<Integer> userAnswerRowList0 = new ArrayList<Integer>();
        ArrayList<Integer> userAnswerRowList1 = new ArrayList<Integer>();
        ArrayList<Integer> userAnswerRowList2 = new ArrayList<Integer>();

        for (int y = 0; y < userAnswers[0].length; y++)
        {
            userAnswerRowList0.add(userAnswers[0][y]);
            userAnswerRowList1.add(userAnswers[1][y]);
            userAnswerRowList2.add(userAnswers[2][y]);
        }

        boolean result3 = checkRow(userAnswerRowList0, answerRowList0);

        if (result3 == false)
        {
            return false;
        }

        boolean result4 = checkRow(userAnswerRowList1, answerRowList1);

        if (result4 == false)
        {
            return false;
        }

        boolean result5 = checkRow(userAnswerRowList2, answerRowList2);

        if (result5 == false)
        {
            return false;
        }

        return true;
    }

    /* 両リストが互いの要素をすべて含むかを判定する（順不同） */
    private boolean checkColumn(ArrayList<Integer> userAnswerColumnList, ArrayList<Integer> answerColumnList)
    {
        // Two containment passes make this a set comparison that ignores order and repeat counts.
        // So [5,7,0] matches [0,5,7], and [5,5,7] matches [5,7,7]. contains uses equals, so
        // Integer values compare by value.
        for (Integer answer : answerColumnList)
        {
            if (!userAnswerColumnList.contains(answer))
            {
                return false;
            }
        }

        // The reverse pass rejects user ids missing from the answer. For example, user [5,7,9]
        // against answer [5,7,7] passes the first loop but fails here on 9.
        for (Integer numbe : userAnswerColumnList)
        {
            if (!answerColumnList.contains(numbe))
            {
                return false;
            }
        }

        return true;
    }

    /* 両リストが互いの要素をすべて含むかを判定する（順不同） */
    private boolean checkRow(ArrayList<Integer> userAnswerRowList, ArrayList<Integer> answerRowList)
    {
        // Same two-way containment as checkColumn, applied to one group's ids.
        for (Integer answer : answerRowList)
        {
            if (!userAnswerRowList.contains(answer))
            {
                return false;
            }
        }

        for (Integer numbe : userAnswerRowList)
        {
            if (!answerRowList.contains(numbe))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * 正解数を取得する。
     *
     * @return 正解数
     */
    public int getAnswerCount()
    {
        /* グループ番号を保持するセットオブジェクトを生成する。 */
        Set<Integer> groupNumbers = new HashSet<Integer>();

        /* 選択肢を取得する。 */
        TrainingUtiYosoChoice[] choices = this.trainingUtiYoso.getChoices();

        /* 選択肢の数分ループする。 */
        for (TrainingUtiYosoChoice choice : choices)
        {
            /* 選択肢のグループフラグが 1 の場合 */
            if (choice.getGroupFlg() == TrainingUtiYosoChoice.GROUPFLG_ON)
            {
                /* グループ番号をセットに追加する。 */
                groupNumbers.add(choice.getGroupNumber());
            }
        }

        // Only choices flagged GROUPFLG_ON count, and the set drops repeats, so flagged choices in
        // groups 1, 1 and 2 give 2; no flagged choices give 0.
        return groupNumbers.size();
    }
}
