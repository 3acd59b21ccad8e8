/*
 * Shows a full-screen dialog listing the chapters of the level in TopActivity.mSelectLevel as one
 * expandable group whose rows toggle on tap, and saves the chosen chapter ids as a comma-joined
 * string through SPUtils when OK is pressed. The starting selection comes from the comma-separated
 * CHAPTER argument; when that is empty, every chapter starts checked and that full list is saved
 * at once. onCreateDialog parses the arguments and wires OK, onActivityCreated sizes the window,
 * and each onResume rebuilds the list from the database. The click handler keeps mSelectChapters
 * and the "checked" values in allChildList in step, and the adapter draws rows from those values.
 */
package com.garrebex.vlj_g_b1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_g_b1.bean.ChapterBean;
import com.garrebex.vlj_g_b1.bean.LevelBean;
import com.garrebex.vlj_g_b1.database.ChapterDatabaseHelper;
import com.garrebex.vlj_g_b1.util.LocalizationManager;
import com.garrebex.vlj_g_b1biz.TopActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterSelectionFragment extends DialogFragment {

    static final float DISPLAY_RATIO = 1.0f;

    /**
     * Argument key for the language used for the localized title and alert messages.
     */
    private static final String KEY_LANG = "SELECTION";
    /**
     * Argument key for the comma-separated chapter id string, e.g. "3,5".
     */
    private static final String CHAPTER = "CHAPTER";

    private OnChapterSelectionListener mListener;
    private ExpandableListView mListView;

    private SharedPreferences mPrefs;
    private String mLang;

    private GrammerSelectionListAdapter mAdapter;
    private LocalizationManager mManager;

    // 表示行のタイトル
    private List<Map<String, String>> parentList = new ArrayList<>();
    // 大分類選択時に小分類表示
    private List<List<Map<String, String>>> allChildList = new ArrayList<>();

    /**
     * Checked chapter ids as strings: parsed from the argument, filled with every id on first load
     * when empty, and toggled by row taps. onResume does not reset it, so the selection survives a
     * rebuild.
     */
    private List<String> mSelectChapters;

    /**
     * Builds on the no-argument factory so the Bundle already exists, then adds the language and
     * chapter ids; onCreateDialog treats a null or empty value as unset.
     */
    public static ChapterSelectionFragment newInstance(String chapterIds, String lang) {
        ChapterSelectionFragment instance = newInstance();

        Bundle arg = instance.getArguments();
        arg.putString(KEY_LANG, lang);
        arg.putString(CHAPTER, chapterIds);
        instance.setArguments(arg);

        return instance;
    }
    public static ChapterSelectionFragment newInstance() {
        ChapterSelectionFragment instance = new ChapterSelectionFragment();

        // Attaching an empty Bundle here lets onCreateDialog call getArguments without a null
        // check.
        Bundle arg = new Bundle();
        instance.setArguments(arg);

        return instance;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = new Dialog(getActivity(), R.style.CustomDialog);
        Window window = d.getWindow();
        // The no-title feature has to be requested before setContentView is called below.
        window.requestFeature(android.view.Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        d.setContentView(R.layout.fragment_dialog_select_chapter);
        d.setCanceledOnTouchOutside(false);

        // Splitting turns "3,5" into ["3","5"]; a null or empty argument leaves the list empty,
        // meaning there is no prior selection.
        Bundle arg = getArguments();
        String chapters = arg.getString(CHAPTER);
        mSelectChapters = new ArrayList<>();
        if(!TextUtils.isEmpty(chapters)){
            mSelectChapters.addAll(Arrays.asList(chapters.split(",")));
        }

        mListView = (ExpandableListView) d.findViewById(R.id.listView1);

        mPrefs = getActivity().getSharedPreferences("grammer", 0);
        mLang = arg.getString(KEY_LANG);
        // The language falls back to "select_lang" in the "grammer" preferences, then to
        // LangConf's default language.
        if (TextUtils.isEmpty(mLang)) {
            mLang = mPrefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());
        }

        mManager = LocalizationManager
                .getInstance(getActivity());

        TextView title = (TextView) d.findViewById(R.id.class_selection_title);
        title.setText(mManager.getLocalizedMessageResource("206", mLang));

        ImageButton ok = (ImageButton) d.findViewById(R.id.class_selection_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the dialog closes silently only when no chapters were
                // loaded (the level's flag was false); otherwise an alert is shown and the dialog
                // stays open.
                if(mSelectChapters == null || mSelectChapters.size() == 0) {

                    if (allChildList.size() == 0) {
                        dismiss();

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());

                        builder.setMessage(mManager
                                .getLocalizedMessageResource("207", mLang));

                        builder.setPositiveButton("OK", null);
                        builder.show();
                    }

                } else {
                    // Joining with no separator gives empty text only when every entry is an empty
                    // string.
                    String checkStr = TextUtils.join("", mSelectChapters);
                    if (TextUtils.isEmpty(checkStr)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());

                        builder.setMessage(mManager
                                .getLocalizedMessageResource("207", mLang));

                        builder.setPositiveButton("OK", null);
                        builder.show();

                    } else {
                        // Saves e.g. ["3","5"] as "3,5" under SP_KEY_SELECT_CHAPTER_ID before
                        // closing.
                        String chapterIds = TextUtils.join(",", mSelectChapters);
                        SPUtils.putString(Const.SP_KEY_SELECT_CHAPTER_ID, chapterIds);
                        dismiss();
                    }
                }
            }
        });

        return d;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog d = getDialog();
        // The window is resized here, after the dialog exists; MATCH_PARENT in both directions,
        // together with the fullscreen flag, makes it fill the screen.
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        d.getWindow().setAttributes(lp);

        // Puts the group indicator in the rightmost 70 pixels of the display: on a 1080-pixel-wide
        // screen it spans 1010 to 1080. The relative setter exists only from JELLY_BEAN_MR2 on, so
        // older releases use the absolute one.
        int width = getWidth();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mListView.setIndicatorBounds(width - 70, width); // x,y座標のスタイルのみの設定
        } else {
            mListView.setIndicatorBoundsRelative(width - 70, width); // 下位互換性がないのでバージョンにより処理を分ける
        }
    }

    /**
     * Returns the default display's full width in pixels, not the width of the dialog or the list.
     */
    private int getWidth() {
        Display disp = getActivity().getWindowManager().getDefaultDisplay();
        int width = disp.getWidth();
        return width;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void getDB() {

        // 表示行のタイトル
        createList();

        mAdapter = new GrammerSelectionListAdapter(
                getActivity(),
                parentList, R.layout.row_ex_parrent, new String[] { "title" }, new int[] { R.id.rowTxt },
                allChildList, R.layout.fragment_dialog_select_chapter_row, new String[] { "id", "title" }, new int[] { R.id.idData, R.id.language_select_row_lang });

        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // 子リストの値渡し
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @SuppressWarnings("unchecked")
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Toggles the tapped id: with selection ["3","5"], tapping chapter 5 leaves ["3"]
                // and sets checked to "0".
                Map<String, String> map = allChildList.get(groupPosition).get(childPosition);
                String idStr = map.get("id");
                map.remove("checked");
                if(mSelectChapters.contains(idStr)){
                    mSelectChapters.remove(idStr);
                    map.put("checked", "0");
                } else {
                    mSelectChapters.add(idStr);
                    map.put("checked", "1");
                }

                // Removing and reinserting the same map keeps its position; notifyDataSetChanged
                // then redraws the row from the new checked value.
                allChildList.get(groupPosition).remove(childPosition);
                allChildList.get(groupPosition).add(childPosition, map);
                mAdapter.notifyDataSetChanged();

                // Returning false reports the click as not consumed by this handler.
                return false;
            }
        });

        // リストすべてを展開
        listViewExpanded(mListView);
    }

    // 表示行のタイトル
    @SuppressWarnings("unchecked")

    private void createList() {
        // Builds at most one group, for the current level, and nothing when its flag is false,
        // which leaves both lists empty.
        ChapterDatabaseHelper chapterHelper = new ChapterDatabaseHelper(getActivity());
        // Keeps only the text before the first "-" in the shared static level id and name, so
        // "2-1" becomes "2"; later calls leave the value unchanged.
        TopActivity.mSelectLevel.level_id = TopActivity.mSelectLevel.level_id.split("-")[0];
        TopActivity.mSelectLevel.level_name = TopActivity.mSelectLevel.level_name.split("-")[0];

        if(TopActivity.mSelectLevel.flag) {
            ArrayList<ChapterBean> chapterBeanList = chapterHelper.getChapter(TopActivity.mSelectLevel.level_id);

            ArrayList<String> strList = new ArrayList<String>();

            List<Map<String, String>> childList = new ArrayList<>();
            for(ChapterBean bean : chapterBeanList){
                Map<String, String> childData = new HashMap<>();
                childData.put("id", String.valueOf(bean.id));
                childData.put("title", bean.lessonGroupMame);
                // A row starts checked when there is no selection yet or when its id is in the
                // selection.
                childData.put("checked", mSelectChapters.isEmpty() ? "1" : mSelectChapters.contains(String.valueOf(bean.id)) ? "1" : "0");

                strList.add(String.valueOf(bean.id));
                childList.add(childData);
            }

            // On a first load with no selection, every chapter id is adopted and saved at once, so
            // the stored value matches the all-checked rows even if OK is never pressed.
            if(mSelectChapters.isEmpty()){
                mSelectChapters = strList;

                String chapterIds = TextUtils.join(",", strList);
                SPUtils.putString(Const.SP_KEY_SELECT_CHAPTER_ID, chapterIds);
            }

            Map<String, String> parentData = new HashMap<String, String>();
            parentData.put("title", TopActivity.mSelectLevel.level_name);
            parentList.add(parentData);
            allChildList.add(childList);
        }
        // The helper is only needed while the chapters are read, so it is closed here.
        chapterHelper.close();
    }

    // リストすべてを展開
    private void listViewExpanded(ExpandableListView listView) {
        // Every group is expanded so the chapters show without a tap.
        int cnt = listView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < cnt; i++) {
            listView.expandGroup(i);
        }
    }

    // もう一度開いたときに、前回のデータが出なくするためonResumeにする。
    @Override
    public void onResume() {
        super.onResume();

        // The adapter is detached and both lists are cleared before getDB refills them; without
        // clearing, each resume would append another copy of the group.
        if (mListView != null) {
            mListView.setAdapter((ExpandableListAdapter) null);
        }
        mAdapter = null;

        if (parentList != null) {
            parentList.clear();
        }
        if (allChildList != null) {
            allChildList.clear();
        }

        getDB();

    }

    /**
     * Leaves text binding to SimpleExpandableListAdapter and adds selection styling read from
     * allChildList.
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

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {

            View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);

            // Inflates the group layout itself if the base class returns no view.
            if (view == null) {
                view = inflater.inflate(R.layout.row_ex_parrent, null);
            }
            return view;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView,
                    parent);

            if (view == null) {
                view = inflater.inflate(R.layout.fragment_dialog_select_chapter_row, null);
            }

            // createList and the click handler give every child map a "checked" value of "0" or
            // "1", so this parse never meets null.
            int isSelected = Integer.valueOf(allChildList.get(groupPosition).get(childPosition)
                    .get("checked"));

            LinearLayout back = (LinearLayout) view
                    .findViewById(R.id.language_select_row_container);

            TextView view1 = (TextView) view.findViewById(R.id.language_select_row_lang);

            ImageView checked = (ImageView) view
                    .findViewById(R.id.language_select_row_checked);

            // Checked rows get the tinted background and a visible tick; INVISIBLE keeps the
            // tick's space in the layout for unchecked rows.
            back.setBackgroundColor(isSelected == 1 ? Color.rgb(0xd6, 0xbb, 0xda): Color.WHITE);
            checked.setVisibility(isSelected == 1 ? View.VISIBLE : View.INVISIBLE);

            return view;
        }

    }

    public void setOnChapterSelectionListener(OnChapterSelectionListener listener){
        mListener = listener;
    }

    public interface OnChapterSelectionListener{
        void onChapterSelected(ChapterBean... chapters);
    }

    /**
     * A LevelBean with an added selection flag that starts out false.
     */
    class SelectLevel extends LevelBean {
        public boolean isSelected = false;
    }
}
