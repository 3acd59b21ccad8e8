/*
 * Runs first-launch setup off the UI thread. onPreExecute may show a spinner. doInBackground
 * creates the storage folders, unpacks the bundled html archive, builds or rebuilds the grammar
 * database, copies memorization data and stores an instance id. onPostExecute removes the spinner,
 * closes the training helper and reports the outcome. Progress is kept in shared-preference flags
 * (html_move, html_version, INIT, DBVersion), so later runs skip steps already done. Each
 * constructor sets exactly one of the two listeners.
 */
package com.garrebex.vlj_g_b1.init;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.garrebex.vlj_common.dialog.ProgressSpinnerDialog;
import com.garrebex.vlj_common.listener.RefreshUserDataListener;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_g_b1.TopActivity;
import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingMemorizationDatabaseHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Boolean result reaches onPostExecute, which turns it into the success or failure callback of
 * whichever listener was given.
 */
public class InitializeDatabaseTask extends AsyncTask<Void, Void, Boolean> {
    private FragmentActivity activity;
    private InitializeListener listener = null;
    private RefreshUserDataListener refreshListener = null;
    private ProgressSpinnerDialog mProgressBarFragment;
    private TrainingMemorizationDatabaseHelper helper;

    private AssetManager assetManager;

    public InitializeDatabaseTask(FragmentActivity activity, RefreshUserDataListener listener) {
        super();
        this.activity = activity;
        this.refreshListener = listener;
    }

