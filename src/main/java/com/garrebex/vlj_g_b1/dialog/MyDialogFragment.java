/*
 * Builds AlertDialogs from a fluent Builder and routes their clicks and cancellation to a
 * callback. Builder.create packs every option into the fragment's argument Bundle under fixed
 * string keys, and onCreateDialog reads the same keys back to configure an AlertDialog.Builder, so
 * the keys in both places must stay in step. Because the options live in the arguments, the dialog
 * can be rebuilt from them when the fragment is recreated. Each callback receives the fragment tag
 * and the caller's params Bundle, which lets one receiver tell several dialogs apart.
 */
package com.garrebex.vlj_g_b1.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.garrebex.vlj_common.util.LogUtil;

public final class MyDialogFragment extends BaseDialogFragment {

	public static class Builder {

		/**
		 * -1 marks an unset icon or resource id. create() treats any other value, including 0, as
		 * set and stores it.
		 */
		private int					mIcon					= -1;
		private String			mTitle;
		private String			mMessage;
		private String			mPositiveText;
		private String			mNegativeText;
		private String			mNeutralText;
		private String[]		mItems;
		/**
		 * -1 means no single-choice item is preselected; index 0 is a real choice.
		 */
		private int					mCheckedItem	= -1;
		private boolean[]		mCheckedItems;
		private int					mTitleId			= -1;
		private int					mMessageId		= -1;
		private int					mPositiveTextId	= -1;
		private int					mNegativeTextId	= -1;
		private int					mNeutralTextId	= -1;
		private int					mItemsId			= -1;

		private boolean			mCancelable		= true;

		private Bundle			mParams;

		private Fragment		mTargetFragment;
		private int					mRequestCode;

		public Builder() {
		}

		public Builder setIcon(int icon) {
			mIcon = icon;
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		/**
		 * In create(), a resource id set here takes precedence over a string title, whatever order
		 * the two setters are called in.
		 */
		public Builder setTitle(int titleId) {
			mTitleId = titleId;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			mMessageId = messageId;
			return this;
		}

		public Builder setPositiveText(String positiveText) {
			mPositiveText = positiveText;
			return this;
		}

		public Builder setPositiveText(int positiveTextId) {
			mPositiveTextId = positiveTextId;
			return this;
		}

		public Builder setNegativeText(String negativeText) {
			mNegativeText = negativeText;
			return this;
		}

		public Builder setNegativeText(int negativeTextId) {
			mNegativeTextId = negativeTextId;
			return this;
		}

		public Builder setNeutralText(String neutralText) {
			mNeutralText = neutralText;
			return this;
		}

		public Builder setNeutralText(int neutralTextId) {
			mNeutralTextId = neutralTextId;
			return this;
		}

		public Builder setItems(String[] items) {
			mItems = items;
			return this;
		}

		public Builder setItems(int itemsId) {
			mItemsId = itemsId;
			return this;
		}

		public Builder setSingleChoiceItems(String[] items, int checkedItem) {
			mItems = items;
			mCheckedItem = checkedItem;
			return this;
		}

		/**
		 * Shares mItems with setItems and setSingleChoiceItems, so whichever of these is called
		 * last decides the item labels.
		 */
		public Builder setMultiChoiceItems(String[] items, boolean[] checkedItems) {
			mItems = items;
			mCheckedItems = checkedItems;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setParams(Bundle params) {
			// Stores a copy of the mappings, so later puts into the caller's Bundle do not reach
			// the dialog. The copy is handed back in every callback.
			mParams = new Bundle(params);
			return this;
		}

		public Builder setTargetFragment(Fragment targetFragment, int requestCode) {
			mTargetFragment = targetFragment;
			mRequestCode = requestCode;
			return this;
		}

		/**
		 * Each id left at -1 falls back to its string. Button texts are skipped when null or
		 * empty, while title and message are skipped only when null. For example,
		 * setPositiveText("OK") with no id stores positive_text as "OK", while setPositiveText("")
		 * adds no positive button.
		 */
		public MyDialogFragment create() {
			final MyDialogFragment fragment = new MyDialogFragment();
			if (mTargetFragment != null) {
				fragment.setTargetFragment(mTargetFragment, mRequestCode);
			}
			final Bundle args = new Bundle();
			if (mIcon != -1) {
				args.putInt("icon", mIcon);
			}
			if (mTitleId != -1) {
				args.putInt("title_id", mTitleId);
			} else if (mTitle != null) {
				args.putString("title", mTitle);
			}
			if (mMessageId != -1) {
				args.putInt("message_id", mMessageId);
			} else if (mMessage != null) {
				args.putString("message", mMessage);
			}
			if (mPositiveTextId != -1) {
				args.putInt("positive_text_id", mPositiveTextId);
			} else if (!TextUtils.isEmpty(mPositiveText)) {
				args.putString("positive_text", mPositiveText);
			}
			if (mNegativeTextId != -1) {
				args.putInt("negative_text_id", mNegativeTextId);
			} else if (!TextUtils.isEmpty(mNegativeText)) {
				args.putString("negative_text", mNegativeText);
			}
			if (mNeutralTextId != -1) {
				args.putInt("neutral_text_id", mNeutralTextId);
			} else if (!TextUtils.isEmpty(mNeutralText)) {
				args.putString("neutral_text", mNeutralText);
			}
			if (mItemsId != -1) {
				args.putInt("items_id", mItemsId);
			} else if (mItems != null) {
				args.putStringArray("items", mItems);
			}
			if (mCheckedItem != -1) {
				args.putInt("checked_item", mCheckedItem);
			}
			if (mCheckedItems != null) {
				args.putBooleanArray("checked_items", mCheckedItems);
			}
			if (mParams != null) {
				args.putBundle("params", mParams);
			}
			// Cancelable is applied directly on the fragment, not through the arguments.
			fragment.setCancelable(mCancelable);
			fragment.setArguments(args);
			return fragment;
		}

	}

	/**
	 * Set in onCreateDialog and reused by onCancel, so onCancel relies on onCreateDialog having
	 * run first.
	 */
	private DialogCallbacks	mCallbacks;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();

		// Prefers a target fragment that implements DialogCallbacks, then the host activity.
		// Otherwise a no-op receiver is installed, so the listeners below never call through null.
		if (getTargetFragment() != null && getTargetFragment() instanceof DialogCallbacks) {
			LogUtil.d("movieRow", "getTargetFragment");
			mCallbacks = (DialogCallbacks) getTargetFragment();
		} else if (getActivity() instanceof DialogCallbacks) {
			LogUtil.d("movieRow", "getActivity");
			mCallbacks = (DialogCallbacks) getActivity();
		} else {
			LogUtil.d("movieRow", "null");
			mCallbacks = new DialogCallbacks() {
				@Override
				public void onDialogClicked(String tag, Bundle args, int which, boolean isChecked, String resultStr) {
				}

				@Override
				public void onDialogCancelled(String tag, Bundle args) {
				}
			};
		}

		final DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				mCallbacks.onDialogClicked(getTag(), getArguments().getBundle("params"), which, isChecked, null);
			}
		};

