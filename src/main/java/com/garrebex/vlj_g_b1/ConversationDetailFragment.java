/*
 * Shows one page of a two-page conversation pager: the page index and a scene number pick one of
 * six Japanese sentences, whose words fill five text views and whose picture tiles are assigned to
 * table image slots. When the page is current and freshly started, a waiting task polls until the
 * tiles have screen positions, then startAnimation launches one background task per word while the
 * recorded voice plays. The word tasks share mAnimationFlag and mAnimationCount, so each word
 * slides onto its tile and shrinks back before the next word is released, and the tile fades in
 * after the slide. The static flags and the static MediaPlayer are shared by every instance, so
 * lifecycle changes on either page reach the waiting word tasks and the voice; after a pause the
 * finished table is shown at once instead of replaying.
 */
package com.garrebex.vlj_g_b1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 会話文の単語をアニメーションで表に移動させるフラグメント
 * @see {@link Fragment}
 */
@SuppressLint("ValidFragment")
public class ConversationDetailFragment extends Fragment{
	
	//メンバ変数
		/**ページ切り替え中フラグ*/
		public static boolean sPageChangeFlag = false;
		/**End画面の退避*/
		public static boolean sPageEndFlag = false;
		/**音声プレイヤー*/
	    private static MediaPlayer mPlayer = null;

		/**
		 * One task per text view, created by startAnimation; entries after the first empty word
		 * stay null, and cancelTask nulls each entry it cancels.
		 */
		private AnimationTask[] mAnimationTask;
		/**
		 * Left and top of each text view as recorded by setPoint; setOriginalPosition and the end
		 * of each slide both lay views out from these.
		 */
		private int[] mDefaultX;
		private int[] mDefaultY;
		/**
		 * Offset from a word's window position to its centred target tile; nine entries are
		 * allocated but setPoint writes only the first five, one per text view.
		 */
		private int[] mMoveX;
		private int[] mMoveY;
		private WaitTask mWaitTask;
		/**アニメーションの時間*/
		private int DURATION = 700;
		/**縮小アニメーションの時間*/
		private int SCALE_DURATION = 100;
		private Context mContext;
		/**ページ番号(0:左, それ以外:右)*/
	    private int mPageCount = 0;
		/**
		 * True when no word is sliding; moveTarget sets it false to claim the turn and the end of
		 * the shrink animation sets it back.
		 */
		private boolean mAnimationFlag = true;
		/**
		 * Number of words that have finished their shrink; AnimationTask i waits for it to reach
		 * i.
		 */
		private int mAnimationCount = 0;
		/**
		 * Set by onPause and cleared at the end of onResume, so onStart in between skips the
		 * automatic animation and onResume shows the finished table instead.
		 */
		private boolean mResumeFlag = false;
		/**
		 * Table tiles; setInformations reorders them so slot j holds the tile for word j.
		 */
		private ImageView[] mImageViews;
		private TextView[] mTextViews;
		private TextView[] mTextCopyViews;
		private ConversationDetailObject[] mObjects;
		private int mNo;
		/**
		 * Raw audio resource chosen by setInformations and played by playVoices.
		 */
		private int mVoiceMike;
		private TextView mFconvDetTxtEnglish;
		private ImageView mFconvDetImgPicture;
		/**
		 * Overlay views for the particles で and と and the background shown after なっとう; their
		 * visibility is handled by clearImage, tableImageVisible and the fade listeners.
		 */
		private ImageView mWordDE1;
		private ImageView mWordDE2;
		private ImageView mWordTO;
		private ImageView mWordTO2;
		private ImageView mWordBackground;

		/**
		 * The FragmentManager re-creates a page through this constructor; the page is then read
		 * back from the arguments, and the context is the activity's.
		 */
		public ConversationDetailFragment(){
			super();
		}

