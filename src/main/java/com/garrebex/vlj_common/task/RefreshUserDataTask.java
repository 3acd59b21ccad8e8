/*
 * Resets local user data off the UI thread behind a six-step progress dialog. onPreExecute shows
 * the dialog. doInBackground empties the zip, images, sounds and movies folders in the app files
 * directory, clears shared preferences except the AP instance ID, has the listener delete
 * memorization data and sets USER_AGREEMENT, advancing the dialog after each step. onPostExecute
 * removes the dialog and reports success.
 */
package com.garrebex.vlj_common.task;

import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;

import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.dialog.ProgressBarAndSpinnerDialog;
import com.garrebex.vlj_common.util.SPUtils;

import java.io.File;

public class RefreshUserDataTask extends AsyncTask<Void, Void, Boolean> {

    private CommonAuthActivity activity;
    private ProgressBarAndSpinnerDialog mProgressBarFragment;
    private DeleteUserDataListener listener;

    public RefreshUserDataTask(CommonAuthActivity activity, DeleteUserDataListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // 進捗状況を表示するダイアログを表示する。
        mProgressBarFragment = ProgressBarAndSpinnerDialog.newInstance(activity.getLocalizedResourceString("C45"), 6);
        // Allowing state loss lets the dialog commit even after the activity has saved its state.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(mProgressBarFragment, null);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any exception skips the remaining steps and returns false; onPostExecute does not read
        // the result and calls deleteSuccess either way.
        try {
            // zipフォルダ
            File f = new File(activity.getFilesDir(), "/zip");
            if (f.exists()) {
                delete(f);
            }
            mProgressBarFragment.setProgress(1, 1);

            // 画像を削除
            File baseImageDirectory = new File(activity.getFilesDir(), "/images");
            if (baseImageDirectory.exists()) {
                delete(baseImageDirectory);
            }
            mProgressBarFragment.setProgress(2, 2);

            // 音声を削除
            File baseSoundsDirectory = new File(activity.getFilesDir(), "/sounds");
            if (baseSoundsDirectory.exists()) {
                delete(baseSoundsDirectory);
            }
            mProgressBarFragment.setProgress(3, 3);

            // 動画を削除
            File baseMovieDirectory = new File(activity.getFilesDir(), "/movies");
            if (baseMovieDirectory.exists()) {
                delete(baseMovieDirectory);
            }
            mProgressBarFragment.setProgress(4, 4);

            // APインスタンスIDは保持したままとする
            String apInstanceId = SPUtils.getString("AP_INSTANCE_ID", "");
            SPUtils.clear();
            SPUtils.putString("AP_INSTANCE_ID", apInstanceId);
            mProgressBarFragment.setProgress(5, 5);

            listener.deleteMemorization();
            mProgressBarFragment.setProgress(6, 6);

            SPUtils.putBoolean("USER_AGREEMENT", true);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // 進捗状況を表示するダイアログを非表示にする。
        if (null != mProgressBarFragment) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(mProgressBarFragment);
            ft.commitAllowingStateLoss();
        }

        listener.deleteSuccess();
    }

    /**
     * ディレクトリ配下のファイルを再帰的に削除する。
     *
     * @param f ディレクトリ
     */
    protected void delete(File f) {
        // Depth-first: each subdirectory is emptied by the recursive call before its own delete,
        // since File.delete fails on a non-empty directory. The folder passed in is emptied, not
        // removed.
        for (File c : f.listFiles()) {
            if (c.isDirectory()) {
                delete(c);
                c.delete();
            } else {
                c.delete();
            }
        }
    }

    /**
     * deleteMemorization runs on the background thread and deleteSuccess on the UI thread; this
     * task never calls deleteFailure.
     */
    public interface DeleteUserDataListener {
        void deleteSuccess();
        void deleteFailure();
        void deleteMemorization();
    }
}
