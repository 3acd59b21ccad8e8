/*
 * Shows an expandable list of question categories for one category id and the currently selected
 * level, with every group expanded. Each child is a question format with a learned mark and a
 * training count. Every onResume clears both backing lists and rebuilds them from the database
 * through getDB and createList, so counts and marks refresh when the user comes back. Tapping a
 * child whose count is not zero opens QuestionSelectionListActivity with the format id, both
 * titles and the category id. The back key and both back buttons finish the screen with a left
 * slide animation.
 */
package com.garrebex.vlj_g_b1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_g_b1.bean.QuestionBean;
import com.garrebex.vlj_g_b1.bean.QuestionFormatBean;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.database.QuestionDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingMemorizationDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectQuestionActivity extends BaseActivity {

    /** シーン番号. */
    public static int sSceneNo;

    /** リストビュー */
    private ExpandableListView listView;

    private GrammerSelectionListAdapter mAdapter;
    /**
     * Parallel lists: entry i of parentList is a group's {"title"}, and entry i of allChildList
     * holds that group's child maps keyed learned, id, title and count. The adapter keeps these
     * same list objects, so they are cleared and refilled in place, never replaced.
     */
    private List<Map<String, String>> parentList = new ArrayList<Map<String, String>>();
    private List<List<Map<String, String>>> allChildList = new ArrayList<List<Map<String, String>>>();

    /**
     * Taken from the intent, 1 when the extra is absent. It selects both the header text and the
     * categories that are queried.
     */
    private long mCategoryId;

    public static final String CATEGORY_ID = "category_id";

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_selection);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mCategoryId = getIntent().getLongExtra(CATEGORY_ID, 1);

        //ヘッダーのタイトルセット
        TextView headerTxtTitle = (TextView)findViewById(R.id.headerTxtTitle);
        // Categories 1 to 4 map to localized header strings. Any other id leaves the header text
        // as the layout defines it.
        switch ((int)mCategoryId) {
        case 1:
            headerTxtTitle.setText(getLocalizedResourceString("201"));
            break;
        case 2:
            headerTxtTitle.setText(getLocalizedResourceString("202"));
            break;
        case 3:
            headerTxtTitle.setText(getLocalizedResourceString("203"));
            break;
        case 4:
            headerTxtTitle.setText(getLocalizedResourceString("204"));
            break;
        }

        listView = (ExpandableListView) findViewById(R.id.listView1);
        // Puts the expand indicator in the rightmost 70 pixels of the screen. For example, a width
        // of 1080 gives bounds 1010 to 1080. API 18 and later use the relative variant, which
        // follows layout direction.
        int width = getWidth();
        if(Build.VERSION.SDK_INT < 18){
            listView.setIndicatorBounds(width - 70, width);
        }else {
            listView.setIndicatorBoundsRelative(width - 70, width);
        }
    }

    /**
     * Full display width in pixels, read through the deprecated Display.getWidth.
     */
    @SuppressWarnings("deprecation")
    private int getWidth(){
        Display display = getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * createList must fill the lists before the adapter is built or notified. The adapter is
     * created only once, and later calls just notify it of the refilled lists.
     */
    private void getDB(){
        createList();
        //アダプター設定
        if (mAdapter == null) {
            mAdapter = new GrammerSelectionListAdapter(
                    getApplicationContext(),
                    parentList,
                    R.layout.row_ex_parrent,
                    new String[] {"title"},
                    new int[] {R.id.rowTxt},
                    allChildList,
                    R.layout.row_ex_child,
                    new String[] {"learned", "id","title", "count"},
                    new int[] {R.id.rowTxtStar, R.id.rowTxtId ,R.id.rowTxt, R.id.rowTxtCount});
            listView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // The count is stored as "(n)". For example, "(12)" has its brackets stripped to
                // "12" and is parsed to 12. A parse failure leaves 0, so the tap opens nothing.
                String countTmp = allChildList.get(groupPosition).get(childPosition).get("count");
                countTmp = countTmp.replace("(", "").replace(")", "");
                int count = 0;
                try {
                    count = Integer.valueOf(countTmp);
                } catch (Exception e) {
                }
                if (count != 0) {
                    String questionFormatId = allChildList.get(groupPosition).get(childPosition).get("id");
                    Intent intent = new Intent(SelectQuestionActivity.this, QuestionSelectionListActivity.class);
                    intent.putExtra(QuestionSelectionListActivity.QUESTION_FORMAT_ID, questionFormatId);
                    TextView pTitle = (TextView) parent.findViewById(R.id.rowTxt);
                    String parentTitle = parentList.get(groupPosition).get("title");
                    String childTitle = allChildList.get(groupPosition).get(childPosition).get("title");
                    intent.putExtra(QuestionSelectionListActivity.QUESTION_FORMAT_ID, questionFormatId);
                    intent.putExtra(QuestionSelectionListActivity.HEADER_PARENT_TITLE, parentTitle);
                    intent.putExtra(QuestionSelectionListActivity.HEADER_CHILD_TITLE, childTitle);
                    intent.putExtra(CATEGORY_ID, mCategoryId);
                    startActivity(intent);
                }
                // Returns false, so the click is reported as not consumed.
                return false;
            }
        });
        // Expands every group again after each rebuild.
        listViewExpanded(listView);
    }

    /**
     * Appends to parentList and allChildList without clearing them, so callers must clear both
     * first, as onResume does. The level comes from the static TopActivity.mSelectLevel.
     */
    private void createList() {
        // 問題カテゴリを取得
        QuestionDatabaseHelper h = new QuestionDatabaseHelper(this);

        ArrayList<QuestionBean> headerList = h.getQuestionHeader(mCategoryId,
                com.garrebex.vlj_g_b1biz.TopActivity.mSelectLevel.level_id);

        TrainingDatabaseHelper databaseHelper = new TrainingDatabaseHelper(getApplicationContext());

        SPUtils.getString("SELECT_CHAPTER_ID", "");

        final TrainingMemorizationDatabaseHelper memoHelper
            = new TrainingMemorizationDatabaseHelper(getApplicationContext());

        // One group is built for each category header, and one child for each question format
        // under it.
        for (QuestionBean header : headerList) {
            // 問題形式を取得
            ArrayList<QuestionFormatBean> formatList = h.getQuestionFormat(header.id);

            List<Map<String, String>> listChild = new ArrayList<Map<String, String>>();

            for (QuestionFormatBean format: formatList) {
                //子リスト設定
                Map<String, String> dataChild = new HashMap<String, String>();

                // Both the training count and the learned value are looked up by the format id as
                // a string.
                int mTrainingListCount = databaseHelper.getTrainingCount(String.valueOf(format.id));
                dataChild.put("learned", String.valueOf(
                        databaseHelper.isLearned(String.valueOf(format.id))));
                dataChild.put("id", String.valueOf(format.id));
                dataChild.put("title", format.name);
                // The parentheses added here are the ones the click handler strips before parsing.
                dataChild.put("count", "(" + mTrainingListCount + ")");

                listChild.add(dataChild); // 子アイテムを追加
            }
            //親リスト設定
            Map<String, String> Parent = new HashMap<String, String>();
            Parent.put("title", header.name);

            parentList.add(Parent); // 親アイテムを追加
            allChildList.add(listChild); // 子アイテムを追加
        }
        databaseHelper.close();
        memoHelper.close();
        h.close();

    }

    /**
     * The base class binds the mapped text fields. These overrides add the learned icon and fix
     * which TextViews are visible.
     */
    private class GrammerSelectionListAdapter extends SimpleExpandableListAdapter {
        protected LayoutInflater inflater;

        public GrammerSelectionListAdapter(Context context,
                List<? extends Map<String, ?>> groupData, int groupLayout,
                String[] groupFrom, int[] groupTo,
                List<? extends List<? extends Map<String, ?>>> childData,
                int childLayout, String[] childFrom, int[] childTo) {

            super(context, groupData, groupLayout, groupFrom, groupTo,
                    childData, childLayout, childFrom, childTo);
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        //グループビュー（親ビューの初期化）
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
            View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);

            if( v == null )
                v = inflater.inflate(R.layout.row_ex_parrent, null);

            return v;
        }

        //チャイルドビュー（子ビューの初期化）
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent ){
            View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

            if( v == null )
                v = inflater.inflate(R.layout.row_ex_child , null);
            ImageView star = (ImageView)v.findViewById(R.id.rowImgStar);
            // The learned string is parsed to a mode. 1 shows full, 2 shows half, and any other
            // number or unparseable text (left at -1) shows none.
            String strLearned = allChildList.get(groupPosition).get(childPosition).get("learned");
            int mode = -1;
            try {
                mode = Integer.parseInt(strLearned);
            } catch (NumberFormatException e) {
                // NOP
            }
            if(mode == 1)          { star.setImageResource(R.drawable.img_memolearn_full); }
            else if(mode == 2)     { star.setImageResource(R.drawable.img_memolearn_half); }
            else                   { star.setImageResource(R.drawable.img_memolearn_none); }
            TextView rowTxtId = (TextView)v.findViewById(R.id.rowTxtId);
            // The id is hidden and the count is shown for every child, whatever the layout
            // defaults are.
            rowTxtId.setVisibility(View.GONE);
            TextView rowTxtCount = (TextView)v.findViewById(R.id.rowTxtCount);
            rowTxtCount.setVisibility(View.VISIBLE);
            return v;
        }

    }

    //リストを展開
    private void listViewExpanded(ExpandableListView listView) {
        // Expands each group index from 0 to getGroupCount() - 1.
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        int length = adapter.getGroupCount();
        for (int i = 0; i < length; i++) {
            listView.expandGroup(i);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are created with the field, so they are never null here. They must be emptied
        // because createList only appends.
        if (parentList != null) {
            parentList.clear();
        }
        if (allChildList != null) {
            allChildList.clear();
        }
        getDB();
    }

    /**
     * {@inheritDoc}
     */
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
        finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_left_exit);
    }

    @Override
    public void onClickBack(View view) {
        finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_left_exit);
    }

    /**
     * Back is handled on ACTION_DOWN: the screen finishes with the slide animation and returns
     * true, so the default back handling does not run. All other keys and actions go to the
     * superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            {
                finish();
                overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_left_exit);
                return true;
            }
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
