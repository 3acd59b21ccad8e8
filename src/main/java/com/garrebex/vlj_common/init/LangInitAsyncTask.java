/*
 * Brings the locally stored language packs up to date from a server while a spinner dialog is
 * shown. The background step posts the installed language list as JSON and records any new
 * languages the server returns. For each download entry it then fetches a ZIP, checks its SHA-512
 * hash, extracts it with the given password, copies its images, sounds, movies and html into the
 * app's files directory, runs the SQL lines of its order.txt and stores the new version. All
 * database work and the final result go through the caller's LangListener, whose transaction
 * methods are called in begin, mark-successful, end order. A failure on one download entry is
 * logged and skipped, while a failure of the list request makes the task report failure.
 */
package com.garrebex.vlj_common.init;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.garrebex.vlj_common.connection.bean.LangListRequest;
import com.garrebex.vlj_common.connection.bean.LangListResponse;
import com.garrebex.vlj_common.connection.bean.LangRequest;
import com.garrebex.vlj_common.connection.bean.LangResponse;
import com.garrebex.vlj_common.connection.bean.LangUrlList;
import com.garrebex.vlj_common.dialog.ProgressSpinnerDialog;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.util.Utils;
import com.garrebex.vlj_g_b1.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;
import net.lingala.zip4j.core.ZipFile;

