/*
 * Grades one matching exercise from its list of choices. Each choice with a nonzero answer column
 * must be placed in that column, and judge takes answer-number-to-choice-id pairs that must number
 * exactly getAnswerCount.
 */
package com.garrebex.vlj_g_b1.training;

import android.text.TextUtils;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_g_b1.training.database.TrainingNormal;
import com.garrebex.vlj_g_b1.training.database.TrainingNormalChoice;

import java.util.Map;

public class PatternNormalModel {
	private TrainingNormal trainingNormal = null;

	public PatternNormalModel(TrainingNormal training) {
		trainingNormal = training;
	}

	/**
	 * Choices with column 0 are skipped. For example, id 5 in column 1 and id 8 in column 2 need
	 * the answer {1 -> 5, 2 -> 8}.
	 */
	public boolean judge(Map<Integer, Integer> answer) {

		boolean isCorrect = false;
		TrainingNormalChoice[] choices = getTrainingNormalChoice();

		if (answer.size() != getAnswerCount()) {

			LogUtil.d("not selected all answer");

		} else {

			isCorrect = true;

			for (TrainingNormalChoice choice : choices) {

				if (choice.getAnswerColumn() == 0) {
					continue;
				}

				Integer answerChoiceId = answer.get(choice.getAnswerColumn());

				if ((answerChoiceId == null)
						|| (answerChoiceId.intValue() != choice.getId())) {
					isCorrect = false;
					break;
				}
			}
		}

		return isCorrect;
	}

	public int getAnswerCount() {
		int answerCount = 0;
		TrainingNormalChoice[] choices = trainingNormal.getChoices();

		// An empty word sets the count to 2; choices after it that have a nonzero column keep
		// adding to it.
		for (TrainingNormalChoice choice : choices) {
			if (TextUtils.isEmpty(choice.getWord())) {
				// 空欄
				answerCount = 2;
			} else if (choice.getAnswerColumn() != 0) {
				answerCount++;
			}
		}

		return answerCount;
	}

	public TrainingNormalChoice[] getTrainingNormalChoice() {
		return trainingNormal.getChoices();
	}

}