		// For buttons, which is one of DialogInterface's BUTTON constants; for plain or
		// single-choice items it is the item index. Here isChecked is always false and resultStr
		// always null.
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mCallbacks.onDialogClicked(getTag(), getArguments().getBundle("params"), which, false, null);
			}
		};
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (args.containsKey("icon")) {
			builder.setIcon(args.getInt("icon"));
		}

		if (args.containsKey("title_id")) {
			builder.setTitle(args.getInt("title_id"));
		} else if (args.containsKey("title")) {
			builder.setTitle(args.getString("title"));
		}
		if (args.containsKey("message_id")) {
			builder.setMessage(args.getInt("message_id"));
		} else if (args.containsKey("message")) {
			builder.setMessage(args.getString("message"));
		}
		if (args.containsKey("positive_text_id")) {
			builder.setPositiveButton(args.getInt("positive_text_id"), listener);
		} else if (args.containsKey("positive_text")) {
			builder.setPositiveButton(args.getString("positive_text"), listener);
		}
		if (args.containsKey("negative_text_id")) {
			builder.setNegativeButton(args.getInt("negative_text_id"), listener);
		} else if (args.containsKey("negative_text")) {
			builder.setNegativeButton(args.getString("negative_text"), listener);
		}
		if (args.containsKey("neutral_text_id")) {
			builder.setNeutralButton(args.getInt("neutral_text_id"), listener);
		} else if (args.containsKey("neutral_text")) {
			builder.setNeutralButton(args.getString("neutral_text"), listener);
		}
		// Only one item style is applied: multi-choice wins over single-choice, then an items
		// resource id, then a plain string array. Both choice modes take their labels from the
		// items key.
		if (args.containsKey("checked_items")) {
			builder.setMultiChoiceItems(args.getStringArray("items"), args.getBooleanArray("checked_items"), multiChoiceListener);
		} else if (args.containsKey("checked_item")) {
			builder.setSingleChoiceItems(args.getStringArray("items"), args.getInt("checked_item"), listener);
		} else if (args.containsKey("items_id")) {
			builder.setItems(args.getInt("items_id"), listener);
		} else if (args.containsKey("items")) {
			builder.setItems(args.getStringArray("items"), listener);
		}
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Reports cancellation, such as a back press, with the same tag and params Bundle that
		// clicks carry.
		mCallbacks.onDialogCancelled(getTag(), getArguments().getBundle("params"));
	}
}
