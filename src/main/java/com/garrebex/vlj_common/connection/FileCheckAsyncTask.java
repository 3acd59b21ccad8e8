/*
 * Checks the archives already downloaded into the zip folder of the app's files directory against
 * the DiffUrl list of an AuthResultBean, off the main thread, and reports to a
 * DownloadFileCheckListener. doInBackground first compares the .zip file names on disk with the
 * listed file names. It empties the folder when the counts differ or a listed file is missing, and
 * it deletes unlisted files. Only when the names match does it hash each file with SHA-512 and
 * compare the result with DiffUrl.getHash, advancing the progress dialog once per file.
 * onPostExecute removes the dialog and calls checkSuccess or checkFailure with the same bean.
 */
package com.garrebex.vlj_common.connection;

import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.garrebex.vlj_common.CommonConst;
import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.DiffUrl;
import com.garrebex.vlj_common.dialog.ProgressBarAndSpinnerDialog;
import com.garrebex.vlj_common.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ダウンロード済みzipファイルの検証を行う AsyncTask
 */
public class FileCheckAsyncTask extends AsyncTask<Void, Integer, Boolean> {

	/** 渡す元のActivity */
	private CommonAuthActivity activity;
	/** サーバーから取得した情報 */
	private AuthResultBean bean;
	/** ProgressBarDialog Fragment */
	private ProgressBarAndSpinnerDialog mProgressBarFragment;
	/** CommonAuthActivityにて実装を行うダウンロードリスナー */
	private DownloadFileCheckListener listener;

	/**
	 * コンストラクタ
	 *
	 * @param activity
	 *            渡す元のActivity
	 * @param bean
	 *            サーバーから取得した情報
	 * @param listener
	 *            CommonAuthActivityにて実装を行う通信系リスナー
	 */
	public FileCheckAsyncTask(CommonAuthActivity activity, AuthResultBean bean, DownloadFileCheckListener
			listener) {
		this.activity = activity;
		this.bean = bean;
		this.listener = listener;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressBarFragment = ProgressBarAndSpinnerDialog.newInstance
				(activity.getLocalizedResourceString("C24"), bean.getDiffurl_list().size());
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.add(mProgressBarFragment, null);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean judge = true;
		List<DiffUrl> diffUrlList = bean.getDiffurl_list();
		File zipFolder = new File(activity.getFilesDir() + "/" + CommonConst.ZIP);
		List<File> zipFileList = new ArrayList<>();
		// Only regular files ending in .zip are counted; subfolders and other files are ignored
		// here.
		for (File f : zipFolder.listFiles()) {
			if (f.isFile() && f.getName().endsWith(".zip")) {
				zipFileList.add(f);
			}
		}
		// A count mismatch alone fails the check and empties the folder; for example, 3 listed
		// entries against 2 zips on disk.
		if (zipFileList.size() != diffUrlList.size()) {
			deleteFile(zipFolder);
			return false;
		}
		ArrayList<String> urlFileList = new ArrayList<>();
		ArrayList<String> folderFileList = new ArrayList<>();
		for (DiffUrl url : diffUrlList) {
			urlFileList.add(url.getFilename());
		}
		for (File file : zipFileList) {
			folderFileList.add(file.getName());
		}
		// Each listed name missing from disk clears the folder and fails the check; the loop still
		// runs to the end.
		for (String fileName : urlFileList) {
			if (!folderFileList.contains(fileName)) {
				// urlListにあるファイルが存在しない。
				deleteFile(zipFolder);
				judge = false;
			}
		}
		// Reached only when every listed name is present; any folder file that is not in the list
		// is deleted individually.
		if (judge) {
			for (String fileName : folderFileList) {
				if (!urlFileList.contains(fileName)) {
					// フォルダにあるファイルがurlListに未登録
					new File(zipFolder, fileName).delete();
					judge = false;
				}
			}
		}
		if (judge) {
			File outputFile;
			int progress = 1;
			for (DiffUrl diffUrl : diffUrlList) {
				mProgressBarFragment.setProgress
                        (progress, progress);
				// Files are hashed in list order, and the first missing file or mismatch stops the
				// loop, so later files are not checked.
				outputFile = new File(activity.getFilesDir() + "/" + CommonConst.ZIP,
						diffUrl.getFilename());
				if (!outputFile.exists()) {
					judge = false;
					break;
				}
				else {
					try {
						// HashCode.toString gives lowercase hex, and TextUtils.equals treats two
						// nulls as equal, so a match needs the server hash in lowercase hex.
						String checkSum = Files.hash(outputFile, Hashing.sha512()).toString();
						if (!TextUtils.equals(checkSum, diffUrl.getHash())) {
							// ハッシュチェックエラー
							outputFile.delete();
							judge = false;
							LogUtil.v("hashCheckError diffUrl.getFilename() : " + diffUrl.getFilename());
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						judge = false;
						break;
					}
				}
				progress++;
			}
		}
		return judge;
	}

	/**
	 * ダウンロードディレクトリを全て削除
	 */
	private void deleteFile(File unzipFolder) {
		delete(unzipFolder);
	}

	/**
	 * ディレクトリに存在するファイルを全て削除
	 */
	private void delete(File file) {
		// Recursion empties each subfolder before deleting it; the folder passed in is emptied but
		// kept.
		for (File f : file.listFiles()) {
			if (f.isDirectory()) {
				delete(f);
				f.delete();
			}
			else {
				f.delete();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (mProgressBarFragment != null) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.remove(mProgressBarFragment);
			ft.commitAllowingStateLoss();
		}
		if (result) {
			listener.checkSuccess(bean);
		}
		else {
			listener.checkFailure(bean);
		}
	}

	public interface DownloadFileCheckListener {

		/**
		 * チェック完了
		 *
		 * @param bean
		 *            結果データ
		 */
		abstract void checkSuccess(AuthResultBean bean);

		/**
		 * チェック失敗
		 *
		 * @param bean
		 *            結果データ
		 */
		abstract void checkFailure(AuthResultBean bean);
	}
}