		/**
		 * コンストラクタ
		 * @param pageCount　左か右か判断
		 */
		public ConversationDetailFragment(Context context, int pageCount){
			super();
			mPageCount = pageCount;
			mContext = context;
			Bundle bundle = new Bundle();
			bundle.putInt("PAGE", pageCount);
			setArguments(bundle);
		}
		/* (非 Javadoc)
		 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view;
			// The page comes from the arguments rather than the constructor field, so a page
			// recreated through the empty constructor still gets the right layout and sentence.
			mPageCount = getArguments().getInt("PAGE");
			mContext = getActivity();
			if(mPageCount == 0){
				view = inflater.inflate(R.layout.fragment_conversation_detail_left, null);
			}else{
				view = inflater.inflate(R.layout.fragment_conversation_detail_right, null);				
			}
			initialize(view);
			return view;
		}

		/**
		 * 初期化処理
		 * @summary	・全部の文字の取得
		 * @summary	・全部の文章画像の取得
		 * @summary	・ページ移動ボタンの動作設定
		 * @summary	・文章の初期設定
		 * @param view
		 */
		private void initialize(View view){
			// Exactly five word views and five copies; setPoint, setOriginalPosition and
			// startAnimation all size their loops by mTextViews.
			mTextViews = new TextView[]{(TextView)view.findViewById(R.id.item1), 
										(TextView)view.findViewById(R.id.item2),
										(TextView)view.findViewById(R.id.item3),
										(TextView)view.findViewById(R.id.item4),
										(TextView)view.findViewById(R.id.item5)};
			mTextCopyViews = new TextView[]{(TextView)view.findViewById(R.id.item1_copy), 
											(TextView)view.findViewById(R.id.item2_copy),
											(TextView)view.findViewById(R.id.item3_copy),
											(TextView)view.findViewById(R.id.item4_copy),
											(TextView)view.findViewById(R.id.item5_copy)};
			// Eight tiles in this fixed order; setInformations later swaps entries so the first
			// slots line up with the words.
			mImageViews = new ImageView[]{(ImageView) view.findViewById(R.id.table11),
										(ImageView) view.findViewById(R.id.table21),
										(ImageView) view.findViewById(R.id.table41),
										(ImageView) view.findViewById(R.id.table51),
										(ImageView) view.findViewById(R.id.table12),
										(ImageView) view.findViewById(R.id.table22),
										(ImageView) view.findViewById(R.id.table42),
										(ImageView) view.findViewById(R.id.table52)};
			mWordDE1 = (ImageView) view.findViewById(R.id.tableDE);
			mWordDE2 = ((ImageView) view.findViewById(R.id.tableDE2));
			mWordTO = ((ImageView) view.findViewById(R.id.tableTO));
			mWordTO2 = ((ImageView) view.findViewById(R.id.tableTO2));
			mWordBackground = ((ImageView) view.findViewById(R.id.tableBack));
			mFconvDetImgPicture = ((ImageView) view.findViewById(R.id.fconvDetImgPicture));
			mFconvDetTxtEnglish = ((TextView) view.findViewById(R.id.fconvDetTxtEnglish));
			
			ImageButton imageBtn = null;
			// The left page offers only a forward button and the right page only a back button;
			// either one stops the voice before scrolling the activity's pager.
			if(mPageCount == 0){
				imageBtn = (ImageButton) view.findViewById(R.id.fconvDetImageBtnNext);
			}else{
				imageBtn = (ImageButton) view.findViewById(R.id.fconvDetImageBtnPrev);
			}
			
			imageBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					stopVoice();
					ConversationDetailActivity.viewPager.arrowScroll((mPageCount == 0 ) ? View.FOCUS_RIGHT:View.FOCUS_LEFT);
				}
			});		

			// Two pages per scene, so for example scene 1 on the right page gives 1 * 2 + 1 = 3,
			// the sentence さかな,と,なっとう,を,たべました.
			mNo = GrammarSelectionActivity.sSceneNo * 2 + mPageCount;
			setInformations(mNo);
		}
		
		/* (非 Javadoc)
		 * @see android.support.v4.app.Fragment#onStart()
		 */
		@Override
		public void onStart() {
			super.onStart();
			// Raised around the lifecycle work so that word tasks polling the static flag give up
			// and setPoint recomputes positions; it is lowered again before returning.
			sPageChangeFlag = true;
			cancelTask();
			stopVoice();
			// Only the page the activity currently shows animates, and not when returning from a
			// pause; otherwise the tiles are hidden here.
			if(ConversationDetailActivity.sCurrentPage == mPageCount && mResumeFlag == false){
				mWaitTask = new WaitTask();
				mWaitTask.execute(new Void[0]);
			}else{
				tableImageVisivility(View.INVISIBLE);
			}
			sPageChangeFlag = false;
		}
		
		/**
		 * Applies one visibility to all eight tiles; the overlay views are left as they are.
		 */
		private void tableImageVisivility(int visibility){
			for(int i = 0; i < mImageViews.length; i++){
				mImageViews[i].setVisibility(visibility);
			}
		}

		/* (非 Javadoc)
		 * @see android.support.v4.app.Fragment#onPause()
		 */
		@Override
		public void onPause() {
			super.onPause();
			// Stays raised after the pause so waiting word tasks stop and the next setPoint call
			// recomputes positions; onStart lowers it.
			sPageChangeFlag = true;
			cancelTask();
			//ClearAnimation
			mWordDE1.clearAnimation();
			mWordDE2.clearAnimation();
			mWordTO.clearAnimation();
			mWordTO2.clearAnimation();
			mWordBackground.clearAnimation();
			mWordDE1.setAnimation(null);
			mWordDE2.setAnimation(null);
			mWordTO.setAnimation(null);
			mWordTO2.setAnimation(null);
			mWordBackground.setAnimation(null);
			stopVoice();
			//setVisivility
			setOriginalPosition();
			// Marks the fragment as paused so the next onStart starts no animation and onResume
			// shows the completed table.
			mResumeFlag = true;
		}

		/* (非 Javadoc)
		 * @see android.support.v4.app.Fragment#onResume()
		 */
		@Override
		public void onResume() {
			super.onResume();
			// Restores the words first; after a pause clearImage is skipped inside this call and
			// tableImageVisible then shows the tiles directly.
			setOriginalPosition();
			if(mResumeFlag){
				tableImageVisible();
			}
			mResumeFlag = false;
		}
		/**
		 * Cancels with interruption and drops every reference so a later startAnimation begins
		 * without stale tasks; for a cancelled AsyncTask onPostExecute is not called.
		 */
		private void cancelTask(){
			if(mAnimationTask != null){
				for(int i = 0; i < mAnimationTask.length; i++){
					if(mAnimationTask[i] != null){
						mAnimationTask[i].cancel(true);
						mAnimationTask[i] = null;
					}
				}
			}
			if(mWaitTask != null){
				mWaitTask.cancel(true);
				mWaitTask = null;
			}

		}

		/**
		 * Restarts from the first word: hides the tiles, records positions, reopens the gate and
		 * starts one task per word up to the first empty text; the tasks then run one after
		 * another through mAnimationCount.
		 */
		public void startAnimation(){
			cancelTask();
			stopVoice();
			//initTable
			clearImage();
			//initPoint
			setPoint(mTextViews.length);
			//replay,最初から
			mAnimationFlag = true;
			mAnimationCount = 0;
			mAnimationTask = new AnimationTask[mTextViews.length];
			for(int i = 0; i < mTextViews.length; i++){
				// Words are filled from index 0 without gaps, so the first empty text ends the
				// sentence; a three-word sentence starts three tasks.
				if(mTextViews[i].getText().equals("")){
					break;
				}
				mAnimationTask[i] = new AnimationTask(i);
				mAnimationTask[i].execute(new Void[0]);
			}
		}
		
		/**
		 * Returns the page to its empty table; on sentence 3, which contains と, the と overlays
		 * stay INVISIBLE and keep their space, on every other sentence they are GONE.
		 */
		private void clearImage(){
			for(int i = 0; i < mImageViews.length; i++){
				mImageViews[i].setVisibility(View.INVISIBLE);
			}
			mWordBackground.setVisibility(View.INVISIBLE);
			mWordDE1.setVisibility(View.INVISIBLE);
			mWordDE2.setVisibility(View.INVISIBLE);
			if(3 == mNo){
				mWordTO.setVisibility(View.INVISIBLE);
				mWordTO2.setVisibility(View.INVISIBLE);
			}else{
				mWordTO.setVisibility(View.GONE);
				mWordTO2.setVisibility(View.GONE);				
			}
		}
		
		/**
		 * Shows the finished table without sliding, used after a pause. Sentences 0 to 2 have no
		 * overlays and show the first five, three or five slots; sentences 3 to 5 show chosen
		 * slots and reveal an overlay instead of the particle's slot, e.g. sentence 4 shows slots
		 * 0, 1, 3 and 4 plus the second で overlay.
		 */
		private void tableImageVisible(){
			if(2 >= mNo){
				int length = 0;
				switch(mNo){
					case 0:
						length = 5;
						break;
					case 1:
						length = 3;
						break;
					case 2:
						length = 5;
						break;
					default:
						break;
				}
				for(int i = 0; i < length; i++){
					mImageViews[i].setVisibility(View.VISIBLE);
				}
			}else{
				// A zero-duration fade replaces any fill-after fade left on an overlay, so it
				// appears fully opaque at once.
				AlphaAnimation alpha = new AlphaAnimation(0,1);
				alpha.setDuration(0);
				switch(mNo){
					case 3:
						mImageViews[0].setVisibility(View.VISIBLE);
						mImageViews[2].setVisibility(View.VISIBLE);
						mImageViews[3].setVisibility(View.VISIBLE);
						mImageViews[4].setVisibility(View.VISIBLE);
						mWordBackground.clearAnimation();
						mWordTO2.clearAnimation();
						mWordBackground.setAnimation(null);
						mWordTO2.setAnimation(null);
						mWordBackground.startAnimation(alpha);
						mWordTO2.startAnimation(alpha);
						mWordBackground.setVisibility(View.VISIBLE);
						mWordTO2.setVisibility(View.VISIBLE);
						break;
					case 4:
						mImageViews[0].setVisibility(View.VISIBLE);
						mImageViews[1].setVisibility(View.VISIBLE);
						mImageViews[3].setVisibility(View.VISIBLE);
						mImageViews[4].setVisibility(View.VISIBLE);
						mWordDE2.clearAnimation();
						mWordDE2.setAnimation(null);
						mWordDE2.startAnimation(alpha);
						mWordDE2.setVisibility(View.VISIBLE);
						break;
					case 5:
						mImageViews[0].setVisibility(View.VISIBLE);
						mImageViews[2].setVisibility(View.VISIBLE);
						mWordDE1.clearAnimation();
						mWordDE1.setAnimation(null);
						mWordDE1.startAnimation(alpha);
						mWordDE1.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		}
		
		/**
		 * Records positions only when none exist yet or during a page change, because getLeft and
		 * window locations need finished layout. Example: a tile at window x 400 that is 200 wide
		 * and a word at x 100 that is 80 wide give centerX = (200 - 80) / 2 = 60 and moveX = (400
		 * - 100) + 60 = 360.
		 */
		private void setPoint(int wordsCount){
			if(mDefaultX == null || mDefaultY == null || mMoveX == null || mMoveY == null || true == sPageChangeFlag){
				mDefaultX = new int[wordsCount];
				mDefaultY = new int[wordsCount];
				mMoveX = new int[9];
				mMoveY = new int[9];
				//位置情報を記録しておく
				for (int i = 0; i < mTextViews.length; i++) {
					mDefaultX[i] = mTextViews[i].getLeft();
					mDefaultY[i] = mTextViews[i].getTop();
					if(i < mImageViews.length && mImageViews != null){
						int[] from = new int[2];
						int[] to = new int[2];
						mTextViews[i].getLocationInWindow(from);
						// The word と targets the と overlay instead of its own tile.
						if(mTextViews[i].getText().equals("と")){
							mWordTO.getLocationInWindow(to);
						}else{
							mImageViews[i].getLocationInWindow(to);
						}
						int centerX = (mImageViews[i].getWidth() - mTextViews[i].getWidth()) / 2;
						int centerY = (mImageViews[i].getHeight() - mTextViews[i].getHeight()) / 2;
						mMoveX[i] = (to[0] - from[0]) + centerX;
						mMoveY[i] = (to[1] - from[1]) + centerY;
					}else{
						mMoveX[i] = 0;
						mMoveY[i] = 0;
					}
				}
			}
		}

		/**
		 * Public entry for replaying: stops everything, puts the words back, then restarts the
		 * word tasks together with the voice.
		 */
		public void replayAnimation(){
			cancelTask();
			stopVoice();
			setOriginalPosition();
			startAnimation();
			playVoices();
		}

		/**
		 * Puts every word back at its recorded position, visible and in the starting blue. Before
		 * setPoint has run the position arrays are null, and the NullPointerException is caught,
		 * so only the clearImage step takes effect.
		 */
		public void setOriginalPosition(){
			if(mResumeFlag == false){
				clearImage();
			}
			try{
				for(int i = 0; i < mTextViews.length; i++){
					mTextViews[i].layout(mDefaultX[i], mDefaultY[i], mDefaultX[i] + mTextViews[i].getWidth(),
							mDefaultY[i] + mTextViews[i].getHeight());
					mTextViews[i].setVisibility(View.VISIBLE);
					mTextViews[i].setTextColor(Color.rgb(71,179,215));
				}
			}catch(NullPointerException e){}
		}
		/**
		 * Empties all word views, then picks one sentence by groupID: its words, target tile
		 * slots, tile images, speaker picture, English line and voice resource.
		 */
		private void setInformations(int groupID){
			for(int i = 0; i < mTextViews.length; i++){
				mTextViews[i].setText("");
				mTextCopyViews[i].setText("");
			}
			switch(groupID){
				case 0:
					// A limit of -1 keeps trailing empty fields in the split.
					String[] splitter  = "けさ,どこ,へ,いきました,か".split(",",-1);
					mObjects = new ConversationDetailObject[5];
					mObjects[0] = new ConversationDetailObject(groupID, 0,splitter[0],0,R.drawable.img_conversation_detail_kesa);
					mObjects[1] = new ConversationDetailObject(groupID, 1, splitter[1], 4,R.drawable.img_conversation_detail_doko);
					mObjects[2] = new ConversationDetailObject(groupID, 2, splitter[2], 5,R.drawable.img_conversation_detail_he);
					mObjects[3] = new ConversationDetailObject(groupID, 3, splitter[3], 6,R.drawable.img_conversation_detail_ikimashita);
					mObjects[4] = new ConversationDetailObject(groupID, 4, splitter[4], 7,R.drawable.img_conversation_detail_ka);
					mFconvDetImgPicture.setImageResource(R.drawable.img_kaiwabun_rinsan);
					mFconvDetTxtEnglish.setText("Where did you go this morning?");
					mVoiceMike = R.raw.talk_01_01;
					break;
				case 1:
					splitter  = "コンビニ,へ,いきました".split(",",-1);
					mObjects = new ConversationDetailObject[3];
					mObjects[0] = new ConversationDetailObject(groupID, 0, splitter[0],0,R.drawable.img_conversation_detail_konbini);
					mObjects[1] = new ConversationDetailObject(groupID, 1, splitter[1], 1, R.drawable.img_conversation_detail_he);
					mObjects[2] = new ConversationDetailObject(groupID, 2, splitter[2], 2, R.drawable.img_conversation_detail_ikimashita);
					mFconvDetImgPicture.setImageResource(R.drawable.img_kaiwabun_marisan);
					mFconvDetTxtEnglish.setText("I went to the convenience store.");
					mVoiceMike = R.raw.talk_01_02;
					break;
				case 2:
					splitter  = "きのう,なに,を,たべました,か".split(",",-1);
					mObjects = new ConversationDetailObject[5];
					mObjects[0] = new ConversationDetailObject(groupID, 0, splitter[0],0, R.drawable.img_conversation_detail_kinou);
					mObjects[1] = new ConversationDetailObject(groupID, 1, splitter[1], 4, R.drawable.img_conversation_detail_nani);
					mObjects[2] = new ConversationDetailObject(groupID, 2, splitter[2], 5, R.drawable.img_conversation_detail_wo);
					mObjects[3] = new ConversationDetailObject(groupID, 3, splitter[3], 6,R.drawable.img_conversation_detail_tabemashita);
					mObjects[4] = new ConversationDetailObject(groupID, 4, splitter[4], 7, R.drawable.img_conversation_detail_ka);
					mFconvDetImgPicture.setImageResource(R.drawable.img_kaiwabun_yamadasan);
					mFconvDetTxtEnglish.setText("What did you eat yesterday?");
					mVoiceMike = R.raw.talk_02_01;
					break;
				case 3:
					splitter  = "さかな,と,なっとう,を,たべました".split(",",-1);
					mObjects = new ConversationDetailObject[5];
					mObjects[0] = new ConversationDetailObject(0, 0, splitter[0],0, R.drawable.jyubako_detail_2a_2);
					mObjects[1] = new ConversationDetailObject(0, 1, splitter[1], 1, R.drawable.jyubako_detail_2a_3);
					mObjects[2] = new ConversationDetailObject(0, 2, splitter[2], 4, R.drawable.jyubako_detail_2a_4);
					mObjects[3] = new ConversationDetailObject(0, 3, splitter[3], 5, R.drawable.img_conversation_detail_wo);
					mObjects[4] = new ConversationDetailObject(0, 4, splitter[4], 6, R.drawable.img_conversation_detail_tabemashita);
					mWordTO.setVisibility(View.INVISIBLE);
					mWordTO2.setVisibility(View.INVISIBLE);
					mFconvDetImgPicture.setImageResource(R.drawable.img_kaiwabun_nakamurasan);
					mFconvDetTxtEnglish.setText("I ate fish and natto.");
					mVoiceMike = R.raw.talk_02_02;
					break;
				case 4:
					splitter  = "まいにち,どこ,で,べんきょうします,か".split(",",-1);
					mObjects = new ConversationDetailObject[5];
					mObjects[0] = new ConversationDetailObject(0, 0, splitter[0],0, R.drawable.img_conversation_detail_mainichi);
					mObjects[1] = new ConversationDetailObject(0, 1, splitter[1], 4, R.drawable.img_conversation_detail_doko);
					mObjects[2] = new ConversationDetailObject(0, 2, splitter[2], 5, R.drawable.img_conversation_detail_de);
					mObjects[3] = new ConversationDetailObject(0, 3, splitter[3], 6, R.drawable.img_conversation_detail_benkyoushimasu);
					mObjects[4] = new ConversationDetailObject(0, 4, splitter[4], 7, R.drawable.img_conversation_detail_ka);
					mFconvDetImgPicture.setImageResource(R.drawable.img_kaiwabun_annasan);
					mFconvDetTxtEnglish.setText("Where do you study everyday?");
					mVoiceMike = R.raw.talk_03_01;
					break;
				case 5:
					splitter  = "としょかん,で,べんきょうします".split(",",-1);
					mObjects = new ConversationDetailObject[3];
					mObjects[0] = new ConversationDetailObject(0, 0, splitter[0],0, R.drawable.img_conversation_detail_toshokan);
					mObjects[1] = new ConversationDetailObject(0, 1, splitter[1], 1, R.drawable.img_conversation_detail_de);
					mObjects[2] = new ConversationDetailObject(0, 2, splitter[2], 2, R.drawable.img_conversation_detail_benkyoushimasu);
					mFconvDetImgPicture.setImageResource(R.drawable.img_kaiwabun_marisan);
					mFconvDetTxtEnglish.setText("I study in the library.");
					mVoiceMike = R.raw.talk_03_02;
					break;
				default:
					break;
			}
			// Places each word and swaps the tile array so slot j gets the view at the word's
			// position. In sentence 0, positions 0, 4, 5, 6, 7 turn slots 0 to 4 into table11,
			// table12, table22, table42 and table52.
			for(int j = 0; j < mObjects.length; j++){
				// An empty word ends the sentence, leaving the later text views blank.
				if(mObjects[j].getWord() == null || mObjects[j].getWord().equals("")){break;}
				mTextViews[j].setText(mObjects[j].getWord());
				mTextCopyViews[j].setText(mObjects[j].getWord());
				ImageView tmpImg = mImageViews[j];
				mImageViews[j] = mImageViews[mObjects[j].getPosition()];
				mImageViews[mObjects[j].getPosition()] = tmpImg;
				mImageViews[j].setImageResource(mObjects[j].getResource());
			}
		}
		/**
		 * アニメーション用の処理、どのテキストを動かすなんかする。
		 * @see {@link AsyncTask<Void, Void, AnimationSet>}
		 */
		private class AnimationTask extends AsyncTask<Void, Void, AnimationSet> {
			/**
			 * Index of the word this task moves, which is also its place in the sequence.
			 */
			private int count = 0;

			private AnimationTask(int count){
				this.count = count;
			}

			@Override
			protected AnimationSet doInBackground(Void... params) {
				// Tasks run one at a time: task i waits until i words have finished their end
				// scale. mAnimationCount is raised only by the endScale listener. Polling every 10
				// ms gives up on a page end, a page change or a cancel.
				while(mAnimationCount < count){
					if(sPageEndFlag || sPageChangeFlag || isCancelled()){
						return null;
					}
					SystemClock.sleep(10); //スレッドをwait
				}
				// Once its turn comes the task still waits for the gate, which the finished word
				// reopens in the same listener that raises the count.
				while(mAnimationFlag != true){
					if(sPageEndFlag || sPageChangeFlag || isCancelled()){
						return null;
					}
					SystemClock.sleep(10); //スレッドをwait
				}
				return moveTarget(mTextViews[count], count, mTextViews[count].getText().length()); 
			}

			/**
			 * @param v 動きたいテキストオブジェクト
			 * @param count 何番目の文字か
			 * @param length 文字列の長さ
			 */
			synchronized private AnimationSet moveTarget(TextView v, int count, int length){
				// Claims the single turn: if the gate is already closed another word is moving and
				// this task returns null, which onPostExecute treats as giving up.
				if(mAnimationFlag){
					mAnimationFlag = false;
				}else{
					return null;
				}
				final TextView target = v;
				// A view that is still animating is not restarted.
				if(target.getAnimation() != null){
					return null;
				}
				//アニメーション
				final int fromX = mDefaultX[count];
				final int fromY = mDefaultY[count];
				final int moveX = mMoveX[count];
				final int moveY = mMoveY[count];
				//文字のスライドアニメーション
				TranslateAnimation moveAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, moveX, 
							Animation.ABSOLUTE, 0, Animation.ABSOLUTE, moveY);
				//アニメーションの時間
				moveAnim.setDuration(DURATION - SCALE_DURATION);
				
				//文字のスケールアニメーション(拡大)
				ScaleAnimation startScale = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				// The enlargement has zero duration; the slide lasts DURATION - SCALE_DURATION =
				// 600 ms, so slide plus the 100 ms shrink fill the 700 ms before the tile fades
				// in.
				startScale.setDuration(0);
				//他のアニメーションを組み合わせる
				AnimationSet animationSet = new AnimationSet(false);
				animationSet.addAnimation(startScale);
				animationSet.addAnimation(moveAnim);
				
				//イベントハンドラ
				animationSet.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						//アニメーションしているTextViewの位置を変更
						int toX = fromX + moveX;
						int toY = fromY + moveY;
						target.layout(toX, toY, toX + target.getWidth(), toY + target.getHeight());
						
						//移動後の文字を黒色に変え、文字を透明化
						target.setTextColor(Color.BLACK);
						// The moved word is hidden and turned black; the tile image fading in at
						// the destination takes its place.
						target.setVisibility(View.INVISIBLE);
						target.setAnimation(null);

						//縮小アニメーションの設定
						ScaleAnimation endScale = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						endScale.setDuration(SCALE_DURATION);
						endScale.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								target.setAnimation(null);
								// Reopening the gate and raising the count here is what lets the
								// task for the next word proceed.
								mAnimationFlag = true;
								mAnimationCount++;
							}
						});
						target.startAnimation(endScale);
					}
				});
				return animationSet;
			}

			@Override
			protected void onPostExecute(AnimationSet anim) {
				// Null means the task gave up or found the turn taken, so nothing is started.
				if(anim == null){
					return;
				}
				//アニメーションしているTextViewの位置を変更
				mTextViews[count].layout(mDefaultX[count], mDefaultY[count] + 1, mDefaultX[count] + mTextViews[count].getWidth(),
						mDefaultY[count] + 1 + mTextViews[count].getHeight());
				mTextViews[count].startAnimation(anim);

				// Three words get special targets: で fades in a で overlay, と the second と overlay,
				// and なっとう its tile followed by the background.
				final boolean isWordNATTO = mTextViews[count].getText().equals("なっとう");
				final boolean isWordDE = mTextViews[count].getText().equals("で");
				final boolean isWordTO = mTextViews[count].getText().equals("と");
				final ImageView targetBackground = mImageViews[count];
				AlphaAnimation alpha2 = new AlphaAnimation(0, 1);
				// Starts 700 ms after the slide begins, once slide and shrink are done, fades over
				// 200 ms and keeps the final state.
				alpha2.setStartOffset((long) DURATION);
				alpha2.setDuration(200);
				alpha2.setFillEnabled(true);
				alpha2.setFillAfter(true);
				alpha2.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						if(isWordTO){
							mWordTO.setVisibility(View.INVISIBLE);
							mWordTO2.setVisibility(View.VISIBLE);
						}else if(isWordDE == true){
							// The で overlay depends on the word index: index 1 uses the first, any
							// other index the second.
							if(1 == count){
								mWordDE1.setVisibility(View.VISIBLE);
							}else{
								mWordDE2.setVisibility(View.VISIBLE);
							}
						}else if(isWordNATTO){
							targetBackground.setVisibility(View.VISIBLE);
							AlphaAnimation alpha = new AlphaAnimation(0, 1);
							alpha.setDuration(200);
							alpha.setFillEnabled(true);
							alpha.setFillAfter(true);
							alpha.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									mWordBackground.setVisibility(View.VISIBLE);
									}
								});
								mWordBackground.startAnimation(alpha);
						}else{
							targetBackground.setVisibility(View.VISIBLE);
						}
						targetBackground.setAnimation(null);
					}
				});
				if(isWordDE){
					if(1 == count){
						mWordDE1.startAnimation(alpha2);
					}else{
						mWordDE2.startAnimation(alpha2);
					}
				}else if(isWordTO){
					mWordTO2.startAnimation(alpha2);
				}else if(isWordNATTO){
					targetBackground.startAnimation(alpha2);
				}else{
					targetBackground.startAnimation(alpha2);
				}
			}
		}
		
		/** 
		 * アニメーションする前に画像が画面上に配置されるまで待つ
		 */
		private class WaitTask extends AsyncTask<Void, Void, Void>{

			@Override
			protected Void doInBackground(Void... params) {
				// Busy-waits without sleeping until each tile reports a non-zero screen x, taken
				// as the sign that layout has placed it; setPoint needs those positions.
				for(int i = 0; i < mImageViews.length; i++){
					while(true){
						int[] location = new int[2];
						mImageViews[i].getLocationOnScreen(location);
						if(location[0] != 0){
							break;
						}
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void param){
				// Back on the UI thread, the sentence animation and the voice start together.
				startAnimation();
				playVoices();
			}
			
		}

		/** 
		 * 会話の音声を再生する
		 */
		private void playVoices(){
			// The player is static and shared by every page, so the previous one is released
			// before a new one replaces it.
			if (mPlayer != null) {
				mPlayer.release();
			}
			// 音声ファイル読み込み
			mPlayer = MediaPlayer.create(mContext.getApplicationContext(), mVoiceMike);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Reset on completion, then the activity's replay control is enabled again; it
					// stays disabled while a voice plays.
					mPlayer.reset();
					ConversationDetailActivity.changeRePlayViewEnabled(true);
				}
			});
			// 再生
			mPlayer.start();
			ConversationDetailActivity.changeRePlayViewEnabled(false);
		}
		/**
		 * Static so button handlers and either page can stop the shared voice; reset keeps the
		 * player object, which playVoices releases on its next call.
		 */
		public static void stopVoice(){
			if(mPlayer != null){
				mPlayer.reset();
			}
		}
}
