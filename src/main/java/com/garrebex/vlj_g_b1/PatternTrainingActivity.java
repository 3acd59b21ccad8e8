/*
 * Pages through a list of training questions of one type, with one fragment per question ID.
 * Swiping is turned off, so the footer prev and next buttons are the only way to move. Intent
 * extras supply the IDs, the start position, the type (1 to 4) and the lesson ID. The adapter and
 * the judge and undo handlers all switch on the same type. Judge and undo taps go to the current
 * page's fragment, which is fetched with instantiateItem. Fragments drive the footer through three
 * local broadcasts, registered in onCreate and removed in onDestroy. control_pager toggles
 * clickability. play_sound locks the buttons during playback and restores prev and next
 * afterwards. move_control sets the judge button and records its state per page in mJudgeArray,
 * which onPageSelected reads back.
 */
package com.garrebex.vlj_g_b1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.customview.OnOffViewPager;
import com.garrebex.vlj_g_b1.training.BasePatternTrainingFragment;
import com.garrebex.vlj_g_b1.training.PatternJubakoFragment;
import com.garrebex.vlj_g_b1.training.PatternNormalFragment;
import com.garrebex.vlj_g_b1.training.PatternTenseFragment;
import com.garrebex.vlj_g_b1.training.PatternUtiYosoFragment;

import java.util.ArrayList;

public class PatternTrainingActivity extends BaseActivity {

    /**
     * Used both by the pager and by onClickJudge and onClickUndo to reach the fragment on the
     * current page.
     */
    private TrainingFragmentStatePagerAdapter mAdapter;

    private OnOffViewPager mViewPager = null;
    /**
     * Question IDs as strings. Their count sets the page count, and each one is parsed to an int
     * when its page is built.
     */
    private ArrayList<String> mIds;
    private int mType;
    private int mLessonId;

    private SparseBooleanArray mJudgeArray;

    // 移動できるかのブロードキャストレシーバー
    private BroadcastReceiver mMoveControlReceiver = new BroadcastReceiver() {
        // Missing extras mean "may move" and page 0. The state is saved per page so it comes back
        // when the user returns to that page.
        @Override
        public void onReceive(Context context, Intent intent) {
            ImageButtonPlus judgeImage = (ImageButtonPlus) findViewById(R.id.button_footer_judge);
            boolean isMove = intent.getBooleanExtra("isMove", true);
            int page = intent.getIntExtra("page", 0);
            LogUtil.v("isMove : " + isMove);
            judgeImage.setEnabled(isMove);
            mJudgeArray.put(page, isMove);
        }
    };

