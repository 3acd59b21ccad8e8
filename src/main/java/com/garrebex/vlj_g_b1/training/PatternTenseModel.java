/*
 * Checks a user's answer map against one TrainingTense, whose choices carry a nonzero answer
 * number when they belong in a slot. getAnswerCount counts those slots, and judge first compares
 * that count with the map size, then checks each slot.
 */
package com.garrebex.vlj_g_b1.training;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_g_b1.training.database.TrainingTense;
import com.garrebex.vlj_g_b1.training.database.TrainingTenseChoice;

import java.util.Map;

public class PatternTenseModel {

	private TrainingTense trainingTense = null;

	public PatternTenseModel(TrainingTense training) {
		super();
		this.trainingTense = training;
	}

	/**
	 * 
	 * Answerの数と、ユーザーの選択数が一致するかを確認します。不一致ならすぐにfalse
	 * を返し、一致したら、選択したIDが正解したIDと一致するかを調べます。すべて一致したらtrueを返します。
	 */
	public boolean judge(Map<Integer, Integer> answer) {
		// Any slot check that fails returns this false straight away.
		boolean result = false;
		TrainingTenseChoice[] choices = trainingTense.getChoices();
		if (answer.size() != getAnswerCount()) {
			LogUtil.d("not selected all answer");
			return result;
		} else {
			// 選択したIDが正解したIDと一致するかを確認します
			for (TrainingTenseChoice choice : choices) {
				if (choice.getAnswer() != 0) {
					// The map key is the slot number and the value is the chosen choice id. For
					// example, choices (id 5, answer 1) and (id 7, answer 2) pass only with {1→5,
					// 2→7}.
					Integer answerChoiceId = answer
							.get(choice.getAnswer());
					if (answerChoiceId != null
							&& answerChoiceId == choice.getId()) {
						continue;
					} else {
						return result;
					}
				}
			}
			return true;
		}
	}

	/**
	 * 解答数を取得して返します。
	 */
	public int getAnswerCount() {
		// A choice whose answer is 0 belongs in no slot, so it is not counted.
		TrainingTenseChoice[] choices = trainingTense.getChoices();
		int answerCount = 0;
		for (TrainingTenseChoice choice : choices) {
			if (choice.getAnswer() != 0) {
				answerCount++;
			}
		}
		return answerCount;
	}

}
