/*
 * Builds a settings screen with a display-language picker, a control that cycles the
 * answer-history mode, a button that clears stored training history, and entries for the user
 * agreement and privacy policy. onCreate sets the layout and header, then initialize wires each
 * control. changeLanguage re-fetches every localized label; it runs once at start and again
 * whenever a language is picked, and it ends with setAnswerHistry so the mode label follows the
 * new language. The answer-history mode is kept in shared storage under "answer_histry" and read
 * and written through the base class helpers.
 */
package com.garrebex.vlj_g_b1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.bean.LanguageBean;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.training.database.TrainingMemorizationDatabaseHelper;

public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
        setHeader(R.string.titleSetting, false, false, false, 0);
		
		// Must follow setContentView, because initialize looks up every view in the inflated
		// layout.
		initialize();

	}
	
	private void initialize(){
		// Close
		ImageView closeButtons = (ImageView) findViewById(R.id.settingImgClose);
		closeButtons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.activity_down_enter, R.anim.activity_down_exit);
			}
		});

		// Language
		final TextView jpnBtn = (TextView)findViewById(R.id.jpnBtn);
		// When nothing has been saved under "select_lang_disp", the button label falls back to the
		// default language's display name.
		SharedPreferences preference = getSharedPreferences("grammer",MODE_PRIVATE);
		String displayName = preference.getString("select_lang_disp", LangConf.getDefalutLang().getDisplayName());
		jpnBtn.setText(displayName);
		
		jpnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LanguageSelectionFragment fragment = LanguageSelectionFragment.newInstance();
				fragment.setOnLanguageSelectionListener(new LanguageSelectionFragment.OnLanguageSelectionListener(){
					@Override
					public void onLanguageSelected(LanguageBean obj) {
						LogUtil.i("Selected language = " + obj.displayName);
						// Only this button label is taken from the chosen bean; every other label
						// is refreshed by changeLanguage through getLocalizedResourceString.
						jpnBtn.setText(obj.displayName);
						changeLanguage();
					}
				});
				fragment.show(getSupportFragmentManager(), "LanguageSelection");
			}
		});
		
		changeLanguage();

		// Answer Histry
		final FrameButtonPlus answerHistryBtn = (FrameButtonPlus)findViewById(R.id.frameLayout2);
		answerHistryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SettingActivity.this);
				// Not cancelable, so the dialog closes only through one of its buttons; the
				// negative button has no listener and simply dismisses it.
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getLocalizedResourceString("108"));
				alertDialog.setPositiveButton(getLocalizedResourceString("183"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TrainingMemorizationDatabaseHelper trainingMemorizationDBHelper = null;
						try {
							// A fresh helper is opened for each confirmation, and the finally
							// block closes it even if either update throws.
							trainingMemorizationDBHelper = new TrainingMemorizationDatabaseHelper(getApplicationContext());
							// The delete flag is switched on first, then all learned state is
							// cleared, both on the same helper.
							trainingMemorizationDBHelper.switchDeleteFlagOn();
							trainingMemorizationDBHelper.updateLearnedAllClear();
						} finally {
							if(trainingMemorizationDBHelper != null){
								trainingMemorizationDBHelper.close();
							}
						}
						dialog.dismiss();
					}
				});
				alertDialog.setNegativeButton(getLocalizedResourceString("98"), null);
				alertDialog.show();
			}
		});
		
		ImageButtonPlus answerHistryControlBtn = (ImageButtonPlus)findViewById(R.id.answerHistryControlBtn);
		answerHistryControlBtn.setOnClickListener(new View.OnClickListener() {
			// Read once when the listener is built and then kept in the listener, so each click
			// advances from the previous click's value instead of rereading storage.
			String mode = getSPKeyValueString("answer_histry");
			final TextView answerHistryText = (TextView)findViewById(R.id.answerHistryText);

			@Override
			public void onClick(View arg0) {
				// Cycles "1" to "2" to "0" to "1"; any other stored value, null included, goes to
				// "1". For example, a saved "2" becomes "0" and shows the text for key "110".
				if ("1".equals(mode)) {
					mode = "2";
					answerHistryText.setText(getLocalizedResourceString("112"));
				} else if ("2".equals(mode)) {
					mode = "0";
					answerHistryText.setText(getLocalizedResourceString("110"));
				} else {
					mode = "1";
					answerHistryText.setText(getLocalizedResourceString("111"));
				}
				// setAnswerHistry rewrites the label just set, adding the marker prefix for
				// Japanese, and swaps the button image. The new mode is then saved so the next
				// visit starts from it.
				setAnswerHistry(mode);
				setSPKeyValue("answer_histry", mode);
			}
		});
		
		// Set Button Size
		jpnBtn.setWidth(answerHistryBtn.getWidth());

		// Applies the saved mode at startup. changeLanguage has already done the same, so the
		// label and icon do not change here.
		String mode = getSPKeyValueString("answer_histry");
		setAnswerHistry(mode);
		
		// User Agreement
		TextView userAgreementTxt = (TextView)this.findViewById(R.id.userAgreementTxt);
		userAgreementTxt.setText(getLocalizedResourceString("C47"));
		
		// Privacy Policy
		TextView privacyPolicyTxt = (TextView)this.findViewById(R.id.privacyPolicyTxt);
		privacyPolicyTxt.setText(getLocalizedResourceString("C48"));
		
		// Hide these sections in promotion mode
		if (TopActivity.sIsPromotion) {
		    LinearLayout elmLayoutInit2 = (LinearLayout) this.findViewById(R.id.elmLayoutInit2);
		    elmLayoutInit2.setVisibility(View.GONE);
			
		    LinearLayout elmLayoutInit3 = (LinearLayout) this.findViewById(R.id.elmLayoutInit3);
		    elmLayoutInit3.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps the mode to a button image and a localized label. "1" and "2" each have their own pair,
	 * and every other value, null included, gets the auto image with the key "110" text. When
	 * Japanese is selected, each label gets a one-character marker prefix.
	 */
	public void setAnswerHistry(String mode) {
	    final ImageView view = (ImageView)findViewById(R.id.answerHistryControlBtn);
	    final TextView answerHistryText = (TextView)findViewById(R.id.answerHistryText);
	    
		if ("1".equals(mode)) {
		    view.setBackgroundResource(R.drawable.btn_config_semi);

		    String str = getLocalizedResourceString("111");
		    if (this.isSelectedJapanese()) {
		    	str = "\u203B" + str;
		    }
		    answerHistryText.setText(str);
	    } else if ("2".equals(mode)) {
		    view.setBackgroundResource(R.drawable.btn_config_manual);
		    String str = getLocalizedResourceString("112");
		    if (this.isSelectedJapanese()) {
		    	str = "\u203B" + str;
		    }
		    answerHistryText.setText(str);
	    } else {
		    view.setBackgroundResource(R.drawable.btn_config_auto);
		    String str = getLocalizedResourceString("110");
		    if (this.isSelectedJapanese()) {
		    	str = "\u203B" + str;
		    }
		    answerHistryText.setText(str);
	    }
	}
	
	public String getSuffix(){
		boolean lang = getSPKeyValueBoolean("language");
		String str = new String();
		// Returns "_en" when the boolean stored under "language" is true, and "_ja" otherwise.
		if(lang){
			str = "_en";
		}else{
			str = "_ja";
		}
		return str;
	}
	
	@Override
	public void onClickBack(View view) {
		finish();
		overridePendingTransition(R.anim.activity_down_enter, R.anim.activity_down_exit);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed: it sets RESULT_CANCELED, then closes with the downward
		// animation. Every other key returns false, so it is reported as not handled.
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED, null);
			finish();
			
			overridePendingTransition(R.anim.activity_down_enter, R.anim.activity_down_exit);
			ret = true;
			break;
		}
		
		return ret;
	}
	
	/**
	 * Called from initialize and after each language selection. It looks up all its views again,
	 * so the layout must already be set. The final setAnswerHistry call redraws the mode label in
	 * the current language.
	 */
	private void changeLanguage() {
		TextViewAutoResizeFont title = (TextViewAutoResizeFont)this.findViewById(R.id.headerTxtTitle);
		TextView settingLanguage = (TextView)this.findViewById(R.id.settingLanguage);
		TextView answerHistry = (TextView)this.findViewById(R.id.answerHistry);
		TextView answerHistryControl = (TextView)this.findViewById(R.id.answerHistryControl);
		TextView answerHistryBtnText = (TextView)this.findViewById(R.id.answerHistryBtnText);
		TextView userAgreementTxt = (TextView)this.findViewById(R.id.userAgreementTxt);
		TextView privacyPolicyTxt = (TextView)this.findViewById(R.id.privacyPolicyTxt);
				
		
		title.setText(getLocalizedResourceString("104"));
		settingLanguage.setText(getLocalizedResourceString("105"));
		answerHistry.setText(getLocalizedResourceString("106"));
		answerHistryControl.setText(getLocalizedResourceString("109"));
		answerHistryBtnText.setText(getLocalizedResourceString("107"));
		userAgreementTxt.setText(getLocalizedResourceString("C47"));
		privacyPolicyTxt.setText(getLocalizedResourceString("C48"));
		
		setAnswerHistry(getSPKeyValueString("answer_histry"));
	}
	
	public void onUserAgreement(View view) {
	    // Opens a fixed terms-of-use address with an ACTION_VIEW intent and lets the system choose
	    // the app that handles it. onPrivacyPolicy does the same for the privacy address.
	    Uri uri = Uri.parse("http://www.app-site.example/termsofuse");
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    startActivity(intent);
	}
	
	public void onPrivacyPolicy(View view) {
	    Uri uri = Uri.parse("http://www.app-site.example/privacy");
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    startActivity(intent);	    
	}
}
