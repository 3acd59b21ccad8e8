/*
 * Full-screen dialog that lists levels from the level database, marks those whose ids appear in
 * the comma-separated CLASS_ID argument, and sorts them by a number parsed from each level name.
 * Tapping a row highlights it, stores that level's chapter ids under SELECT_CHAPTER_ID, and posts
 * a message that about 500 ms later saves the level id and name, fills the chapter ids when the
 * level is flagged and none are stored, dismisses the dialog and notifies the listener.
 * mIsSelection blocks further taps and lets onResume finish a selection whose message arrived
 * while the dialog was paused. The OK button only dismisses, saving nothing.
 */
package com.garrebex.vlj_g_b1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_g_b1.bean.ChapterBean;
import com.garrebex.vlj_g_b1.bean.LevelBean;
import com.garrebex.vlj_g_b1.database.ChapterDatabaseHelper;
import com.garrebex.vlj_g_b1.database.LevelDatabaseHelper;
import com.garrebex.vlj_g_b1.util.LocalizationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LevelSelectionFragment extends DialogFragment {

    private static final String KEY_CLASS_ID = "CLASS_ID";
    private static final String KEY_LANG = "LANG";

    private static final String ID_TITLE_TEXT = "C46";

    static final float DISPLAY_RATIO = 1.0f;

    /*
     * Click用
     */
    private List<String> mSelectClassIds;
    private LevelBean mSelectLevel;
    private LocalizationManager mManager;

    protected boolean mIsSelection;

    /**
     * インスタンスを生成して取得
     *
     * @return LevelSelectionFragment
     */
    public static LevelSelectionFragment newInstance(String classIds, String lang) {
        // Reuses the Bundle the no-argument factory already attached, then adds the class ids and
        // language.
        LevelSelectionFragment instance = LevelSelectionFragment.newInstance();
        Bundle arg = instance.getArguments();
        // Expected as a comma-separated list; onCreateDialog splits it on ",".
        arg.putString(KEY_CLASS_ID, classIds);
        arg.putString(KEY_LANG, lang);
        instance.setArguments(arg);

        return instance;
    }

    /**
     * Always attaches a Bundle, so getArguments never returns null for instances made here.
     */
    public static LevelSelectionFragment newInstance() {
        LevelSelectionFragment instance = new LevelSelectionFragment();

        Bundle arg = new Bundle();
        instance.setArguments(arg);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Init
        mIsSelection = false;

        // Default Dialog
        final Dialog d = new Dialog(getActivity(), R.style.CustomDialog);
        Window window = d.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The flag and mask differ: only FLAG_FULLSCREEN is passed as the value, so the
        // LAYOUT_IN_SCREEN bit in the mask is cleared.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // Method to ensure a transparent background
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        d.setContentView(R.layout.fragment_dialog_select_class);

        // Cannot be canceled by clicking around
        d.setCanceledOnTouchOutside(false);

        // Example: "a,b" becomes [a, b]; contains later matches whole entries only, so "a" does
        // not match "ab".
        mSelectClassIds = Arrays.asList(getArguments().getString(KEY_CLASS_ID).split(","));


        // Create selection list
        ArrayList<SelectLevel> langList = new ArrayList<SelectLevel>();
        for (SelectLevel level : createList()) {
            // level_id here is already the prefix before the first '-', as built in createList.
            level.isSelected = mSelectClassIds.contains(level.level_id);
            langList.add(level);
        }

        // Sort list
        Collections.sort(langList);

        String lang = getArguments().getString(KEY_LANG);
        mManager = LocalizationManager.getInstance(getActivity());

        // Title
        TextView title = (TextView)d.findViewById(R.id.class_selection_title);
        // The title uses the lang argument passed in, not a language read elsewhere.
        title.setText(mManager.getLocalizedMessageResource(ID_TITLE_TEXT, lang));

        // OK Button
        ImageButton ok = (ImageButton)d.findViewById(R.id.class_selection_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close
                dismiss();
            }
        });

        // List
        ListView list = (ListView)d.findViewById(R.id.class_selection);
        final ClassAdapter adapter = new ClassAdapter(getActivity(), langList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adpater, View parent, int position, long id) {
                // Only the first tap counts; mIsSelection stays true, so later taps are ignored.
                if (!mIsSelection) {
                    mIsSelection = true;

                    adapter.changeSelectedRow(position);
                    // langList is the list the adapter shows, so positions match rows.
                    mSelectLevel = langList.get(position);

                    ChapterDatabaseHelper chapterHelper = new ChapterDatabaseHelper(
                            getActivity());
                    ArrayList<ChapterBean> chapterBeanList = chapterHelper
                            .getChapter(mSelectLevel.level_id);

                    // When the lookup returns null, SELECT_CHAPTER_ID keeps whatever value it had
                    // before.
                    if (chapterBeanList != null) {
                        ArrayList<String> strList = new ArrayList<String>();

                        for (ChapterBean bean1 : chapterBeanList) {
                            strList.add(String.valueOf(bean1.id));
                        }

                        chapterHelper.close();
                        final String chapterIds = TextUtils.join(",", strList);
                        SPUtils.putString("SELECT_CHAPTER_ID", chapterIds);
                    }

                    // Finish the selection after a short delay
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // obtainMessage leaves what at 0, which is the code onResume removes
                            // and resends.
                            Message msg = handler.obtainMessage();

                            // The delay is measured on the uptime clock, so handleMessage runs
                            // about 500 ms after the tap, on the handler's own thread.
                            handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 500);
                        }
                    }).start();
                }
            }
        });

        return d;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resize Dialog
        Dialog d = getDialog();

        // Run after the dialog exists, so its window can be stretched to MATCH_PARENT in both
        // directions.
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Apply
        d.getWindow().setAttributes(lp);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A row chosen just before a pause is finished now, since handleMessage skipped it.
        if (mIsSelection) {
            // Dropping any still-pending message first means handleMessage finishes the selection
            // only once.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once paused or closed, the dialog can't be dismissed here; onResume finishes it if
            // the dialog shows again.
            if (!isResumed()) {
                return;
            }
            // Saves the chosen level's id and name, and the same bean is handed to the listener at
            // the end.
            LevelBean bean = saveLanguageToPrefs();

            LevelDatabaseHelper helper= new LevelDatabaseHelper(getActivity());
            helper.getSelectLevel(mSelectLevel.id);
            helper.close();

            ChapterDatabaseHelper chapterHelper = new ChapterDatabaseHelper(getActivity());

            // Fills chapter ids only for levels whose flag is set and only when nothing is stored
            // yet, leaving ids saved at tap time as they are.
            if(mSelectLevel.flag && TextUtils.isEmpty(SPUtils.getString("SELECT_CHAPTER_ID", null)) ){

                ArrayList<ChapterBean> chapterBeanList = chapterHelper.getChapter(mSelectLevel.level_id);

                ArrayList<String> selectClassList = new ArrayList<String>();
                for(ChapterBean b : chapterBeanList){
                    selectClassList.add(String.valueOf(b.id));
                }
                String chapterIds = TextUtils.join(",", selectClassList);
                SPUtils.putString("SELECT_CHAPTER_ID", chapterIds);
            }

            chapterHelper.close();

            // Close
            dismiss();

            if(mListener != null){
                mListener.onLevelSelected(bean);
            }
        }
    };

    /**
     * ListViewの各Row処理用
     */
    private static class ViewHolder {
        LinearLayout     back;
        TextView         language;
        ImageView        checked;
        int              selectedBackColor;

        /**
         * View 初期化
         *
         * @param root
         */
        public ViewHolder(View root) {
            back = (LinearLayout)root.findViewById(R.id.class_select_row_container);
            language = (TextView)root.findViewById(R.id.class_select_row_lang);
            checked  = (ImageView)root.findViewById(R.id.class_select_row_checked);
            // The highlight colour is looked up once per row view and reused on every attach.
            selectedBackColor = back.getResources().getColor(R.color.selected_lang);
        }

        /**
         * Language をViewに設定
         *
         * @param obj
         */
        public void attach(SelectLevel obj) {
            language.setText(obj.level_name);
            // Selected rows get the highlight colour and a visible check; others are white with
            // the check INVISIBLE, which still keeps its space.
            back.setBackgroundColor(obj.isSelected ? selectedBackColor : Color.WHITE);
            checked.setVisibility(obj.isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Orders levels ascending by sort; equal values return 0, and Collections.sort is stable, so
     * ties keep database order.
     */
    class SelectLevel extends LevelBean implements Comparable {
        public boolean isSelected = false;
        public int sort;

        public SelectLevel() {

        }

        @Override
        public int compareTo(Object another) {
            // Casts without checking, so comparing with any other type throws ClassCastException.
            SelectLevel f = (SelectLevel)another;

            if (sort > f.sort) {
                return 1;
            }else if(sort < f.sort) {
                return -1;
            }else {
                return 0;
            }
        }
    }

    /**
     * Returns mSelectLevel after writing its level_id and level_name under SELECT_CLASS_CLASS_ID
     * and SELECT_CLASS_CLASS_NAME.
     */
    private LevelBean saveLanguageToPrefs() {
        LevelBean result = null;
        if (mSelectLevel != null) {
            result = mSelectLevel;
        }
        SPUtils.putString("SELECT_CLASS_CLASS_ID", result.level_id);
        SPUtils.putString("SELECT_CLASS_CLASS_NAME", result.level_name);

        return result;
    }

    private ArrayList<SelectLevel> createList() {
        // The helper is closed straight after the read, before the list is processed.
        LevelDatabaseHelper db = new LevelDatabaseHelper(getActivity());
        ArrayList<LevelBean> result = db.getAllLevelBean();
        db.close();

        ArrayList<SelectLevel> returnValue = new ArrayList<SelectLevel>();


        // find common level_id string
        ArrayList<String> levelIdList = new ArrayList<String>();
        for(LevelBean level: result) {
            // Levels sharing the prefix before the first '-' collapse into one row, and the first
            // one seen wins.
            String levelId = level.level_id.split("-")[0];

            // skip grammar common levels
            if (! levelIdList.contains(levelId)) {
                // A level is skipped only when its id both starts with "gra_" and contains
                // "common"; skipped prefixes aren't recorded, so a later level with the same
                // prefix is still checked.
                if ((!level.level_id.startsWith("gra_") || !level.level_id.contains("common"))) {
                    String levelName = level.level_name.split("-")[0];

                    SelectLevel selectLevel = new SelectLevel();
                    selectLevel.level_id = levelId;
                    selectLevel.level_name = levelName;
                    selectLevel.flag = level.flag;
                    String[] s = level.level_name.split(",");
                    // Example: level name "N4-Part1,2" gives display name "N4" and sort 2; a name
                    // without a comma gets sort 0. The text after the first comma must be an
                    // integer.
                    selectLevel.sort = (s.length == 1) ? 0 : Integer.valueOf(s[1]);

                    returnValue.add(selectLevel);
                    levelIdList.add(levelId);
                }
            }
        }

        return returnValue;
    }

    /**
     * Adapter
     */
    private class ClassAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<SelectLevel> mList;

        public ClassAdapter(Context c, List<SelectLevel> list) {
            mInflater = LayoutInflater.from(c);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SelectLevel getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Single selection: every row except the tapped one is cleared, including rows marked from
         * the CLASS_ID argument.
         */
        public void changeSelectedRow(int position) {
            for (int i = 0; i < getCount(); i++) {
                SelectLevel obj = getItem(i);
                obj.isSelected = (i == position);
            }

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                // Inflated without a parent; the holder is stored as the view's tag so recycled
                // rows skip the findViewById lookups.
                convertView = mInflater.inflate(R.layout.fragment_dialog_select_class_row, null);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.attach(getItem(position));

            return convertView;
        }
    }

    public interface OnLevelSelectionListener{
        public void onLevelSelected(LevelBean bean);
    }

    private OnLevelSelectionListener mListener;
    /**
     * Optional; when none is set, handleMessage skips the callback.
     */
    public void setOnLevelSelectionListener(OnLevelSelectionListener listener){
        mListener = listener;
    }

}