    // 本文再生中ブロードキャストレシーバー
    private BroadcastReceiver mPlaySoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isPlaySound = intent.getBooleanExtra("isPlaySound", false);
            ImageView nextImage = (ImageView) findViewById(R.id.button_footer_next);
            ImageView undoImage = (ImageView) findViewById(R.id.button_footer_undo);
            ImageView judgeImage = (ImageView) findViewById(R.id.button_footer_judge);
            ImageView prevImage = (ImageView) findViewById(R.id.button_footer_prev);
            // The current prev and next states are saved before disabling them. When playback ends
            // they return to what the position allows. For example, on the first page prev stays
            // disabled instead of being switched on.
            if(isPlaySound) {
                saveNextImageStatus = nextImage.isEnabled();
                savePrevImageStatus = prevImage.isEnabled();
                nextImage.setEnabled(false);
                prevImage.setEnabled(false);
            } else {
                nextImage.setEnabled(saveNextImageStatus);
                prevImage.setEnabled(savePrevImageStatus);
            }
            // Undo and judge are enabled exactly when no sound is playing.
            undoImage.setEnabled(isPlaySound ? false:true);
            judgeImage.setEnabled(isPlaySound ? false:true);
        }
    };

    // ボタンの活性非活性制御のブロードキャストレシーバー
    private BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clickability is changed rather than the enabled state, so the buttons ignore taps
            // without changing look. A missing extra counts as stopped, which makes them
            // unclickable.
            boolean isStop = intent.getBooleanExtra("isStop", true);
            ImageView nextImage = (ImageView) findViewById(R.id.button_footer_next);
            ImageView undoImage = (ImageView) findViewById(R.id.button_footer_undo);
            ImageView judgeImage = (ImageView) findViewById(R.id.button_footer_judge);
            ImageView prevImage = (ImageView) findViewById(R.id.button_footer_prev);
            prevImage.setClickable(!isStop);
            nextImage.setClickable(!isStop);
            undoImage.setClickable(!isStop);
            judgeImage.setClickable(!isStop);
        }
    };

    protected boolean savePrevImageStatus;
    protected boolean saveNextImageStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android rejects it once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pattern_training);
        // Hardware volume keys on this screen change the media stream, which is the one question
        // audio plays on.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC); // 音量の初期値を設定

        setHeader(TrainingList1Activity.lessonNo, true, true, false, 0);

        mJudgeArray = new SparseBooleanArray();

        // ヘッダーの保存ボタンを設定ボタンに切り替え
        ImageButtonPlus nextImage = (ImageButtonPlus) findViewById(R.id.headerImgNext);
        // The header's right-hand button gets the settings icon in place of its usual one.
        nextImage.setImageResource(R.drawable.btn_setting);
        Intent intent = getIntent();
        // The list must be present, because mIds.size() is used below without a null check.
        mIds = (ArrayList<String>) intent.getSerializableExtra("ids");
        int firstPosition = intent.getIntExtra("position", 0);
        mType = intent.getIntExtra("type", 1);
        mLessonId = intent.getIntExtra("lessonId", -1);

        // The adapter gets the same lesson ID, list and type as the activity, so the fragment
        // classes it builds match the casts in the click handlers.
        mAdapter = new TrainingFragmentStatePagerAdapter(getSupportFragmentManager(), mLessonId, mIds, mType);

        mViewPager = (OnOffViewPager) findViewById(R.id.trainingViewPager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setEnableSwipe(false);
        mViewPager.setCurrentItem(firstPosition);

        final ImageView nextImage2 = (ImageView) findViewById(R.id.button_footer_next);
        nextImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager keeps the requested position within 0 to count-1. At the last page the
                // next button is also disabled.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            }
        });

        final ImageView prevImage2 = (ImageView) findViewById(R.id.button_footer_prev);
        prevImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
        });

        // Example: with 5 IDs and position 4, prev is enabled and next is disabled. With a single
        // ID, both are disabled.
        if(mIds.size() != 1) {
            if(firstPosition == 0) {
                prevImage2.setEnabled(false);
                nextImage2.setEnabled(true);
            } else if(mIds.size()-1 == firstPosition) {
                prevImage2.setEnabled(true);
                nextImage2.setEnabled(false);

            } else {
                prevImage2.setEnabled(true);
                nextImage2.setEnabled(true);
            }
        } else {
            prevImage2.setEnabled(false);
            nextImage2.setEnabled(false);
        }

        saveNextImageStatus = nextImage2.isEnabled();
        savePrevImageStatus = prevImage2.isEnabled();

        final ImageButtonPlus judgeImage = (ImageButtonPlus) findViewById(R.id.button_footer_judge);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                if(mIds.size() != 1) {
                    if(position == 0) {
                        prevImage2.setEnabled(false);
                        nextImage2.setEnabled(true);
                    } else if(mIds.size()-1 == position) {
                        prevImage2.setEnabled(true);
                        nextImage2.setEnabled(false);
                    } else {
                        prevImage2.setEnabled(true);
                        nextImage2.setEnabled(true);
                    }
                } else {
                    prevImage2.setEnabled(false);
                    nextImage2.setEnabled(false);
                }
                // Pages that never sent a move_control broadcast get an enabled judge button.
                boolean judge = mJudgeArray.get(position, true);
                judgeImage.setEnabled(judge);
            }
        });

        // ブロードキャスト登録
        LocalBroadcastManager.getInstance(this).registerReceiver(mStopReceiver, new IntentFilter("control_pager"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mPlaySoundReceiver, new IntentFilter("play_sound"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMoveControlReceiver, new IntentFilter("move_control"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ブロードキャストの解除
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlaySoundReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMoveControlReceiver);

    }

    /**
     * For the current position, instantiateItem returns the fragment the adapter already holds
     * instead of making a new one. The cast matches because the adapter built that page from the
     * same mType.
     */
    public void onClickJudge(View v) {

        switch (mType) {
            case 1:
                PatternNormalFragment normalFragment = (PatternNormalFragment) mAdapter.instantiateItem(mViewPager,
                        mViewPager.getCurrentItem());
                normalFragment.judgeAnswer();
                break;
            case 2:
                PatternTenseFragment tenseFragment = (PatternTenseFragment) mAdapter.instantiateItem(mViewPager,
                        mViewPager.getCurrentItem());
                tenseFragment.judgeAnswer();
                break;
            case 3:
                PatternJubakoFragment jubakoFragment = (PatternJubakoFragment) mAdapter.instantiateItem(mViewPager,
                        mViewPager.getCurrentItem());
                jubakoFragment.judgeAnswer();
                break;
            case 4:
                PatternUtiYosoFragment utiYosoFragment = (PatternUtiYosoFragment) mAdapter.instantiateItem(
                        mViewPager, mViewPager.getCurrentItem());
                utiYosoFragment.judgeAnswer();
                break;
            default:
                break;
        }
    }

    /**
     * The same lookup as onClickJudge, but it resets the current page's choices and answer state.
     */
    public void onClickUndo(View v) {
        // 選択肢とその状態をリセット
        switch (mType) {
            case 1:
                PatternNormalFragment normalFragment = (PatternNormalFragment) mAdapter.instantiateItem(mViewPager,
                        mViewPager.getCurrentItem());
                normalFragment.resetChoiceAndAnswerState();
                break;
            case 2:
                PatternTenseFragment tenseFragment = (PatternTenseFragment) mAdapter.instantiateItem(mViewPager,
                        mViewPager.getCurrentItem());
                tenseFragment.resetChoiceAndAnswerState();
                break;
            case 3:
                PatternJubakoFragment jubakoFragment = (PatternJubakoFragment) mAdapter.instantiateItem(mViewPager,
                        mViewPager.getCurrentItem());
                jubakoFragment.resetChoiceAndAnswerState();
                break;
            case 4:
                PatternUtiYosoFragment utiYosoFragment = (PatternUtiYosoFragment) mAdapter.instantiateItem(mViewPager,
                        mViewPager.getCurrentItem());
                utiYosoFragment.resetChoiceAndAnswerState();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickBack(View v) {
        // CLEAR_TOP brings back the existing list screen and removes the activities above it.
        // finish() makes sure this screen closes too.
        Intent intent = new Intent(this, TrainingList1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClickMenu(View v) {
        // If the selection screen is already in the task, CLEAR_TOP removes the activities above
        // it, this one included.
        Intent intent = new Intent(getApplicationContext(), GrammarSelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }



    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps only their saved state.
     * getItem may therefore be called again for the same position, so the arguments must fully
     * describe the page.
     */
    private class TrainingFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> mIds = null;
        private int mType = 1; // 練習問題の種別ID（普通の問題の場合は１）
        private int mLessonId;

        public TrainingFragmentStatePagerAdapter(FragmentManager fm, int lessonId, ArrayList<String> ids, int type) {
            super(fm);
            this.mIds = ids;
            this.mLessonId = lessonId;
            this.mType = type;
        }

        @Override
        public Fragment getItem(int position) {

            // Each type gets the same three arguments: lesson ID, the parsed question ID and the
            // page index. Only the fragment class differs.
            BasePatternTrainingFragment fragment = null;
            switch (mType) {
                case 1:
                    fragment = new PatternNormalFragment();
                    Bundle args = new Bundle();
                    args.putInt("lessonId", mLessonId);
                    // Integer.valueOf parses the string ID and throws NumberFormatException if it
                    // is not numeric.
                    args.putInt("trainingId", Integer.valueOf(mIds.get(position)));
                    args.putInt("page", position);
                    fragment.setArguments(args);
                    break;
                case 2:
                    fragment = new PatternTenseFragment();
                    Bundle args2 = new Bundle();
                    args2.putInt("lessonId", mLessonId);
                    args2.putInt("trainingId", Integer.valueOf(mIds.get(position)));
                    args2.putInt("page", position);
                    fragment.setArguments(args2);
                    break;
                case 3:
                    fragment = new PatternJubakoFragment();
                    Bundle args3 = new Bundle();
                    args3.putInt("lessonId", mLessonId);
                    args3.putInt("trainingId", Integer.valueOf(mIds.get(position)));
                    args3.putInt("page", position);
                    fragment.setArguments(args3);
                    break;
                case 4:
                    fragment = new PatternUtiYosoFragment();
                    Bundle args4 = new Bundle();
                    args4.putInt("lessonId", mLessonId);
                    args4.putInt("trainingId", Integer.valueOf(mIds.get(position)));
                    args4.putInt("page", position);
                    fragment.setArguments(args4);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // One page per question ID, so an empty list gives no pages.
            return mIds.size();
        }
    }

}
