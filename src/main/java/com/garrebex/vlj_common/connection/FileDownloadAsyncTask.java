/*
 * Downloads each entry of the bean's download list, one after another, into the app's files/zip
 * folder while a progress dialog runs. onPreExecute reads the list and shows the dialog on the UI
 * thread. doInBackground streams each URL to a file. onPostExecute removes the dialog and tells
 * the listener the outcome. The list and dialog fields set in onPreExecute are shared with
 * doInBackground, so that step must come first, as AsyncTask ensures. The first file that fails
 * stops the whole run.
 */
package com.garrebex.vlj_common.connection;

import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.DiffUrl;
import com.garrebex.vlj_common.dialog.ProgressBarAndSpinnerDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class FileDownloadAsyncTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Both callbacks are called from onPostExecute on the UI thread, with the same bean that was
	 * passed to the constructor.
	 */
	public interface FileDownloadListener {

		public void downloadSuccess(AuthResultBean bean);

		public void downloadFailure(AuthResultBean bean);

	}

	private AuthResultBean bean;
	private ArrayList<DiffUrl> downloadDiffUrlList;
	private CommonAuthActivity activity;
	private FileDownloadListener listener;
	private ProgressBarAndSpinnerDialog mProgressBarFragment;

	public FileDownloadAsyncTask(final CommonAuthActivity activity, final AuthResultBean bean, final Map<String, Integer> classMap,
			final FileDownloadListener listener) {
		super();
		this.activity = activity;
		this.bean = bean;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		downloadDiffUrlList = bean.getDownloadList();
		// With an empty list no dialog is created and the field stays null. doInBackground then
		// loops zero times and onPostExecute skips the removal, so the null is never used.
		if(downloadDiffUrlList.size() != 0){
			int allFileSize = 0;
			for(DiffUrl downloadDiffUrl : downloadDiffUrlList){			
				allFileSize += (int)downloadDiffUrl.getFilesize();
			}
			// The dialog starts with the first file's size as its maximum; doInBackground resets
			// the maximum for each file through changeMax.
			mProgressBarFragment = ProgressBarAndSpinnerDialog.newInstance(activity.getLocalizedResourceString("C23"), downloadDiffUrlList.size(), (int)downloadDiffUrlList.get(0).getFilesize());
			final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.add(mProgressBarFragment, null);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// One-based index of the file being downloaded, sent with every progress update.
		int count = 1;
		for(DiffUrl diffUrl : downloadDiffUrlList){
			int downloadFileSizeCount = 0;
			try{
				// ダウンロード処理実行
				mProgressBarFragment.changeMax((int)diffUrl.getFilesize());
				mProgressBarFragment.setProgress(0, count);
				URL url = new URL(diffUrl.getUrl());
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(5000);
				connection.connect();
				// レスポンスコードがきちんと返ってきているか確認
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL ) {
					throw new IOException(connection.getResponseCode()+"");
				}
				// zipファイルが存在しないかの確認
				final File zipFolder = new File(activity.getFilesDir() + "/zip");
				File outputFile = new File(zipFolder, diffUrl.getFilename());
				// The canonical check rejects names such as "../x" that would resolve outside the
				// zip folder.
				if (!isInsideFolder(zipFolder, outputFile)) {
					throw new IOException("invalid file name: " + diffUrl.getFilename());
				}
				// ファイルが存在する場合は削除
				if (outputFile.exists()) {
					outputFile.delete();
				}
				// レスポンスをInputStreamを使って変数に格納
				InputStream is = new BufferedInputStream(connection.getInputStream());
				final FileOutputStream fos = new FileOutputStream(outputFile);

				// The buffer holds 100 KiB and progress is updated once per read, so updates are
				// never more than 102400 bytes apart.
				final byte[] buffReadBytes = new byte[1024 * 100];
				// zipファイル保存
				int sizeReadBytes = is.read(buffReadBytes);

				while (sizeReadBytes != -1) {
					fos.write(buffReadBytes, 0, sizeReadBytes);
					downloadFileSizeCount = downloadFileSizeCount + sizeReadBytes;
					Log.v("test", (int)diffUrl.getFilesize()+":"+downloadFileSizeCount);
					mProgressBarFragment.setProgress(downloadFileSizeCount, count);
					sizeReadBytes = is.read(buffReadBytes);
				}

				fos.close();
				is.close();
			}catch(Exception e){
				// On any failure the partial file is deleted, but only if its name resolves inside
				// the zip folder. The remaining downloads are then skipped and false is returned.
				e.printStackTrace();
				final File zipFolder = new File(activity.getFilesDir() + "/zip");
				File outputFile = new File(zipFolder, diffUrl.getFilename());
				if (isInsideFolder(zipFolder, outputFile) && outputFile.exists()) {
					outputFile.delete();
				}
				return false;
			}
			count++;
		}
		return true;
	}

	/**
	 * Returns true only when the file's canonical path lies below the folder. The added separator
	 * stops a sibling such as "zip2" from matching "zip", and the folder itself does not pass. An
	 * error while resolving the paths counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			final String base = folder.getCanonicalPath();
			final String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(mProgressBarFragment != null){
			final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.remove(mProgressBarFragment);
			ft.commitAllowingStateLoss();
		}
		if(result){
			listener.downloadSuccess(bean);
		} else {
			listener.downloadFailure(bean);
		}
	}

}
