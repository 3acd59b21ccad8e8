/*
 * Hands the user's my-word, word and training records carried by the bean to the listener within
 * one open/close session, while a progress dialog sized to the total record count runs.
 * doInBackground calls userDataOpen, passes all my-word entries, then word entries, then training
 * entries, and calls userDataTransactionSuccessful only if none of these threw. userDataClose is
 * called whether or not a step failed. Only an exception counts as failure; the booleans returned
 * by the per-record callbacks do not change the result.
 */
package com.garrebex.vlj_common.connection;

import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;

import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.MyWordList;
import com.garrebex.vlj_common.connection.bean.TrainingList;
import com.garrebex.vlj_common.connection.bean.WordList;
import com.garrebex.vlj_common.dialog.ProgressBarAndSpinnerDialog;

import java.util.ArrayList;

public class UserDataDownloadAsyncTask extends AsyncTask<String, Void, Boolean> {

	public interface UserDataDownloadListener {

		public boolean userDataOpen();

		public boolean userDataClose();

		public boolean userDataWord(WordList wordBean);

		public boolean userDataMyWord(MyWordList myWordBean);

		public boolean userDataTraining(TrainingList trainingBean);

		public boolean userDataTransactionSuccessful();

		public void userDataSuccess();

		public void userDataFailure();

	}

	private AuthResultBean bean;
	private CommonAuthActivity activity;
	private UserDataDownloadListener listener;
	private ProgressBarAndSpinnerDialog mProgressBarFragment;

	public UserDataDownloadAsyncTask(CommonAuthActivity activity, AuthResultBean bean, UserDataDownloadListener listener) {
		super();
		this.activity = activity;
		this.bean = bean;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		final ArrayList<WordList> wordList = bean.getWord_list();
		final ArrayList<MyWordList> myWordList = bean.getMy_word_list();
		final ArrayList<TrainingList> trainingList = bean.getTraining_list();
		// The total covers all three lists. For example, 3 words, 2 my-words and 1 training record
		// give 6.
		final int count = wordList.size() + myWordList.size()
				+ trainingList.size();
		mProgressBarFragment = ProgressBarAndSpinnerDialog.newInstance(
				activity.getLocalizedResourceString("C41"), count);
		final FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.add(mProgressBarFragment, null);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		final ArrayList<WordList> wordList = bean.getWord_list();
		final ArrayList<MyWordList> myWordList = bean.getMy_word_list();
		final ArrayList<TrainingList> training_list = bean.getTraining_list();
		// Running one-based index across the three lists, so the last update reaches the total set
		// in onPreExecute.
		int count = 1;
		try {
			final ArrayList<TrainingList> trainingList = training_list;
			try {
				listener.userDataOpen();
				for (final MyWordList word : myWordList) {
					listener.userDataMyWord(word);
					mProgressBarFragment.setProgress(count, count);
					count++;
				}
				for (final WordList word : wordList) {
					listener.userDataWord(word);
					mProgressBarFragment.setProgress(count, count);
					count++;
				}
				for (final TrainingList training : trainingList) {
					listener.userDataTraining(training);
					mProgressBarFragment.setProgress(count, count);
					count++;
				}
				listener.userDataTransactionSuccessful();
			} catch (Exception e) {
				return false;
			}
		} finally {
			listener.userDataClose();
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The dialog is removed before the listener is called.
		if (mProgressBarFragment != null) {
			final FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ft.remove(mProgressBarFragment);
			ft.commitAllowingStateLoss();
		}
		listener.userDataSuccess();
	}

}