    public InitializeDatabaseTask(FragmentActivity activity, InitializeListener listener) {
        super();
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The spinner is shown only for non-promotion builds whose html has not been moved yet;
        // otherwise mProgressBarFragment stays null and onPostExecute skips removing it.
        if (!TopActivity.sIsPromotion && !SPUtils.getBoolean("html_move", false)) {
            try {
                mProgressBarFragment = ProgressSpinnerDialog.newInstance("Initializing...");

                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                // The dialog is added with no tag, so it can only be removed through the
                // mProgressBarFragment reference.
                ft.add(mProgressBarFragment, /*TAG*/null);
                // commitAllowingStateLoss lets the add go through even after the activity state is
                // saved; any exception is swallowed so a dialog problem never stops the setup.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        assetManager = activity.getResources().getAssets();

        // For promotion builds whose stored html_version is below 3 (for example 0 when the key is
        // absent), html_move is cleared so the archive below is extracted again and the version
        // raised to 3.
        if (TopActivity.sIsPromotion && SPUtils.getInt("html_version", 0) < 3) {
            SPUtils.putBoolean("html_move", false);
        }

        // File(parent, child) resolves "/zip" under getFilesDir(), giving filesDir/zip rather than
        // a root path.
        File zipFolder = new File(activity.getFilesDir(), "/zip");
        if (!zipFolder.exists()) {
            zipFolder.mkdirs();
        }

        File baseImageDirectory = new File(activity.getFilesDir(), "/images");
        if (!baseImageDirectory.exists()) {
            baseImageDirectory.mkdirs();
        }

        File baseSoundsDirectory = new File(activity.getFilesDir(), "/sounds");
        if (!baseSoundsDirectory.exists()) {
            baseSoundsDirectory.mkdirs();
        }

        File baseMovieDirectory = new File(activity.getFilesDir(), "/movies");
        if (!baseMovieDirectory.exists()) {
            baseMovieDirectory.mkdirs();
        }

        File baseHtmlDirectory = new File(activity.getFilesDir(), "/html");
        if (!baseHtmlDirectory.exists()) {
            baseHtmlDirectory.mkdirs();
        }

        try {
            if (!SPUtils.getBoolean("html_move", false)) {
                // Each entry is written to filesDir plus its entry name. Parent folders are not
                // created here, so an entry under a missing folder raises IOException and aborts
                // extraction. html_move then stays false and extraction is retried on the next
                // run.
                ZipInputStream in = new ZipInputStream(new BufferedInputStream(assetManager.open("html.zip")));

                ZipEntry zipEntry;
                while ((zipEntry = in.getNextEntry()) != null) {
                    Log.v("file_name", zipEntry.getName());
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(activity.getFilesDir() + "/" + zipEntry.getName()));
                    int data;
                    // Copies one byte per read; the buffered streams keep this from hitting the
                    // disk for every byte.
                    while ((data = in.read()) != -1) {
                        out.write(data);
                    }
                    out.close();
                }

                in.closeEntry();
                in.close();

                // Reached only after every entry is written; any IOException jumps past it.
                SPUtils.putBoolean("html_move", true);

                if (TopActivity.sIsPromotion) {
                    SPUtils.putInt("html_version", 3);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When INIT is false, any existing grammarbiz.sqlite is deleted and recreated. The helper
        // is called with true when started with an InitializeListener and false when started with
        // a RefreshUserDataListener.
        boolean result = SPUtils.getBoolean("INIT", false);
        if (!result) {
            try {
                File dbFile = activity.getDatabasePath("grammarbiz.sqlite");
                dbFile.delete();

                if (refreshListener == null) {
                    GrammarDatabaseHelper.createAndUpdateDatabase(activity, true);
                } else {
                    GrammarDatabaseHelper.createAndUpdateDatabase(activity, false);
                }

                helper = new TrainingMemorizationDatabaseHelper(activity);

                helper.copyMemorization();
                result = true;

            } catch (Exception e) {
            }

            //初期化フラグを設定;
            SPUtils.putBoolean("INIT", result);
        }

        // DBVersion is read here and compared with 30320; a missing key reads as 0 and triggers
        // the rebuild. This block overwrites result, so the value returned comes from this step
        // alone.
        if (30320 > SPUtils.getInt("DBVersion", 0)) {
            result = false;

            try {
                File dbFile = activity.getDatabasePath(GrammarDatabaseHelper.SRC_MASTER_DB_NAME);
                dbFile.delete();

                GrammarDatabaseHelper.createAndUpdateDatabase(activity, true);

                result = true;

            } catch (Exception e) {
            }
        } else {
            result = true;
        }

        // The id is generated only when none is stored, so it stays the same across runs.
        String apInstanceId = SPUtils.getString("AP_INSTANCE_ID", null);
        if (TextUtils.isEmpty(apInstanceId)) {
            java.util.UUID uuid = UUID.randomUUID();
            SPUtils.putString("AP_INSTANCE_ID", uuid.toString());
        }

        return result;
    }

    /**
     * An asset path counts as a directory when list() returns entries. For an empty list it tries
     * to open the path: success means a file (false), and an IOException means, for example, an
     * empty asset folder (true).
     */
    private boolean isDirectory(String path) {
        boolean result = false;
        try {
            String[] files = assetManager.list(path);
            if (files.length > 0) {
                result = true;
            } else {
                assetManager.open(path);
            }
        } catch (IOException e) {
            // A path that cannot be opened as a file is treated as a directory
            result = true;
        }
        return result;
    }

    /**
     * Walks asset folders recursively, starting with root null. Each file lands at toDirectory/its
     * own name, so nested files are flattened. Example: path "images" lists "a.png", filePath
     * becomes "images/a.png" and it is written to toDirectory/a.png.
     */
    private void copyFilesAssetsToLocal(String root, String path, File toDirectory) throws IOException {
        String filePath;
        if (root != null) {
            filePath = root + "/" + path;
        } else {
            filePath = path;
        }

        if (isDirectory(filePath)) {
            String[] list = assetManager.list(filePath);
            for (String item : list) {
                copyFilesAssetsToLocal(filePath, item, toDirectory);
            }
        } else {
            copyFiles(
                    assetManager.open(filePath),
                    new FileOutputStream(new File(toDirectory, path))
            );
        }
    }


    /**
     * Copies in 4096-byte chunks until read returns -1, then closes both streams.
     */
    private void copyFiles(InputStream input, OutputStream output) throws IOException {
        final int DEFAULT_BUFFER_SIZE = 1024 * 4;

        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        input.close();
        output.close();

    }

    @Override
    protected void onPostExecute (Boolean result){
        super.onPostExecute(result);

        try {
            if (mProgressBarFragment != null) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.remove(mProgressBarFragment);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
        }

        // helper is non-null only when the INIT step ran in this task.
        if (helper != null) {
            helper.close();
        }

        // listener is checked first; when it is null, the refresh listener set by the other
        // constructor receives the result.
        if (listener != null) {
            if (result) {
                listener.success();
            } else {
                listener.failure();
            }
        } else {
            if (result) {
                refreshListener.refreshSuccess();
            } else {
                refreshListener.refreshFailure();
            }
        }
    }

    /**
     * Initialize処理の完了コールバック。
     */
    public interface InitializeListener {
        void success();
        void failure();
    }
}
