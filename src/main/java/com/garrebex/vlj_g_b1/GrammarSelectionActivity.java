/*
 * Lists lessons under their lesson groups in an expandable list, marks each lesson's learning
 * state with a star image, and opens the next screen for a tapped lesson. Every onResume sets the
 * header, clears both backing lists and calls getDB. getDB refills the lists through createList
 * from three database helpers, then either creates the adapter and expands all groups or notifies
 * the existing adapter. parentList and allChildList must stay index-aligned: entry i of
 * allChildList holds the children of group i. The back button, the back view and the hardware back
 * key all finish with the same left slide animation.
 */
package com.garrebex.vlj_g_b1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.database.GrammarMemorization;
import com.garrebex.vlj_g_b1.database.Lesson;
import com.garrebex.vlj_g_b1.database.LessonDatabaseHelper;
import com.garrebex.vlj_g_b1.database.LessonGroup;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingMemorizationDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学習する文法を選択する画面のActivity
 * 選択した文法のレッスン用の画面を開く
 * 
 */
public class GrammarSelectionActivity extends BaseActivity {

    // 選択したシーン番号を保持するグローバル変数
	public static int sSceneNo;
    private ExpandableListView listView;
    private GrammerSelectionListAdapter mAdapter;

    /**
     * One map per group, with keys "title" and "learnedGroup". The adapter keeps a reference to
     * this list, so it is cleared and refilled in place rather than replaced.
     */
    private List<Map<String, String>> parentList = new ArrayList<Map<String, String>>();
    /**
     * One list of child maps per group, each map with keys "learned", "lessonNo", "no" and "text".
     * Like parentList, it is refilled in place because the adapter and the click handler read it
     * directly.
     */
    private List<List<Map<String, String>>> allChildList = new ArrayList<List<Map<String, String>>>();
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grammar_selection);

        // 音量ボタンで音楽の再生音量を調整する
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        listView = (ExpandableListView) findViewById(R.id.listView1);
        
        // The expand indicator sits in the rightmost 70 pixels of the display width. For example,
        // a width of 1080 gives bounds 1010 to 1080.
        int innerWidth = getWidth();
        // setIndicatorBoundsRelative exists only from API 18, so earlier versions fall back to
        // absolute bounds.
        if (Build.VERSION.SDK_INT < 18) {
        	listView.setIndicatorBounds(innerWidth-70, innerWidth);
        } else {
        	listView.setIndicatorBoundsRelative(innerWidth-70, innerWidth);
        }
    }

    /**
     * 画面の横幅を取得する
     * @return 画面の横幅
     */
    @SuppressWarnings("deprecation")
	private int getWidth() {
    	// This is the full display width, not the measured width of the list, so the indicator is
    	// placed relative to the screen.
    	Display disp = getWindowManager().getDefaultDisplay();
    	return disp.getWidth();
    }
    
    /**
     * DBにアクセスする
     */
    private void getDB() {
    	// ListViewの内容を作成
    	createList();

    	// The first call creates the adapter and expands the groups. Later resumes reuse it and
    	// only notify it, because its lists were refilled in place.
    	if (mAdapter == null) {
			mAdapter = new GrammerSelectionListAdapter(getApplicationContext(), 
					parentList, 
					R.layout.row_ex_parrent, 
					new String[] { "learnedGroup", "title" },
					new int[] { R.id.rowTxt },
					allChildList, 
					R.layout.row_ex_child, 
					new String[] {"learned", "lessonNo", "text" },
					new int[] { R.id.rowTxtStar, R.id.rowTxtId, R.id.rowTxt });

    		listView.setAdapter(mAdapter);
    		
    		// 親リストを全て展開状態にする
    		listViewExpanded(listView);
    	} else {
    		mAdapter.notifyDataSetChanged();
    	}

    	// The listener is set again on every call and replaces the previous one.
    	listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// "no" holds the lesson's database id, not the display lesson number under
				// "lessonNo".
				strLessonId = allChildList.get(groupPosition).get(childPosition).get("no");
				
				// childPosition counts within its group, so the scene number cycles 0, 1, 2 per
				// group. For example, the fifth child (position 4) gets scene 1.
				sSceneNo = childPosition%3;
				Intent intent;

				if (TopActivity.sIsPromotion) {
					intent = new Intent(GrammarSelectionActivity.this, LessonSelectionActivity.class);
				} else {
					intent = new Intent(GrammarSelectionActivity.this, TrainingList1Activity.class);
				}

				startActivity(intent);

				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
			
		});
    }

    /**
     * ListViewに表示する内容を作成する
     */
    private void createList() {

    	// The helpers start as null so the finally block can check whether each was created.
    	LessonDatabaseHelper dbHelper = null;
    	TrainingMemorizationDatabaseHelper memorizationDatabaseHelper = null;
    	TrainingDatabaseHelper trainingDatabaseHelper = null;

        try {
        	// データベースへの接続を開く
			dbHelper = new LessonDatabaseHelper(getApplicationContext());
			memorizationDatabaseHelper = new TrainingMemorizationDatabaseHelper(getApplicationContext());
			trainingDatabaseHelper = new TrainingDatabaseHelper(getApplicationContext());

			LessonGroup[] groups = null;
			// Promotion mode asks for all lessons with an empty level id. Otherwise the level
			// chosen on the top screen is used, and the screen closes if no level is set.
			if (TopActivity.sIsPromotion) {
				groups = dbHelper.findLessonByAll("");
			} else {
		        if(com.garrebex.vlj_g_b1biz.TopActivity.mSelectLevel==null){
		        	finish();
		        	return;
		        }
				String levelId = com.garrebex.vlj_g_b1biz.TopActivity.mSelectLevel.level_id;
				groups = dbHelper.findLessonByAll(levelId);
			}

			// When no lesson group is found, the screen closes instead of showing an empty list.
			if (groups.length <= 0) {
				LogUtil.w("lessons not found.");
				finish();
				return;
			}

			// レッスンデータを取得
			for (LessonGroup lessonGroup : groups) {
				// 子データのリストを構築
				List<Map<String, String>> childList = new ArrayList<Map<String, String>>();

				for (Lesson lesson : lessonGroup.getLessons()) {
					// 子データを構築
					Map<String, String> childData = new HashMap<String, String>();

					// 文法学習・本番の記憶データから、学習状態を構築
					GrammarMemorization grammarMemorization = memorizationDatabaseHelper.findGrammarMemorizationByLesson(lesson.getId());

					// The star value is 0 when there is no memorization record, otherwise
					// getIsLearned. A value of 1 becomes 2 when the counts below differ; for
					// example, 5 trainings but 3 memorization records give 2.
					int star = 0;
					if (grammarMemorization == null) {
						star = 0;
					} else {
						star = grammarMemorization.getIsLearned();
					}

					// 学習済みの場合、レッスンの本番数と記憶データ数が一致しているか確認する
					if (1 == star) {
						int trainingCount = trainingDatabaseHelper.countTrainingByLesson(lesson.getId());
						int memorizationCount = memorizationDatabaseHelper.countGrammarMemorizationByLesson(lesson.getId());

						// 一致する場合は学習済みのまま
						if (trainingCount == memorizationCount) {
							
						} else {
							// 一致しない場合は学習途中
							star = 2;
						}
					}

					// The value is stored as a string because the adapter maps hold strings.
					// getChildView parses it back into a number.
					childData.put("learned", String.valueOf(star));
					
					childData.put("lessonNo", lesson.getLessonNo());
					// "no" is not in the adapter's child keys, so it is never shown. Only the
					// click handler reads it.
					childData.put("no", String.valueOf(lesson.getId()));

					// A chosen language other than Japanese (select_lang) picks the English names
					// over the Japanese ones for both lessons and groups.
					childData.put("text", (!isSelectedJapanese() ? lesson.getNameE() : lesson.getName()));
					childList.add(childData);
				}

				// 親データを構築
				Map<String, String> parentData = new HashMap<String, String>();
				String lessonGroupDisplayName = (!isSelectedJapanese() ? lessonGroup.getLessonGroupNameE() : lessonGroup.getLessonGroupName());

				parentData.put("title", lessonGroupDisplayName);
				// Both group keys get the same name, so the row shows the group name whichever key
				// the adapter binds to rowTxt.
				parentData.put("learnedGroup", lessonGroupDisplayName);

				parentList.add(parentData);
				allChildList.add(childList);
			}

		} finally {
			// Only dbHelper is closed in finally. The other two helpers are closed after the try
			// block.
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

		trainingDatabaseHelper.close();

		memorizationDatabaseHelper.close();
    }

    /**
     * リストを全て展開する
     * @param listView リスト
     */
    private void listViewExpanded (ExpandableListView listView) {
    	// The adapter must already be set on the list, since the group count is read through it.
    	int cnt = listView.getExpandableListAdapter().getGroupCount();
    	for(int i=0; i<cnt; i++) {
    		listView.expandGroup(i);
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

		// ヘッダーのタイトル
		TextViewAutoResizeFont headerTitle = ((TextViewAutoResizeFont)findViewById(R.id.headerTxtTitle));
		if (TopActivity.sIsPromotion) {
	        // ヘッダーのタイトルの設定
	        setHeader(0, true, true, false, 0);
	        // Both branches use the same header settings and differ only in the localized title.
	        headerTitle.setText(getLocalizedResourceString("41")); // 本番学習
		} else {
			// ヘッダーのタイトルの設定
			setHeader(0, true, true, false, 0);
			headerTitle.setText(getLocalizedResourceString("44"));  // 学習
		}

    	// Clearing the lists before getDB keeps the rows of an earlier resume from appearing
    	// twice.
    	if (parentList != null) {
    		parentList.clear();
    	}
    	if (allChildList != null) {
    		allChildList.clear();
    	}

		// DBアクセス
		getDB();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
	@Override
	public void onClickBackBtn(View view) {
		// 画面を閉じる
		finish();

		// 画面を遷移するメソッド
		// 第1引数は新しく開くクラスのアニメーションの定義、第2引数は現在のクラスのアニメーションの定義
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_left_exit);
	}
	
	@Override
	public void onClickBack(View view) {
		// 画面を閉じる
		finish();

		// 画面を遷移するメソッド
		// 第1引数は新しく開くクラスのアニメーションの定義、第2引数は現在のクラスのアニメーションの定義
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_left_exit);
	}

	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch(event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch(event.getKeyCode()) {
                    // The back key is consumed on key down. Its key up and every other key go to
                    // super.
                    case KeyEvent.KEYCODE_BACK:
                        // 画面を閉じる
                        finish();

                        // 画面を遷移するメソッド
                        // 第1引数は新しく開くクラスのアニメーションの定義、第2引数は現在のクラスのアニメーションの定義
                        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_left_exit);
                        return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }



	/**
	 * リストのアダプタ
	 */
	private class GrammerSelectionListAdapter extends SimpleExpandableListAdapter {

		/**
		 * ViewのInflater
		 */
		protected LayoutInflater inflater;

		/**
		 * コンストラクタ
		 *
		 * @param context
		 * @param groupData
		 * @param groupLayout
		 * @param groupFrom
		 * @param groupTo
		 * @param childData
		 * @param childLayout
		 * @param childFrom
		 * @param childTo
		 */
		public GrammerSelectionListAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);

			// InflaterをContextから取得
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// super binds the map values to the row's text views. The inflate below only runs if
			// super returned no view.
			View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);

			if (view == null) {
				view = inflater.inflate(R.layout.row_ex_parrent, null);
			}

			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

			if (view == null) {
				view = inflater.inflate(R.layout.row_ex_child, null);
			}

			ImageView star = (ImageView) view.findViewById(R.id.rowImgStar);
			
			// The learned state is read again from allChildList at the same positions as the row,
			// not from the bound text.
			String strLearned = allChildList.get(groupPosition).get(childPosition).get("learned");
			int learned = -1;
			
			try {
				// A value that does not parse leaves learned at -1, which falls through to the
				// empty star below.
				learned = Integer.parseInt(strLearned);
			} catch (NumberFormatException e) {
				// 何もしない
			}
			
			
			String lessonNo = allChildList.get(groupPosition).get(childPosition).get("lessonNo");
			TextView rowTxtId = (TextView) view.findViewById(R.id.rowTxtId);
			
			// Lessons with an empty or missing number hide the number view, so the row shows only
			// the name.
			if(TextUtils.isEmpty(lessonNo)){
				rowTxtId.setVisibility(View.GONE);
			}else{
				rowTxtId.setVisibility(View.VISIBLE);
			}
			
			
		    
		    // A value matching LEARNED_ON shows the full star and LEARNED_OFF the half star. Any
		    // other value, including -1 from a failed parse, shows the empty image.
		    if (learned == GrammarMemorization.LEARNED_ON) {
		        // 星
		    	star.setImageResource(R.drawable.img_memolearn_full);
		    } else if (learned == GrammarMemorization.LEARNED_OFF) {
		        // 星 Ex
		    	star.setImageResource(R.drawable.img_memolearn_half);
		    } else {
		        // 空
		    	star.setImageResource(R.drawable.img_memolearn_none);
		    }

			return view;
		}
	}
}
