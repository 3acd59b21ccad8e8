/*
 * Holds one normal-mode question: its ids, sort value, title, the file names for the question
 * image, sound and movie and for the answer image and voice, and a list of choices. The list is
 * copied on construction and in setChoices, and getChoices returns a fresh array, so changes to
 * the passed list or to the returned array do not alter the stored list. addChoice is the only
 * member that appends to the stored list directly. equals and hashCode ignore trainingName, and
 * toString leaves it out.
 */
package com.garrebex.vlj_g_b1.training.database;

import com.garrebex.vlj_g_b1.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ノーマルモード用問題.
 *
 */
public class TrainingNormal {
	/** 問題ID. */
	private int trainingId;
	/** レッスンID. */
	private int lessonId;
	/** 正解画像ファイル名. */
	private String answerImageFile;
	/** 正解音声ファイル名. */
	private String answerImageVoice;
	/** SORT. */
	private int sort;
	/** ノーマルモード問題ID. */
	private int trainingNormalId;
	/** 問題画像ファイル名. */
	private String questionImageFile;
	/** 問題音声ファイル名. */
	private String questionSoundFile;
	/** 問題動画ファイル名. */
	private String questionMovieFile;
	/** 選択肢. */
	private List<TrainingNormalChoice> choices = new ArrayList<TrainingNormalChoice>();
	/** クイズタイトル */
	private String trainingName;

	/**
	 * コンストラクタ.
	 * @param trainingId 問題ID
	 * @param lessonId レッスンID
	 * @param answerImageFile 正解画像ファイル名
	 * @param answerImageVoice 正解音声ファイル名
	 * @param sort SORT
	 * @param trainingNormalId ノーマルモード問題ID
	 * @param questionImageFile 問題画像ファイル名
	 * @param choices 選択肢
	 * @param questionMovieFile 問題動画ファイル名
	 * @param questionSoundFile 問題音声ファイル名
	 * @param trainingName クイズタイトル
	 */
	public TrainingNormal(int trainingId, int lessonId, String answerImageFile, 
			String answerImageVoice, int sort, int trainingNormalId, 
			String questionImageFile, List<TrainingNormalChoice> choices, 
			String questionMovieFile, String questionSoundFile, String trainingName) {
		this.trainingId = trainingId;
		this.lessonId = lessonId;
		this.answerImageFile = answerImageFile;
		this.answerImageVoice = answerImageVoice;
		this.sort = sort;
		this.trainingNormalId = trainingNormalId;
		this.questionImageFile = questionImageFile;
		// Copies the caller's list, so adding or removing items there later has no effect here. A
		// null list throws NullPointerException.
		this.choices = new ArrayList<TrainingNormalChoice>(choices);
		this.questionMovieFile = questionMovieFile;
		this.questionSoundFile = questionSoundFile;
		this.trainingName = trainingName;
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
		// Column 0 is not 2, so this returns the stored name unchanged.
		return getAnswerImageVoice(0);
	}
	public String getAnswerImageVoice(int answerColumn) {
		// Only column 2 changes the name, replacing every "a.mp3" with "i.mp3"; for example
		// "q01a.mp3" becomes "q01i.mp3". Any other column returns the name as stored. A null name
		// with column 2 throws NullPointerException.
		if(answerColumn == 2) {
			return answerImageVoice.replace("a.mp3", "i.mp3");
		} else {
			return answerImageVoice;
		}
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
	public int getTrainingNormalId() {
		return trainingNormalId;
	}
	public void setTrainingNormalId(int trainingNormalId) {
		this.trainingNormalId = trainingNormalId;
	}
	public String getQuestionImageFile() {
		return questionImageFile;
	}
	public void setQuestionImageFile(String questionImageFile) {
		this.questionImageFile = questionImageFile;
	}
	public TrainingNormalChoice[] getChoices() {
		// Builds a new array sized to the list on each call. The array holds the same choice
		// objects, not copies.
		return choices.toArray(new TrainingNormalChoice[choices.size()]);
	}
	public void setChoices(List<TrainingNormalChoice> choices) {
		this.choices = new ArrayList<TrainingNormalChoice>(choices);
	}
	public void addChoice(TrainingNormalChoice choice) {
		// Appends to the stored list itself, unlike setChoices, which replaces it with a copy.
		choices.add(choice);
	}
	public String getQuestionMovieFile() {
		return questionMovieFile;
	}
	public void setQuestionMovieFile(String questionMovieFile) {
		this.questionMovieFile = questionMovieFile;
	}
	public String getQuestionSoundFile() {
		return questionSoundFile;
	}
	public void setQuestionSoundFile(String questionSoundFile) {
		this.questionSoundFile = questionSoundFile;
	}
	public String getTrainingName() {
		return trainingName;
	}
	public void setTrainingName(String trainingName) {
		this.trainingName = trainingName;
	}
	@Override
	public String toString() {
		return "TrainingNormal [trainingId=" + trainingId + ", lessonId="
				+ lessonId + ", answerImageFile=" + answerImageFile
				+ ", answerImageVoice=" + answerImageVoice + ", sort=" + sort
				+ ", trainingNormalId=" + trainingNormalId
				+ ", questionSoundFile=" + questionSoundFile
				+ ", questionMovieFile=" + questionMovieFile
				+ ", questionImageFile=" + questionImageFile + ", choices="
				+ choices + "]";
	}
	@Override
	public int hashCode() {
		// Uses choices, the ids, sort and three of the file names. Sound and movie names are
		// compared by equals but not hashed here, which still gives equal objects equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((choices == null) ? 0 : choices.hashCode());
		result = prime * result + trainingNormalId;
		result = prime * result + trainingId;
		result = prime * result + lessonId;
		result = prime * result + sort;
		result = prime * result
				+ ((questionImageFile == null) ? 0 : questionImageFile.hashCode());
		result = prime * result
				+ ((answerImageFile == null) ? 0 : answerImageFile.hashCode());
		result = prime * result
				+ ((answerImageVoice != null) ? answerImageVoice.hashCode() : 0);
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(obj == null) return false;
		if(getClass() != obj.getClass()) return false;
		TrainingNormal other = (TrainingNormal)obj;
		// choices is compared with List.equals, which depends on order and uses
		// TrainingNormalChoice.equals for each item.
		if(choices == null) {
			if(other.choices != null) return false;
		} else if(!choices.equals(other.choices)) {
			return false;
		}
		if(trainingNormalId != other.trainingNormalId) {
			return false;
		} else if(trainingId != other.trainingId) {
			return false;
		} else if(lessonId != other.lessonId) {
			return false;
		} else if(sort != other.sort) {
			return false;
		} else if(!StringUtil.isMatch(questionImageFile, other.questionImageFile)) {
			return false;
		} else if(!StringUtil.isMatch(answerImageFile, other.answerImageFile)) {
			return false;
		} else if(!StringUtil.isMatch(answerImageVoice, other.answerImageVoice)) {
			return false;
		} else if(!StringUtil.isMatch(questionSoundFile, other.questionSoundFile)) {
			return false;
		} else if(!StringUtil.isMatch(questionMovieFile, other.questionMovieFile)) {
			return false;
		}
		
		return true;
	}
}