public class LangInitAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Added in onPreExecute and removed in onPostExecute. It stays null if creating it threw,
     * which is why removal checks for null first.
     */
    private ProgressSpinnerDialog mProgressBarFragment;
    private LangListener listener;
    /**
     * Supplies the fragment manager, the string resources and getFilesDir, under which the zip,
     * images, sounds, movies and html folders live.
     */
    private FragmentActivity activity;

    public LangInitAsyncTask(FragmentActivity activity,LangListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            mProgressBarFragment = ProgressSpinnerDialog.newInstance("Updating...");
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(mProgressBarFragment, null);
            // Committing with state loss allowed keeps the commit from throwing when the
            // activity's state is already saved. The empty catch means a missing dialog never
            // stops the update.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Errors on single download entries are caught inside getLang and do not reach this
            // point. Without a network connection getLang returns at once, so the result is still
            // true.
            getLang();

        } catch (Exception e) {
            e.printStackTrace();
        	return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        try {
            if (mProgressBarFragment != null) {
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(mProgressBarFragment);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }
        // Runs on the UI thread after the dialog has been removed, so the listener can touch views
        // directly.
        if (result) {
            listener.langSuccess();
        } else {
            listener.langFailure();
        }
    }

    private void getLang() throws IOException {
        List<LangListRequest> langList = listener.langList();
        // Holds the ids that are already installed, so that server languages not in this list can
        // be told apart as new.
        List<String> langIdList = new ArrayList<String>();

        for (LangListRequest req : langList) {
            langIdList.add(req.getLang_id());
        }

        LangRequest bean = new LangRequest();

        bean.setLang_list(langList);
        // The type is parsed from the ap_type string resource. A non-numeric value throws
        // NumberFormatException, which doInBackground turns into a failure result.
        bean.setType(Integer.valueOf(activity.getString(R.string.ap_type)));
        bean.setOs(0);

        String json;
        if (Utils.isConnectionJudge(activity)) {
            json = JSON.encode(bean);
            LogUtil.v("request : " + json);
            // Throws on an empty body or an HTTP error, which ends getLang before any database
            // change is made.
            LangResponse result = postJsonData(activity, json);

            this.listener.beginTransaction();
            List<LangListResponse> langListResponse = result.getLang_list();
            for (LangListResponse res : langListResponse) {
                ContentValues values = new ContentValues();
                values.put("lang_id", res.getLang_id());
                values.put("lang_name", res.getLang_name());
                values.put("sort", res.getSort());
                // Only languages missing locally are inserted, at version 0, so existing rows keep
                // their version. For example, local [ja] with server [ja, en] inserts only en.
                if (!langIdList.contains(res.getLang_id())) {
                    values.put("version", Integer.valueOf(0));
                    this.listener.insertLang(values);
                }
            }
            this.listener.setTransactionSuccessful();
            this.listener.endTransaction();
            int count = 1;
        	File outputFile;
            List<LangUrlList> langUrlList = result.getLang_url_list();
            // Each entry has its own try block, so one bad download moves on to the next entry
            // instead of aborting the loop.
            for (LangUrlList diffUrl : langUrlList) {
                try {
                    URL url = new URL(diffUrl.getUrl());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.connect();
                    // Both 200 and 206 are accepted. Any other status skips the entry silently and
                    // leaves its version unchanged.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                            || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                        // ダウンロードして展開
                        File zipDir = new File(activity.getFilesDir() + "/zip");
                        outputFile = new File(zipDir, diffUrl.getFilename());
                        // A server filename such as "../x.zip" resolves outside the zip folder and
                        // is rejected before anything is written.
                        if (!isInsideDirectory(zipDir, outputFile)) {
                            throw new IOException("invalid filename : " + diffUrl.getFilename());
                        }
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                        InputStream is = new BufferedInputStream(connection.getInputStream());
                        FileOutputStream fos = new FileOutputStream(outputFile);

                		int sizeReadBytes=0;
                		byte[] buffReadBytes=new byte[100 * 1024];	// 100KBづつ読み出す

                		while((sizeReadBytes=is.read(buffReadBytes))!=-1) {
                			fos.write(buffReadBytes,0,sizeReadBytes);
                		}
                        fos.close();
                        is.close();

                        // ZIP保存先フォルダ内の既存ディレクトリを削除
						File zipFolder = new File(activity.getFilesDir() + "/zip");
                        // Directories left from earlier extractions are removed so that the
                        // first-directory scan after extraction can only find what this archive
                        // produced.
                        for (File file2 : zipFolder.listFiles()) {
							if (file2.isDirectory()) {
								delete(file2);
								file2.delete();
							}
						}

                        // hash
                        try {
                            // Guava's HashCode.toString gives lowercase hex, and the comparison is
                            // exact, so the server hash must use the same form to match.
                            String checkSum = Files.hash(outputFile, Hashing.sha512()).toString();

                            if (!TextUtils.equals(checkSum, diffUrl.getHash())) {
                                outputFile.delete();
                                LogUtil.v("hashCheckError diffUrl.getFilename() : " + diffUrl.getFilename());
                                throw new IOException("hash mismatch : " + diffUrl.getFilename());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Rethrown to the entry-level catch, which skips this entry without
                            // raising its version.
                            throw e;
                        }

                        // 解凍
                        LogUtil.v(diffUrl.getFilename() + " を解凍中...");
                        ZipFile zipFile = new ZipFile(outputFile);
                        zipFile.setPassword(diffUrl.getPass());
                        String destinationPath = activity.getFilesDir() + "/zip/";
                        zipFile.extractAll(destinationPath);

                        // 解凍先フォルダ
                        File unzipFolder = new File(destinationPath);
                        // The first directory found is taken as the root of the extracted content.
                        // If the archive has none, unzipFolder stays the zip folder itself and the
                        // asset subfolders are looked for there.
                        for (File file : unzipFolder.listFiles()) {
                            if (file.isDirectory()) {
                                unzipFolder = file;
                                break;
                            }
                        }

        				LogUtil.v("unzipFolder.exists() : " + unzipFolder.getAbsolutePath() + " : " + unzipFolder.exists());
                        if (!unzipFolder.exists()) {
                            // Caught by the entry-level catch like any other failure, so the entry
                            // is skipped.
                            throw new NullPointerException();
                        }

                        // コピー
                        try {
                        	if(unzipFolder.isDirectory()) {
                        		// images
                                File imagesDirectory = new File(unzipFolder, "images");
                                if (imagesDirectory.exists()) {
                                    for (File image : imagesDirectory.listFiles()) {
                                        File moveFolder = new File(activity.getFilesDir() + "/images/" + image.getName());
                            			LogUtil.v("image.exists() : " + image.getAbsolutePath() + " : " + image.exists());
                                        // Copies under the same name, overwriting any existing
                                        // file. Deleting each source leaves the subfolder empty so
                                        // that its own delete can succeed.
                                        copyFile(image, moveFolder);
                                        image.delete();
                                    }
                                    imagesDirectory.delete();
                                }

                        		// sounds
                                File soundsDirectory = new File(unzipFolder, "sounds");
                                if (soundsDirectory.exists()) {
                                    for (File sound : soundsDirectory.listFiles()) {
                                        File moveFolder = new File(activity.getFilesDir() + "/sounds/" + sound.getName());
                                        copyFile(sound, moveFolder);
                                        sound.delete();
                                    }
                                    soundsDirectory.delete();
                                }

                        		// movies
                                File moviesDirectory = new File(unzipFolder, "movies");
                                if (moviesDirectory.exists()) {
                                    for (File movie : moviesDirectory.listFiles()) {
                                        File moveFolder = new File(activity.getFilesDir() + "/movies/" + movie.getName());

                            			LogUtil.v("movie.exists() : " + movie.getAbsolutePath() + " : " + movie.exists());
                                        copyFile(movie, moveFolder);
                                        movie.delete();
                                    }
                                    moviesDirectory.delete();
                                }

                        		// html
                                File htmlDirectory = new File(unzipFolder, "html");
                                if (htmlDirectory.exists()) {
                                    for (File html : htmlDirectory.listFiles()) {
                                        File htmlFolder = new File(activity.getFilesDir() + "/html/" + html.getName());
                                        copyFile(html, htmlFolder);
                                        html.delete();
                                    }
                                    htmlDirectory.delete();
                                }

                                // Holds one SQL statement per line, run in file order inside a
                                // single listener transaction.
                                File orderFile = new File(unzipFolder, "order.txt");
                                if (orderFile.exists()) {
									BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(orderFile), "UTF-8"));
									this.listener.beginTransaction();
									try {
										String line;
										// 空行に達した時点でSQLの実行を終える
										while ((line = br.readLine()) != null && !TextUtils.isEmpty(line)) {
											LogUtil.v("sqllog", line);
											this.listener.execSQL(line);
										}
										// Reached only when every line has run. If execSQL throws,
										// the finally block ends the transaction without this
										// mark.
										this.listener.setTransactionSuccessful();
									} catch(Exception e) {
										e.printStackTrace();
										throw e;
                                    } finally {
										if (br != null) {
											br.close();
										}
										this.listener.endTransaction();
                                    }
									// Removed only after the SQL has run without an exception.
									orderFile.delete();
								}
                        	}
                            // File.delete removes a directory only when it is empty, so any
                            // content outside the four known folders keeps the directory in place.
                            unzipFolder.delete();
                            outputFile.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 失敗時は解凍フォルダとZIPを削除して例外を投げる
                            deleteFile(unzipFolder, outputFile);
                            // The rethrow sends the entry to the entry-level catch, skipping the
                            // version update below.
                            throw e;
                        }
                        try {
							// アップデート後langDBのバージョン更新。
							this.listener.beginTransaction();
	                        ContentValues values = new ContentValues();
							// Runs only after the files and SQL of this entry succeeded, so a
							// failed entry keeps its old version in the database.
							values.put("version", Integer.valueOf(diffUrl.getVersion()));
							String whereClause = "lang_id" + " = ?";
							String[] whereArgs = new String[] { diffUrl.getLang_id() };
							this.listener.updateLang(values, whereClause, whereArgs);
							this.listener.setTransactionSuccessful();
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
                        } finally {
							this.listener.endTransaction();
                        }
						outputFile.delete();
						count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                	// The path is rebuilt here because outputFile may not have been assigned for
                	// this entry. It is deleted only when it resolves inside the zip folder.
                	File zipDir = new File(activity.getFilesDir() + "/zip");
                	outputFile = new File(zipDir, diffUrl.getFilename());
                    if (outputFile.exists() && isInsideDirectory(zipDir, outputFile)) {
                        outputFile.delete();
                    }
                    // 例外だが、無視して次のファイルへ。
				} finally {
					this.listener.endTransaction();
				}
            }
            // Called once after all entries have been processed, and only on the connected path.
            this.listener.close();
        }
    }

    /**
     * Canonical paths resolve "..", and the trailing separator stops a sibling such as "zip2" from
     * passing as inside "zip". For example, dir files/zip with name "../a.zip" resolves to
     * files/a.zip, which lacks the prefix "files/zip/" and so returns false. A path that cannot be
     * resolved is rejected.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Used only when copying or running the SQL fails: empties and removes the extraction folder,
     * then removes the ZIP.
     */
    private void deleteFile(File unzipFolder, File zipFile) {
        delete(unzipFolder);
        unzipFolder.delete();
        zipFile.delete();
    }

    /**
     * Deletes the contents depth-first, because File.delete fails on a non-empty directory, and
     * leaves the argument itself for the caller to delete. The argument must be an existing
     * directory, since listFiles returns null otherwise.
     */
    private void delete(File file) {
        for (File f :file.listFiles()) {
            if (f.isDirectory()) {
                delete(f);
                f.delete();
            } else {
                f.delete();
            }
        }
    }

    /**
     * Copies in 4 KB chunks and overwrites dstFile. The destination's parent folder must already
     * exist.
     */
    private void copyFile(File srcFile, File dstFile) throws IOException {
        int n;
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(srcFile));
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dstFile));
        int DEFAULT_BUFFER_SIZE = 1024 * 4;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];

        while (true) {
            n = bis.read(buffer);
            if (-1 == n) {
                break;
            }
            bos.write(buffer, 0, n);
        }

        bos.flush();

        bis.close();
        bos.close();
    }

    private static LangResponse postJsonData(Context context, String sJson) throws IOException {
    	LangResponse result;
        try {
            String resultStr = getConnection(context, sJson);
            // An empty body throws an IOException with no message, which doInBackground turns into
            // a failure result.
            if (resultStr.length() == 0) {
                throw new IOException();
            }
            // Collapses doubled brackets before decoding. For example, {"lang_list":[[{...}]]}
            // becomes {"lang_list":[{...}]}.
            resultStr = resultStr.replace("[[", "[");
            resultStr = resultStr.replace("]]", "]");

            LogUtil.v("test", "response : " + resultStr);
            result = JSON.decode(unescape(resultStr), LangResponse.class);
            return result;
        } catch (JSONException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Posts the JSON to the lang_server_path URL with 5-second connect and read timeouts and
     * returns the response body. Failures are rethrown with the HTTP status as the message, or
     * "101" when no status was obtained.
     */
    private static String getConnection(Context context, String sJson) throws IOException {
        StringBuilder ret = new StringBuilder();

		HttpURLConnection connection = null;
		URL url;
		OutputStream objOutputStream;
		BufferedReader objBuf;
		StringBuilder objJson;
		String sLine;
		// A value of -1 means no status has been received yet; the catch below uses it to choose
		// between the status text and "101".
		int responseCode = -1;
		try {
			LogUtil.v("test", "mServerAddress : " + context.getString(R.string.lang_server_path));
			url = new URL(context.getString(R.string.lang_server_path));

			int timeout = 5000;
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", "VLJWordBook");
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.connect();
			objOutputStream = connection.getOutputStream();
			byte[] buffer = escape(sJson).getBytes("UTF-8");
			objOutputStream.write(buffer);
			objOutputStream.flush();
			objOutputStream.close();
			responseCode = connection.getResponseCode();
			LogUtil.v("vlj", "responseCode : " + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				try {
					objBuf = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					objJson = new StringBuilder();
					// readLine strips line breaks, so the body is joined into one string without
					// them.
					while ((sLine = objBuf.readLine()) != null) {
						objJson.append(sLine);
					}
					ret.append(objJson.toString());
					objBuf.close();

					connection.disconnect();
				} catch(IOException e) {
					// Resetting to -1 makes a read failure after a 200 response report "101" as
					// well.
					responseCode = -1;
					// バッファの読み取りでスローされたIOExceptionは圏外エラーとして扱う
					throw e;
				}
			} else {
				// Thrown inside the try block, caught just below and rethrown with the same code;
				// for example, a 500 response becomes "500".
				throw new IOException(String.valueOf(responseCode));
			}
		} catch (IOException e) {
			if (responseCode == -1) {
				// レスポンスコード未取得の例外は圏外エラーにする
				throw new IOException("101");
			} else {
				throw new IOException(String.valueOf(responseCode));
			}
		}

        return ret.toString();
    }

    private static String escape(final String sJson) {
        return sJson.replaceAll("/", "\\/");
    }

    private static String unescape(final String sJson) {
        return sJson.replaceAll("\\/", "/");
    }
}
