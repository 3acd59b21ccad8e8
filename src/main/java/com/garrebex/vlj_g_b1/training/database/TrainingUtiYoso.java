/*
 * Holds one training item built around three named slots (leftName, centerName and rightName),
 * with ids, a number, sort order, image and sound file names, a flag, alternate question sounds, a
 * name and a list of TrainingUtiYosoChoice entries. The constructor and setChoices store a copy of
 * the given list, and getChoices hands back a new array, so the internal list is reachable only
 * through this class. equals and hashCode compare two separately loaded items by their content.
 */
package com.garrebex.vlj_g_b1.training.database;

import com.garrebex.vlj_g_b1.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TrainingUtiYoso {

	public static final int ANSWER_VISIBLE = 1; //選択肢に答えを出す
	public static final int ANSWER_INVISIBLE = 2; //選択肢に答えを出さない

	/**
	 * Every argument is assigned without checks. utiYosoFlag lands in utiyosoFlag and should hold
	 * ANSWER_VISIBLE or ANSWER_INVISIBLE, although any int is accepted. vector is shallow-copied,
	 * and a null vector throws NullPointerException in the ArrayList copy constructor.
	 */
	public TrainingUtiYoso(int trainingId, int lessonId, String answerImageFile, String answerImageVoice, int sort, int utiyosoId
			, int number, String leftName, String centerName, String rightName, List<TrainingUtiYosoChoice> vector, String answerImageSound,
			int utiYosoFlag, String questionSounds, String trainingName) {
		this.trainingId = trainingId;
		this.lessonId = lessonId;
		this.answerImageFile = answerImageFile;
		this.answerImageVoice = answerImageVoice;
		this.sort = sort;
		this.utiyosoId = utiyosoId;
		this.number = number;
		this.leftName = leftName;
		this.centerName = centerName;
		this.rightName = rightName;
		this.choices = new ArrayList<TrainingUtiYosoChoice>(vector);
		this.answerImageSound = answerImageSound;
		this.utiyosoFlag = utiYosoFlag;
		this.questionSounds = questionSounds;
		this.trainingName = trainingName;
	}

	public String getTrainingName() {
		return trainingName;
	}

	public void setTrainingName(String trainingName) {
		this.trainingName = trainingName;
	}

	/**
	 * 音声ファイルを隠したときの代替音声を取得
	 */
	public String getQuestionSounds() {
		return questionSounds;
	}

	/**
	 * 音声ファイルを隠したときの代替音声をセット
	 * @param questionSounds
	 */
	public void setQuestionSounds(String questionSounds) {
		this.questionSounds = questionSounds;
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

	/**
	 * Copies the list into an array by hand, keeping list order. num ends equal to size, so every
	 * slot is filled, and an empty list yields a zero-length array. The elements themselves are
	 * shared with the list.
	 */
	public TrainingUtiYosoChoice[] getChoices() {
		TrainingUtiYosoChoice[] list = new TrainingUtiYosoChoice[this.choices.size()];
		int num = 0;
		for(TrainingUtiYosoChoice choice : this.choices) {
			list[num] = choice;
			num++;
		}
		return list;
	}
	/**
	 * The caller's list is copied, so changing it later does not affect this item; passing null
	 * throws NullPointerException.
	 */
	public void setChoices(List<TrainingUtiYosoChoice> choices) {
		this.choices = new ArrayList<TrainingUtiYosoChoice>(choices);
	}

	public int getUtiyosoId() {
		return utiyosoId;
	}
	public void setUtiyosoId(int utiyosoId) {
		this.utiyosoId = utiyosoId;
	}

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}

	public String getLeftName() {
		return leftName;
	}
	public void setLeftName(String leftName) {
		this.leftName = leftName;
	}

	public String getCenterName() {
		return centerName;
	}
	public void setCenterName(String centerName) {
		this.centerName = centerName;
	}

	public String getRightName() {
		return rightName;
	}
	public void setRightName(String rightName) {
		this.rightName = rightName;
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

	/**
	 * 選択肢に答えを出すかどうか(refer:ANSWER_VISIBLE,ANSWER_INVISIBLE)
	 *
	 * @return 選択肢に答えを出すかどうか
	 */
	public int getUtiyosoFlag() {
		return utiyosoFlag;
	}
	public void setUtiyosoFlag(int utiyosoFlag) {
		this.utiyosoFlag = utiyosoFlag;
	}

	@Override
	public String toString() {
		// answerImageSound, questionSounds and trainingName are not included in this text.
		return "TrainingUtiYoso [trainingId=" + trainingId + ", lessonId="
				+ lessonId + ", answerImageFile=" + answerImageFile
				+ ", answerImageVoice=" + answerImageVoice + ", sort=" + sort
				+ ", utiyosoId=" + utiyosoId + ", number=" + number
				+ ", leftName=" + leftName + ", centerName=" + centerName
				+ ", rightName=" + rightName + ", choices=" + choices
				+ ", utiyosoFlag=" + utiyosoFlag + "]";
	}

	@Override
	public int hashCode() {
		// Fields are mixed in a fixed order as 31 * result + value. Example: with centerName null
		// the first step gives 31*1+0 = 31, and a null choices list then gives 31*31+0 = 961.
		// answerImageSound, questionSounds and trainingName are not hashed, so items that equals
		// separates by those fields still share a hash.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((centerName == null) ? 0 : centerName.hashCode());
		result = prime * result + ((choices == null) ? 0 : choices.hashCode());
		result = prime * result + utiyosoId;
		result = prime * result
				+ ((leftName == null) ? 0 : leftName.hashCode());
		result = prime * result + number;
		result = prime * result
				+ ((rightName == null) ? 0 : rightName.hashCode());
		result = prime * result + trainingId;
		result = prime * result + lessonId;
		result = prime * result + sort;
		result = prime * result
				+ ((answerImageFile == null) ? 0 : answerImageFile.hashCode());
		result = prime * result
				+ ((answerImageVoice != null) ? answerImageVoice.hashCode() : 0);
		result = prime * result + utiyosoFlag;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares every field except trainingName. The three name fields and questionSounds use
		// String.equals with explicit null checks, while the three file-name fields go through
		// StringUtil.isMatch.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The check uses getClass rather than instanceof, so a subclass instance never equals a
		// plain TrainingUtiYoso.
		if (getClass() != obj.getClass())
			return false;
		TrainingUtiYoso other = (TrainingUtiYoso) obj;
		// Two nulls count as a match, while one null and one non-null value is a mismatch; the
		// other name fields follow the same pattern.
		if (centerName == null) {
			if (other.centerName != null)
				return false;
		} else if (!centerName.equals(other.centerName))
			return false;
		// List.equals matches size and order, comparing each pair of elements with
		// TrainingUtiYosoChoice.equals.
		if (choices == null) {
			if (other.choices != null)
				return false;
		} else if (!choices.equals(other.choices))
			return false;
		if (utiyosoId != other.utiyosoId)
			return false;
		if (leftName == null) {
			if (other.leftName != null)
				return false;
		} else if (!leftName.equals(other.leftName))
			return false;
		if (number != other.number)
			return false;
		if (rightName == null) {
			if (other.rightName != null)
				return false;
		} else if (!rightName.equals(other.rightName))
			return false;
		if (trainingId != other.trainingId)
			return false;
		if (lessonId != other.lessonId)
			return false;
		if (sort != other.sort)
			return false;
		if (!StringUtil.isMatch(answerImageFile, other.answerImageFile))
			return false;
		if (!StringUtil.isMatch(answerImageVoice, other.answerImageVoice))
			return false;
		if (!StringUtil.isMatch(answerImageSound, other.answerImageSound))
			return false;
		if(utiyosoFlag != other.utiyosoFlag) {
			return false;
		}
		// questionSounds uses the same null-safe pattern as the name fields rather than
		// StringUtil.isMatch.
		if (questionSounds == null) {
			if (other.questionSounds != null)
				return false;
		} else if(!questionSounds.equals(other.questionSounds)){
			return false;
		}

		return true;
	}

	private int trainingId;
	private int lessonId;
	private String answerImageFile;
	private String answerImageSound;
	private String answerImageVoice;
	private int sort;
	/**
	 * The constructor always replaces this initial empty list, because field initializers run
	 * before the constructor body.
	 */
	private List<TrainingUtiYosoChoice> choices = new ArrayList<TrainingUtiYosoChoice>();

	private int utiyosoId;
	private int number;

	private String leftName;
	private String centerName;
	private String rightName;

	/**
	 * Per the getter's doc, this should hold ANSWER_VISIBLE or ANSWER_INVISIBLE, but nothing
	 * limits it to those two values.
	 */
	private int utiyosoFlag;
	/** 音声ファイルを隠したときの代替音声 */
	private String questionSounds;
	private String trainingName;

}
