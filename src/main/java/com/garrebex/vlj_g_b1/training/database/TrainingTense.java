/*
 * Holds one tense-practice item for a lesson: ids and sort order, seven integer answer slots,
 * part-of-speech and tense codes, image and sound file names, a name, and a list of
 * TrainingTenseChoice options. The constructor and setChoices copy the given list into a fresh
 * ArrayList, and getChoices returns a new array, so no caller can reach the internal list itself,
 * although the choice objects inside it are shared. equals and hashCode compare instances by a
 * subset of their fields rather than by identity.
 */
package com.garrebex.vlj_g_b1.training.database;

import com.garrebex.vlj_g_b1.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TrainingTense {

	public static final int ANSWER_VISIBLE = 1; //選択肢に答えを出す
	public static final int ANSWER_INVISIBLE = 2; //選択肢に答えを出さない

	public static final int HINSHI_DOUSHI = 1; //品詞　動詞
	public static final int HINSHI_KEIYOUSHI = 2; //品詞　形容詞

	/**
	 * コンストラクタ
	 */
	public TrainingTense(int trainingId, int lessonId, String answerImageFile, String answerImageVoice, int sort,
			int trainingTenseId, int tenseType, int answer1, int answer2,
			int answer3, int answer4, int answer5, int answer6, int answer7,
			List<TrainingTenseChoice> vector, int hinshiType, String answerImageSound, String soundFilenameQuestion, String trainingName) {
		// Each argument is stored as given, with no range or null checks; hinshiType is expected
		// to match HINSHI_DOUSHI or HINSHI_KEIYOUSHI, but any int is accepted.
		this.trainingId = trainingId;
		this.lessonId = lessonId;
		this.answerImageFile = answerImageFile;
		this.answerImageVoice = answerImageVoice;
		this.sort = sort;
		this.trainingTenseId = trainingTenseId;
		this.tenseType = tenseType;
		this.answer1 = answer1;
		this.answer2 = answer2;
		this.answer3 = answer3;
		this.answer4 = answer4;
		this.answer5 = answer5;
		this.answer6 = answer6;
		this.answer7 = answer7;
		// The ArrayList copy constructor makes a shallow copy, so later adds or removes on the
		// caller's list do not reach this item; a null vector throws NullPointerException here.
		this.choices = new ArrayList<TrainingTenseChoice>(vector);
		this.hinshiType = hinshiType;
		this.answerImageSound = answerImageSound;
		this.soundFilenameQuestion = soundFilenameQuestion;
		this.trainingName = trainingName;
	}

	public String getTrainingName() {
		return trainingName;
	}

	public void setTrainingName(String trainingName) {
		this.trainingName = trainingName;
	}

	/**
	 * 問題用音声ファイル
	 *
	 * @return
	 */
	public String getSoundFilenameQuestion() {
		return soundFilenameQuestion;
	}
	public void setSoundFilenameQuestion(String soundFilenameQuestion) {
		this.soundFilenameQuestion = soundFilenameQuestion;
	}

	public int getTrainingId() {
		return trainingId;
	}
	public void setTrainingId(int trainingId) {
		this.trainingId = trainingId;
	}

	public int getLessonId() {
		return lessonId;
	}
	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public String getAnswerImageFile() {
		return answerImageFile;
	}
	public void setAnswerImageFile(String answerImageFile) {
		this.answerImageFile = answerImageFile;
	}

	public String getAnswerImageVoice() {
		return answerImageVoice;
	}
	public void setAnswerImageVoice(String answerImageVoice) {
		this.answerImageVoice = answerImageVoice;
	}

	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getTrainingTenseId() {
		return trainingTenseId;
	}
	public void setTrainingTenseId(int trainingTenseId) {
		this.trainingTenseId = trainingTenseId;
	}

	/**
	 *品詞種類(1:動詞　2:形容詞)を取得する
	 * 
	 * @return 品詞種類
	 */
	public int getHinshiType() {
		return hinshiType;
	}
	public void setHinshiType(int hinshiType) {
		this.hinshiType = hinshiType;
	}

	/**
	 * 現在肯定過去否定を取得する
	 * 
	 * @return 現在肯定過去否定
	 */
	public int getTenseType() {
		return tenseType;
	}
	public void setTenseType(int tenseType) {
		this.tenseType = tenseType;
	}

	public int getAnswer1() {
		return answer1;
	}
	public void setAnswer1(int answer1) {
		this.answer1 = answer1;
	}

	public int getAnswer2() {
		return answer2;
	}
	public void setAnswer2(int answer2) {
		this.answer2 = answer2;
	}

	public int getAnswer3() {
		return answer3;
	}
	public void setAnswer3(int answer3) {
		this.answer3 = answer3;
	}

	public int getAnswer4() {
		return answer4;
	}
	public void setAnswer4(int answer4) {
		this.answer4 = answer4;
	}

	public int getAnswer5() {
		return answer5;
	}
	public void setAnswer5(int answer5) {
		this.answer5 = answer5;
	}

	public int getAnswer6() {
		return answer6;
	}
	public void setAnswer6(int answer6) {
		this.answer6 = answer6;
	}

	public int getAnswer7() {
		return answer7;
	}
	public void setAnswer7(int answer7) {
		this.answer7 = answer7;
	}

	/**
	 * Builds a new array sized to the list on every call, so an empty list gives a zero-length
	 * array rather than null. Writing into the returned array leaves the list untouched, but the
	 * elements are the same TrainingTenseChoice objects.
	 */
	public TrainingTenseChoice[] getChoices() {
		return (TrainingTenseChoice[]) choices.toArray(new TrainingTenseChoice[choices.size()]);
	}
	/**
	 * Same copy rule as the constructor: the caller's list is copied, and passing null throws
	 * NullPointerException.
	 */
	public void setChoices(List<TrainingTenseChoice> choices) {
		this.choices = new ArrayList<TrainingTenseChoice>(choices);
	}

	/**
	 * 答え用音声ファイル名を取得する
	 *
	 * @return
	 */
	public String getAnswerImageSound() {
		return answerImageSound;
	}
	public void setAnswerImageSound(String answerImageSound) {
		this.answerImageSound = answerImageSound;
	}

	@Override
	public String toString() {
		// The choices part uses the list's own toString, which prints each element in order;
		// hinshiType, answerImageSound, soundFilenameQuestion and trainingName are not printed.
		return "TrainingTense [trainingId=" + trainingId + ", lessonId="
				+ lessonId + ", answerImageFile=" + answerImageFile
				+ ", answerImageVoice=" + answerImageVoice + ", sort=" + sort
				+ ", trainingTenseId=" + trainingTenseId + ", tenseType"
				+ tenseType + ", trainingId=" + trainingId + ", answer1="
				+ answer1 + ", answer2=" + answer2 + ", answer3=" + answer3
				+ ", answer4=" + answer4 + ", answer5=" + answer5
				+ ", answer6=" + answer6 + ", answer7=" + answer7
				+ ", choices=" + choices + "]";
	}

	@Override
	public int hashCode() {
		// Each field is folded in as result = 31 * result + value, and int overflow simply wraps.
		// Example: with answer1 = 2 and answer2 = 3, the first two steps give 31*1+2 = 33, then
		// 31*33+3 = 1026, before the remaining fields are added.
		final int prime = 31;
		int result = 1;
		result = prime * result + answer1;
		result = prime * result + answer2;
		result = prime * result + answer3;
		result = prime * result + answer4;
		result = prime * result + answer5;
		result = prime * result + answer6;
		result = prime * result + answer7;
		// A null list adds 0; otherwise List.hashCode combines each choice's hashCode in list
		// order, so the same choices in another order give a different contribution.
		result = prime * result + ((choices == null) ? 0 : choices.hashCode());
		result = prime * result + trainingTenseId;
		result = prime * result + trainingId;
		result = prime * result + lessonId;
		result = prime * result + sort;
		result = prime * result
				+ ((answerImageFile == null) ? 0 : answerImageFile.hashCode());
		result = prime * result
				+ ((answerImageVoice != null) ? answerImageVoice.hashCode() : 0);
		return result;

	}

	@Override
	public boolean equals(Object obj) {
		// Compares answer1 to answer7, choices, trainingTenseId, trainingId, lessonId, sort,
		// answerImageFile and answerImageVoice. hinshiType, tenseType, answerImageSound,
		// soundFilenameQuestion and trainingName play no part, so two items that differ only in
		// those fields are equal.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The check uses getClass rather than instanceof, so an instance of a subclass is never
		// equal to a plain TrainingTense.
		if (getClass() != obj.getClass())
			return false;
		TrainingTense other = (TrainingTense) obj;
		if (answer1 != other.answer1)
			return false;
		if (answer2 != other.answer2)
			return false;
		if (answer3 != other.answer3)
			return false;
		if (answer4 != other.answer4)
			return false;
		if (answer5 != other.answer5)
			return false;
		if (answer6 != other.answer6)
			return false;
		if (answer7 != other.answer7)
			return false;
		// List.equals requires the same size and pairwise-equal elements in the same order, using
		// each TrainingTenseChoice's equals.
		if (choices == null) {
			if (other.choices != null)
				return false;
		} else if (!choices.equals(other.choices))
			return false;
		if (trainingTenseId != other.trainingTenseId)
			return false;
		if (trainingId != other.trainingId)
			return false;
		if (lessonId != other.lessonId)
			return false;
		if (sort != other.sort)
			return false;
		// Both image strings are compared through StringUtil.isMatch, so its handling of null and
		// empty values decides equality for these two fields.
		if (!StringUtil.isMatch(answerImageFile, other.answerImageFile))
			return false;
		if (!StringUtil.isMatch(answerImageVoice, other.answerImageVoice))
			return false;

		return true;
	}

	private int trainingId;
	private int lessonId;
	private String answerImageFile;
	private String answerImageSound;
	private String answerImageVoice;
	private int sort;
	private int trainingTenseId;
	private int hinshiType;
	private int tenseType;
	private int answer1;
	private int answer2;
	private int answer3;
	private int answer4;
	private int answer5;
	private int answer6;
	private int answer7;
	private String soundFilenameQuestion;
	private String trainingName;
	/**
	 * Field initializers run before the constructor body, so this empty list is always replaced by
	 * the copy made in the constructor.
	 */
	private List<TrainingTenseChoice> choices = new ArrayList<TrainingTenseChoice>();

}
