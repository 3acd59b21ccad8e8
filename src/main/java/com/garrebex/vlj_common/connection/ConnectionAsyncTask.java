/*
 * Posts a ServerLoginBean as JSON to the authentication server off the main thread and turns every
 * outcome into an AuthResultBean for a ConnectionListener. onPreExecute adds a progress dialog
 * fragment. doInBackground picks the server URL, checks connectivity, sends through postJsonData
 * and getConnection, and maps failures to st 1 results with cd RESPONSE_PARAMETER_ERROR or
 * TIMEOUT. onPostExecute removes the dialog and calls authSuccess when st is 0 and authFailure
 * otherwise. mServerAddress and ua are static, so every instance shares them, and the static
 * helpers read whatever the most recent task stored.
 */
package com.garrebex.vlj_common.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.garrebex.vlj_common.CommonConst;
import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.ServerLoginBean;
import com.garrebex.vlj_common.dialog.ProgressBarAndSpinnerDialog;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.util.Utils;
import com.garrebex.vlj_g_b1.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

/**
 * 認証処理で使用する AsyncTask<br>
 */
public class ConnectionAsyncTask extends AsyncTask<String, Void, AuthResultBean> {

	/** 渡す元のActivity */
	private CommonAuthActivity activity;
	/** サーバーに送る情報 */
	private ServerLoginBean bean;
	/** ProgressBarダイアログ */
	private ProgressDialog mDialog;
	/** CommonAuthActivityにて実装を行う通信系リスナー */
	private ConnectionListener listener;
	/** 共通のサーバーアドレス */
	private static String mServerAddress;
	/** User-Agent */
	private static String ua;
	/** ProgressBarDialog Fragment */
	private ProgressBarAndSpinnerDialog mProgressBarFragment;

	/**
	 * コンストラクタ。初期データの上書きを行う。
	 *
	 * @param activity
	 *            渡す元のActivity
	 * @param bean
	 *            サーバーに送る情報
	 * @param listener
	 *            CommonAuthActivityにて実装を行う通信系リスナー
	 * @param userAgent
	 *            User-Agent
	 */
	public ConnectionAsyncTask(CommonAuthActivity activity, ServerLoginBean bean, ConnectionListener listener, String
            userAgent) {
		this.activity = activity;
		this.bean = bean;
		this.listener = listener;
        // Kept in a static field because the static getConnection reads it; each new task
        // overwrites it.
        ua = userAgent;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The 3 matches the highest value passed to setProgress in doInBackground.
		mProgressBarFragment = ProgressBarAndSpinnerDialog.newInstance
                (activity.getLocalizedResourceString("C15"), 3);
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(mProgressBarFragment, null);
        // commitAllowingStateLoss keeps the transaction from throwing if the activity has already
        // saved its state.
        ft.commitAllowingStateLoss();
	}

	@Override
	protected AuthResultBean doInBackground(String... params) {
		AuthResultBean returnValue = null;
		try {
			// A null or empty params array, or an empty first element, falls back to the
			// server_path resource; otherwise params[0] is the URL.
			if (params == null) {
				mServerAddress = activity.getString(R.string.server_path);
			}
			else if (params.length == 0) {
				mServerAddress = activity.getString(R.string.server_path);
			}
			else {
				mServerAddress = params[0];
			}
			if (TextUtils.isEmpty(mServerAddress)) {
				mServerAddress = activity.getString(R.string.server_path);
			}
			// With no connection, no request is made and the result is a TIMEOUT failure with
			// status "100".
			if (Utils.isConnectionJudge(activity)) {
				String json = JSON.encode(bean);
				LogUtil.v("request : " + json);
                mProgressBarFragment.setProgress(1, 1);
                AuthResultBean result = postJsonData(activity, json);
                mProgressBarFragment.setProgress(2, 2);
				// A decoded reply with st -1 is replaced by a RESPONSE_PARAMETER_ERROR failure,
				// while null or any other st passes through unchanged. Progress step 3 is set only
				// on the pass-through path.
				if (result == null || result.getSt() != -1) {
                    mProgressBarFragment.setProgress(3, 3);
					returnValue = result;
				}
				else {
					returnValue = new AuthResultBean();
					returnValue.setCd(CommonConst.RESPONSE_PARAMETER_ERROR);
					returnValue.setMsg("レスポンスパラメータ不正");
					returnValue.setSt(1);
				}
			}
			else {
				returnValue = new AuthResultBean();
				returnValue.setCd(CommonConst.TIMEOUT);
				returnValue.setMsg("タイムアウト");
				returnValue.setStatusCode(CommonConst.CONNECTION_ERROR_NETWORK_SETTINGS);
				returnValue.setSt(1);
			}
		} catch (JSONException e) {
			returnValue = new AuthResultBean();
			returnValue.setCd(CommonConst.RESPONSE_PARAMETER_ERROR);
			returnValue.setMsg("レスポンスパラメータ不正");
			returnValue.setSt(1);
		} catch (IOException e) {
			returnValue = new AuthResultBean();
			returnValue.setCd(CommonConst.TIMEOUT);
			returnValue.setMsg("タイムアウト");
			returnValue.setStatusCode(e.getMessage());
			returnValue.setSt(1);
		}
		return returnValue;
	}

