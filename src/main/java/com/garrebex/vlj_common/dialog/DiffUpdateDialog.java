/*
 * Builds a dialog about a diff file that shows its size and mid, with an OK button, a cancel
 * button and a button that opens Wi-Fi settings. newInstance stores the values in the argument
 * Bundle, and onCreateDialog reads them back. The host activity must implement DiffUpdateListener,
 * cast in onAttach, and must also be a CommonAuthActivity, cast for every localized label. OK and
 * cancel dismiss the dialog before calling the listener, and cancel also passes back the
 * isDiffDownloaded flag.
 */
package com.garrebex.vlj_common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_g_b1.R;

/**
 *
 * 差分アップデートダイアログ
 *
 */
public class DiffUpdateDialog extends DialogFragment {

	private static final String FILE_SIZE = "file_size";
	private static final String MID = "mid";

	/**
	 *
	 * このダイアログを生成します
	 *
	 * @param sumSize
	 *            差分ファイルのサイズ
	 * @param mid
	 *            差分ファイルのmid
	 * @param isDiffDownloaded
	 *            差分ダウンロード済みかどうか
	 *
	 * @return 差分アップデートダイアログ
	 */
	public static DiffUpdateDialog newInstance(String sumSize, String mid, boolean isDiffDownloaded) {
		// The no-argument newInstance has already attached an empty Bundle, so getArguments is
		// non-null here and the values are written into it.
		DiffUpdateDialog instance = DiffUpdateDialog.newInstance();
		Bundle bundle = instance.getArguments();
		bundle.putString(FILE_SIZE, sumSize);
		bundle.putString(MID, mid);
		bundle.putBoolean("isDiffDownloaded", isDiffDownloaded);
		instance.setArguments(bundle);
		return instance;
	}

	/**
	 *
	 * このダイアログを生成します
	 *
	 * @return 差分アップデートダイアログ
	 */
	public static DiffUpdateDialog newInstance() {
		DiffUpdateDialog instance = new DiffUpdateDialog();
		Bundle arg = new Bundle();
		instance.setArguments(arg);
		return instance;
	}

	/**
	 *
	 * ダイアログをタッチまたはボタンを押した時の動作
	 *
	 */
	public interface DiffUpdateListener {

		/**
		 * ＯＫを押した時
		 */
		void onButtonOK();

		/**
		 * キャンセルを押した時
		 */
		void onButtonCancel(boolean isDiffDownloaded);
	}

	/**
	 *
	 * ダイアログをタッチまたはボタンを押した時の動作リスナー
	 *
	 */
	private DiffUpdateListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement DiffUpdateListener, or this cast throws
		// ClassCastException.
		mListener = (DiffUpdateListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());

		Window window = dialog.getWindow();
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setFlags(0x400, 0x100);

		window.setBackgroundDrawable(new ColorDrawable(0x00000000));

		dialog.setContentView(R.layout.dialog_diff_update);
		dialog.setCanceledOnTouchOutside(false);

		// With outside touches also disabled, the dialog closes only through its buttons.
		dialog.setCancelable(false);//バックキーを無効にする。

		// ダイアログのサイズ
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The dialog is 90% of the screen width; a 1080-pixel-wide screen gives (int)(1080 * 0.9)
		// = 972.
		int dialogWidth = (int) (metrics.widthPixels * 0.9);

		// ビューのウィンドウの幅を変更する
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = dialogWidth;
		dialog.getWindow().setAttributes(lp);

		// Bundle.getBoolean returns false if the key is missing, so a dialog made by the
		// no-argument newInstance takes the not-downloaded branch.
		final boolean mIsDiffDownloaded = getArguments().getBoolean("isDiffDownloaded");

		// タイトル
		TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
		titleTextView.setText(((CommonAuthActivity)getActivity()).getLocalizedResourceString("C39"));

		// タイトルラベル
		TextView titleLabel = (TextView) dialog.findViewById(R.id.titleLabel);
		titleLabel.setText(((CommonAuthActivity)getActivity()).getLocalizedResourceString("C20"));

		// ok button
		TextViewPlus button1 = (TextViewPlus) dialog.findViewById(R.id.button1);
		button1.setText(((CommonAuthActivity)getActivity()).getLocalizedResourceString("C18"));
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onButtonOK();
			}
		});

		// バックキーと検索キーを無効にする
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes back and search; any other key returns false and is
				// handled as usual.
				boolean result = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_SEARCH:
					result = true;
					break;
				default:
					result = false;
					break;
				}
				return result;
			}
		});

		// cancel button
		TextViewPlus button2 = (TextViewPlus) dialog.findViewById(R.id.button2);

		// The flag chooses the cancel button's label (C19 or C11) and is also passed to
		// onButtonCancel.
		if(mIsDiffDownloaded) {

			button2.setText(((CommonAuthActivity)getActivity()).getLocalizedResourceString("C19"));

		} else {

			button2.setText(((CommonAuthActivity)getActivity()).getLocalizedResourceString("C11"));
		}

		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onButtonCancel(mIsDiffDownloaded);
			}
		});

		// setting button
		TextViewPlus button3 = (TextViewPlus) dialog.findViewById(R.id.button3);
		button3.setText(((CommonAuthActivity)getActivity()).getLocalizedResourceString("C9"));

		// This button opens Wi-Fi settings without dismissing the dialog, so the dialog is still
		// there when the user returns.
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});

		// 差分ファイルのサイズ
		TextView sizeLabel = (TextView) dialog.findViewById(R.id.sizeLabel);
		String sizeText = ((CommonAuthActivity)getActivity()).getLocalizedResourceString("C21");
		String fileSize = getArguments().getString(FILE_SIZE);
		// Every "XXX" in the localized C21 text is replaced with the size argument; because
		// replaceAll takes a regex and a replacement string, a "$" or "\" in fileSize is treated
		// specially.
		sizeText = sizeText.replaceAll("XXX", fileSize);
		sizeLabel.setText(sizeText);

		// Wi-Fi案内
		TextView wifiLabel = (TextView) dialog.findViewById(R.id.wifiLabel);
		wifiLabel.setText(((CommonAuthActivity)getActivity()).getLocalizedResourceString("C22"));

		// 差分ファイルのmid
		String mid = getArguments().getString(MID);
		TextView midTextView = (TextView) dialog.findViewById(R.id.midTextView);
		midTextView.setText(mid);

		return dialog;
	}

}
