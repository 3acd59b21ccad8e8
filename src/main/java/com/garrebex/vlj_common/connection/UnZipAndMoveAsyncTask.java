/*
 * Unzips each password-protected archive in the bean's diff list from files/zip. It moves the
 * archive's images, sounds and movies into matching folders under the app's files directory, and
 * runs the lines of order.txt as SQL through the listener inside one transaction. For each
 * archive, doInBackground clears leftover subdirectories, checks entry paths, extracts, counts
 * files to size the progress bar, moves them, then records the level's content version. The level
 * id to name map built in the constructor feeds both the version update and the new-class record.
 * An exception stops processing and reports failure, but archives already handled stay applied.
 */
package com.garrebex.vlj_common.connection;

import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.DiffUrl;
import com.garrebex.vlj_common.connection.bean.LevelResponse;
import com.garrebex.vlj_common.dialog.ProgressBarAndSpinnerDialog;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.util.SPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class UnZipAndMoveAsyncTask extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * The transaction calls run in this order: open, then sql once per line, then
	 * setTransactionSuccessful only if every line succeeded, then endTransaction and close.
	 */
	public interface UnZipFileCheckListener {

		boolean updateContentsVersion(final String keyLevelName,final String keyLevelId,final int title);

		public void unzipSuccess(final AuthResultBean bean);

		public void unzipFailure(final AuthResultBean bean);

		/**
		 * トランザクション開始
		 *
		 * @return 成否
		 */
		boolean open();

		boolean sql(final String query);

		/**
		 * トランザクション成功
		 */
		void setTransactionSuccessful();

		/**
		 * トランザクション終了
		 */
		void endTransaction();

		/**
		 * トランザクションの終了
		 *
		 * @return 成否
		 */
		boolean close();

	}

	private AuthResultBean bean;
	private CommonAuthActivity activity;
	private UnZipFileCheckListener listener;
	private ProgressBarAndSpinnerDialog mProgressBarFragment;
	private HashMap<String, String> levelMap;

	public UnZipAndMoveAsyncTask(final CommonAuthActivity activity,
			final AuthResultBean bean, final UnZipFileCheckListener listener) {
		super();
		this.activity = activity;
		this.bean = bean;
		this.listener = listener;
		// If two entries share a level id, the later entry's name replaces the earlier one.
		final ArrayList<LevelResponse> levelList = bean.getLevel_list();
		levelMap = new HashMap<String, String>();
		for (final LevelResponse res : levelList) {
			levelMap.put(res.getLevel_id(), res.getLevel_name());
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog's maximum starts as the number of archives; changeMax later resets it to the
		// file count of each archive.
		mProgressBarFragment = ProgressBarAndSpinnerDialog.newInstance(
				activity.getLocalizedResourceString("C25"), bean
						.getDiffurl_list().size());
		final FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.add(mProgressBarFragment, null);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// One-based index of the archive being processed, sent with every progress update.
		int count = 1;
		for (final DiffUrl diffUrl : bean.getDiffurl_list()) {
			try {
				File outputFile;
				File unzipFolder;
				int fileCount = 0;
				int fileCountMax = 0;
				final File zipFolder = new File(activity.getFilesDir() + "/zip");
				// Directories left by an earlier extraction are removed so that the later search
				// for the first directory finds this archive's folder. Plain files, such as other
				// archives, are kept.
				for (final File file : zipFolder.listFiles()) {
					if (file.isDirectory()) {
						delete(file);
						file.delete();
					}
				}
				mProgressBarFragment.setProgress(0, count);
				LogUtil.v(diffUrl.getFilename() + " を解凍中...");
				// zipファイルの読み込み
				outputFile = new File(zipFolder,
						diffUrl.getFilename());
				// Passing false means the archive must lie strictly below the zip folder; the
				// folder itself is not accepted.
				if (!isInsideFolder(zipFolder, outputFile, false)) {
					throw new IOException("invalid file name: "
							+ diffUrl.getFilename());
				}
				// zipパスワード設定
				final ZipFile zipFile = new ZipFile(outputFile);
				zipFile.setPassword(diffUrl.getPass());
				// ディレクトリへの解凍
				final String destinationPath = activity.getFilesDir() + "/zip/";
				final File destinationFolder = new File(destinationPath);
				// Every entry name is checked before anything is extracted, so one entry that
				// escapes the destination aborts the archive with no files written. Passing true
				// lets an entry that resolves to the destination itself, such as ".", pass.
				for (final Object header : zipFile.getFileHeaders()) {
					final String entryName = ((FileHeader) header).getFileName();
					if (!isInsideFolder(destinationFolder, new File(
							destinationFolder, entryName), true)) {
						throw new IOException("invalid zip entry: " + entryName);
					}
				}
				zipFile.extractAll(destinationPath);
				// ディレクトリから解凍されたフォルダを探す
				unzipFolder = new File(destinationPath);
				for (final File folder : unzipFolder.listFiles()) {
					if (folder.isDirectory()) {
						unzipFolder = folder;
						break;
					}
				}
				LogUtil.v("unzipFolder.exists() : "
						+ unzipFolder.getAbsolutePath() + " : "
						+ unzipFolder.exists());
				// The total counts the files in images, sounds and movies, plus one for order.txt.
				// For example, 10 images, 3 sounds, no movies and an order.txt give 14. changeMax
				// runs in finally, so the bar is resized even if counting throws.
				if (unzipFolder.exists()) {
					try {
						if (unzipFolder.isDirectory()) {
							final File imagesDirectory = new File(unzipFolder,
									"images");
							if (imagesDirectory.exists()) {
								fileCountMax += imagesDirectory.listFiles().length;
								LogUtil.d("fileCountMax : images : "
										+ fileCountMax);
							}

							final File soundsDirectory = new File(unzipFolder,
									"sounds");
							if (soundsDirectory.exists()) {
								fileCountMax += soundsDirectory.listFiles().length;
								LogUtil.d("fileCountMax : sounds : "
										+ fileCountMax);
							}
							final File moviesDirectory = new File(unzipFolder,
									"movies");
							if (moviesDirectory.exists()) {
								fileCountMax += moviesDirectory.listFiles().length;
								LogUtil.d("fileCountMax : movies : "
										+ fileCountMax);
							}
							final File orderFile = new File(unzipFolder,
									"order.txt");
							if (orderFile.exists()) {
								fileCountMax++;
								LogUtil.d("fileCountMax : order : "
										+ fileCountMax);
							}
						}
					} catch (Exception e) {
						// 失敗時
						e.printStackTrace();
						throw e;
					} finally {
						mProgressBarFragment.changeMax(fileCountMax);
						LogUtil.d("fileCountMax : Total : " + fileCountMax);
					}
				}
				// A missing folder is turned into an exception so that the outer catch reports
				// failure for this run.
				if (!unzipFolder.exists()) {
					throw new NullPointerException();
				} else {
					try {
						if (unzipFolder.isDirectory()) {
							final File imagesDirectory = new File(unzipFolder,
									"images");
							if (imagesDirectory.exists()) {
								final File[] imageFiles = imagesDirectory
										.listFiles();
								final int imageFileCount = imageFiles.length;
								for (int i = 0; i < imageFileCount; i++) {
									final File image = imageFiles[i];
									final File moveFolder = new File(
											activity.getFilesDir()
													+ "/images/"
													+ image.getName());
									LogUtil.v("image.exists() : "
											+ image.getAbsolutePath() + " : "
											+ image.exists());
									// Copying and then deleting the source acts as a move. A file
									// of the same name already in the target folder is
									// overwritten.
									copyFile(image, moveFolder);
									fileCount++;
									mProgressBarFragment.setProgress(fileCount,
											count);
									image.delete();
								}
								LogUtil.d("fileCount : images : " + fileCount);
								imagesDirectory.delete();
							}

							final File soundsDirectory = new File(unzipFolder,
									"sounds");
							if (soundsDirectory.exists()) {
								final File[] soundFiles = soundsDirectory
										.listFiles();
								final int soundFileCount = soundFiles.length;
								for (int i = 0; i < soundFileCount; i++) {
									final File sound = soundFiles[i];
									final File moveFolder = new File(
											activity.getFilesDir()
													+ "/sounds/"
													+ sound.getName());
									copyFile(sound, moveFolder);
									fileCount++;
									mProgressBarFragment.setProgress(fileCount,
											count);
									sound.delete();
								}
								LogUtil.d("fileCount : sounds : " + fileCount);
								soundsDirectory.delete();
							}
							final File moviesDirectory = new File(unzipFolder,
									"movies");
							if (moviesDirectory.exists()) {
								final File[] movieFiles = moviesDirectory
										.listFiles();
								final int movieFileCount = movieFiles.length;
								for (int i = 0; i < movieFileCount; i++) {
									final File movie = movieFiles[i];
									final File moveFolder = new File(
											activity.getFilesDir()
													+ "/movies/"
													+ movie.getName());
									LogUtil.v("movie.exists() : "
											+ movie.getAbsolutePath() + " : "
											+ movie.exists());
									copyFile(movie, moveFolder);
									fileCount++;
									mProgressBarFragment.setProgress(fileCount,
											count);
									movie.delete();
								}
								LogUtil.d("fileCount : movies : " + fileCount);
								moviesDirectory.delete();
							}
							final File orderFile = new File(unzipFolder,
									"order.txt");
							if (orderFile.exists()) {
								BufferedReader br = new BufferedReader(
										new FileReader(orderFile));
								listener.open();
								String line;
								try {
									// Reading stops at end of file or at the first empty line, so
									// statements after a blank line are never run.
									while (((line = br.readLine()) != null)
											&& (!TextUtils.isEmpty(line))) {
										// A failed statement deletes the extracted folder and the
										// archive, then throws. setTransactionSuccessful is
										// therefore skipped, while endTransaction and close still
										// run in finally.
										if (!listener.sql(line)) {
											LogUtil.v("error : line : " + line);
											deleteFile(unzipFolder, outputFile);
											throw new Exception();
										}
									}
									listener.setTransactionSuccessful();
								} catch (Exception e) {
									// 失敗時
									e.printStackTrace();
									throw e;
								} finally {
									listener.endTransaction();
									listener.close();
									if (br != null) {
										br.close();
									}
									// order.txt counts as one progress step whether or not its
									// statements succeeded.
									fileCount++;
									mProgressBarFragment.setProgress(fileCount,
											count);
								}
								LogUtil.d("fileCount : order : " + fileCount);
								orderFile.delete();
							}
						}
						// File.delete removes only empty directories, so the folder disappears
						// only when everything inside it was moved.
						unzipFolder.delete();
						outputFile.delete();
					} catch (Exception e) {
						// 失敗時
						e.printStackTrace();
						// On failure the extracted folder's contents and the archive are removed,
						// then the exception is rethrown to the outer catch, which returns false.
						deleteFile(unzipFolder, outputFile);
						throw e;
					} finally {
						LogUtil.d("fileCount : Total : " + fileCount);
					}
				}

				// レベル名とレベルID、コンテンツバージョンを更新
				listener.updateContentsVersion(
						levelMap.get(diffUrl.getLevel_id()),
						diffUrl.getLevel_id(), diffUrl.getContent_version());
				// 新しく追加されたクラスを保存する。
				if(diffUrl.getContent_version() == 1){
					String newClassId = SPUtils.getString("SP_KEY_NEW_CLASS_ID", "");
					String newClassName = SPUtils.getString("SP_KEY_NEW_CLASS_NAME", "");
					if(newClassId.length() != 1){
						newClassId += ","+diffUrl.getLevel_id();
						newClassName += ","+levelMap.get(diffUrl.getLevel_id());
						SPUtils.putString("SP_KEY_NEW_CLASS_ID", newClassId);
						SPUtils.putString("SP_KEY_NEW_CLASS_NAME", newClassName);
					}
				}
				outputFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			count++;
		}
		return true;
	}

	/**
	 * Returns true when the file's canonical path lies below the folder, or, if allowFolderItself
	 * is set, when it equals the folder. An IOException while resolving counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file,
			boolean allowFolderItself) {
		try {
			final String base = folder.getCanonicalPath();
			final String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator)
					|| (allowFolderItself && path.equals(base));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Empties unzipFolder recursively, removes it, and then deletes the archive.
	 */
	private void deleteFile(File unzipFolder, File outputFile) {
		delete(unzipFolder);
		unzipFolder.delete();
		outputFile.delete();
	}

	/**
	 * Recursively deletes everything inside the file but not the file itself, so callers delete
	 * the directory afterwards. Deletions that fail are ignored.
	 */
	private void delete(File file) {
		for (File f : file.listFiles()) {
			if (f.isDirectory()) {
				delete(f);
				f.delete();
			} else {
				f.delete();
			}
		}
	}

	/**
	 * ファイルをコピーします
	 */
	private void copyFile(File srcFile, File dstFile) throws IOException {

		// Copies in 4 KiB chunks; FileOutputStream creates the destination or truncates it if it
		// already exists.
		InputStream input = new FileInputStream(srcFile);
		OutputStream output = new FileOutputStream(dstFile);
		int DEFAULT_BUFFER_SIZE = 1024 * 4;
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
		}
		input.close();
		output.close();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// The dialog is removed before the listener is told the result.
		if (mProgressBarFragment != null) {
			final FragmentTransaction ft = activity.getSupportFragmentManager()
					.beginTransaction();
			ft.remove(mProgressBarFragment);
			ft.commitAllowingStateLoss();
		}
		if (result) {
			listener.unzipSuccess(bean);
		} else {
			listener.unzipFailure(bean);
		}
	}

}