	@Override
	protected void onPostExecute(AuthResultBean result) {
		super.onPostExecute(result);
        if (mProgressBarFragment != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(mProgressBarFragment);
            ft.commitAllowingStateLoss();
        }
        // A null result goes to authConnectionTimeout instead of authFailure.
        if (result != null) {
			int st = result.getSt();

			// st 0 is the only success value; any other value sends the bean's cd, msg and
			// statusCode to authFailure.
			if (st == 0) {
				listener.authSuccess(result);
			} else {
				int cd = result.getCd();
				String msg = result.getMsg();
				listener.authFailure(cd, msg, result.getStatusCode());
			}
		}
		else {
			listener.authConnectionTimeout();
		}
	}

	/**
	 * 共通のアクセス処理
	 *
	 * @param context
	 *            context
	 * @param sJson
	 *            Json情報がはいったもの
	 * @return 結果
	 * @throws IOException
	 *             IOException
	 */
	private static AuthResultBean postJsonData(Context context, String sJson) throws IOException {
		AuthResultBean result = null;
		try {
			String resultStr = getConnection(context, sJson);
			// An empty body becomes a RESPONSE_PARAMETER_ERROR bean instead of a decode attempt.
			if (resultStr.length() != 0) {
				// エスケープレスポンス対応
				resultStr = resultStr.replace("[[", "[");
				resultStr = resultStr.replace("]]", "]");
				LogUtil.v("test", "response : " + resultStr);
                result = JSON.decode(unescape(resultStr), AuthResultBean.class);
			}
			else {
				result = new AuthResultBean();
				result.setCd(CommonConst.RESPONSE_PARAMETER_ERROR);
				result.setMsg("レスポンスパラメータ不正");
				result.setSt(1);
			}
		} catch (JSONException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		}
		return result;
	}

	/**
	 * Connection部分
	 *
	 * @param context
	 *            使用しない
	 * @param sJson
	 *            Json情報がはいったもの
	 * @return 結果
	 * @throws IOException
	 *             IOException
	 */
	private static String getConnection(Context context, String sJson) throws IOException {
		HttpURLConnection connection = null;
		final StringBuilder ret = new StringBuilder();
		// Stays -1 until the server answers. The outer catch uses it to choose between "101" for
		// no response and the numeric HTTP code.
		int responseCode = -1;
		try {
			LogUtil.v("test", "mServerAddress : " + mServerAddress);
			URL url = new URL(mServerAddress);
			// The same 5000 ms limit applies to connecting and to each read.
			int timeout = 5000; // 5秒
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", ua);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);

			connection.connect();
			final OutputStream objOutputStream = connection.getOutputStream();
			final byte[] buffer = escape(sJson).getBytes("UTF-8");
			objOutputStream.write(buffer);
			objOutputStream.flush();
			objOutputStream.close();
			responseCode = connection.getResponseCode();
            LogUtil.v("vlj", "responseCode : " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				try {
					// readLine strips line breaks, so a multi-line body is joined without
					// separators.
					final BufferedReader objBuf = new BufferedReader(new InputStreamReader(
							connection.getInputStream(), "UTF-8"));
					final StringBuilder objJson = new StringBuilder();
					String sLine = "";
					while ((sLine = objBuf.readLine()) != null) {
						objJson.append(sLine);
					}
					ret.append(objJson.toString());
					objBuf.close();
					connection.disconnect();

				} catch (IOException e) {
					// Set back to -1 so that a read failure on a 200 reply is reported as "101",
					// not "200".
					responseCode = -1;
					throw e;
				}
			}
			else {
				// Any non-200 status, for example 404, leaves as IOException("404"), and the catch
				// below re-creates it with the same text.
				throw new IOException(String.valueOf(responseCode));
			}
		} catch (IOException e) {
			if (responseCode == -1) {
				throw new IOException(CommonConst.CONNECTION_ERROR_CONNECTION_SERVER);
			}
			else {
				throw new IOException(String.valueOf(responseCode));
			}
		}
		return ret.toString();
	}

	/**
	 * / のエスケープ処理
	 *
	 * @param sJson
	 *            変換対象
	 * @return 結果
	 */
	private static String escape(String sJson) {
		return sJson.replaceAll("/", "\\/");
	}

	/**
	 * / のエスケープ解除処理
	 *
	 * @param sJson
	 *            変換対象
	 * @return 結果
	 */
	private static String unescape(String sJson) {
		return sJson.replaceAll("\\/", "/");
	}

	/**
	 * 通信系実装を請け負うリスナー
	 *
	 */
	public interface ConnectionListener {

		/** 成功時 */
		abstract void authSuccess(AuthResultBean bean);

		/** 失敗時 */
		abstract void authFailure(int code, String msg, String statusCode);

		/** コネクションエラー */
		abstract void authConnectionTimeout();
	}
}
