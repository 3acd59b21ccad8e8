/*
 * Holds a training's jubako entries and checks an answer map against them. The map's key is a
 * two-element [x, y] list and its value is the placed jubako id. Only entries with both x and y
 * non-zero take part, so judge first compares the map size with that count and then checks each
 * such position.
 */
package com.garrebex.vlj_g_b1.training;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_g_b1.training.database.TrainingJubako;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PatternJubakoModel {

    private List<TrainingJubako> trainingJubako = new ArrayList<TrainingJubako>();

    public PatternJubakoModel(TrainingJubako[] trainings) {
        for (TrainingJubako training : trainings) {
            trainingJubako.add(training);
        }
    }

    /**
     * 問題タイプが「パターン重箱」の解答データと重箱が一致するかを判定します。
     * @return 正否
     */
    public boolean judge(int trainingId, Map<List<Integer>, Integer> answer) {
        LogUtil.v("answer = " + answer);
        // The size must match exactly. Example: three placed entries need a map of three, and any
        // missing [x, y] key or different id fails. Keys compare with List.equals, so any list
        // holding the same two Integers in the same order matches.
        if (answer.size() == getAnswerCount(trainingId)) {
            boolean matched = true;
            for (TrainingJubako jubako : trainingJubako) {
                if (jubako.getX() != 0 && jubako.getY() != 0) {
                    LogUtil.v("jubako = " + jubako);
                    Integer answerJubakoId = answer.get(Arrays.asList(jubako.getX(), jubako.getY()));
                    LogUtil.v("answerJubakoId = " + answerJubakoId);
                    if (answerJubakoId == null || answerJubakoId.intValue() != jubako.getJubakoId()) {
                        matched =  false;
                        break;
                    }
                }
            }
            return matched;
        } else {
            LogUtil.d("not selected all answer");
            return false;
        }
    }

    /**
     * An entry counts only when both its x and y are non-zero, the same rule judge uses.
     */
    public int getAnswerCount(int trainingId) {
        int answerCount = 0;
            for (TrainingJubako training : trainingJubako) {
                if(training.getX() != 0 && training.getY() != 0) {
                    ++answerCount;
                }
            }
        return answerCount;
    }

    public int getTrainingCount() {
        return trainingJubako.size();
    }
}
