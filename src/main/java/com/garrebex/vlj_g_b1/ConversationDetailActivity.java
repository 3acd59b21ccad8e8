/*
 * Shows the two conversation pages in a ViewPager, one fragment per speaker, starting at the page
 * the previous screen stored in sCurrentPage. State is shared through statics: sCurrentPage tracks
 * the page a swipe settles on, and viewPager and mReplayBtn can be reached without an instance.
 * ConversationDetailFragment.sPageEndFlag is cleared on create and raised on close or back. Both a
 * page change and the replay button disable the button and call notifyDataSetChanged. Because the
 * adapter answers POSITION_NONE, this rebuilds the fragments. changeRePlayViewEnabled lets other
 * code turn the button back on.
 */
package com.garrebex.vlj_g_b1;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.common.BaseActivity;

/**
 * 会話文（STEP2）の画面
 */
public class ConversationDetailActivity extends BaseActivity {

	/**
	 * Written by ConversationActivity before this screen starts, and updated here whenever a swipe
	 * settles.
	 */
	public static int sCurrentPage = 0;
	public static ViewPager viewPager = null;

	/**
	 * Static so the static changeRePlayViewEnabled can reach it; it stays null until onCreate
	 * finds it, which the null check there covers.
	 */
	private static FrameButtonPlus mReplayBtn = null;
	private boolean mStartflg = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation_detail);

		ConversationDetailFragment.sPageEndFlag = false;

		viewPager =(ViewPager) findViewById(R.id.cnDtViewPager);
		viewPager.setAdapter(new ConversationDetailPagerAdapter(this,getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 複数回クリックを防止
				changeRePlayViewEnabled(false);
				// With getItemPosition returning POSITION_NONE, this drops and recreates the page
				// fragments, so the newly shown page starts over.
				viewPager.getAdapter().notifyDataSetChanged();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {
				// During settling the target page is already known, so sCurrentPage gets the page
				// the swipe is heading to.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					sCurrentPage = viewPager.getCurrentItem();
				}
			}
		});

		viewPager.setCurrentItem(sCurrentPage);

		mReplayBtn = (FrameButtonPlus) findViewById(R.id.fconvDetBtnReplay);
		// header
		setHeader(R.string.conversation, false, true, false, 0);

		// 再生ボタンの背景
		mReplayBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_kaiwadetail_replay_normal));
		TextViewAutoResizeFont headerTxtTitle =  (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
		headerTxtTitle.setText(getLocalizedResourceString("59"));

		ImageButtonPlus headerImgBack = (ImageButtonPlus) findViewById(R.id.headerImgBack);
		headerImgBack.setVisibility(View.INVISIBLE);

		// 複数回クリックを防止
		mReplayBtn.setEnabled(false);
		mReplayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeRePlayViewEnabled(false);
				// 再生
				viewPager.getAdapter().notifyDataSetChanged();
			}
		});

		TextView fconvDetBtnReplayText = (TextView)findViewById(R.id.fconvDetBtnReplayText);
		fconvDetBtnReplayText.setText(getLocalizedResourceString("64"));

		ImageButton fconvDetBtnClose = (ImageButton) findViewById(R.id.fconvDetBtnClose);
		fconvDetBtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Raised before finishing; the back-key path sets the same flag.
				ConversationDetailFragment.sPageEndFlag = true;

				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first onResume follows onCreate and leaves the button disabled; only later resumes
		// enable it here.
		if (mStartflg) {
			mReplayBtn.setEnabled(true);
		}
		mStartflg = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConversationDetailFragment.sPageEndFlag = true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 会話文Detail用のFragmentAdapter
	public class ConversationDetailPagerAdapter  extends FragmentStatePagerAdapter {
		private Context mContext;

		public ConversationDetailPagerAdapter(Context context,FragmentManager fm) {
			super(fm);
			mContext = context;
		}

		@Override
		public Fragment getItem(int position) {
			// Creates a new fragment on every request, given the position, 0 or 1, as its speaker
			// page.
			return new ConversationDetailFragment(mContext, position);

		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	public static void changeRePlayViewEnabled(boolean isEnabled) {

		if (mReplayBtn != null) {
			mReplayBtn.setEnabled(isEnabled);
		}
	}
}
