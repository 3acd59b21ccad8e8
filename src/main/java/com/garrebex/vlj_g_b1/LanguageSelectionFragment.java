/*
 * Shows a full-window dialog that lists the configured languages and stores the one the user taps.
 * onCreateDialog builds the list from LangConf and marks the preselected row. A row tap sends a
 * delayed message to handler, and handleMessage then saves the choice through saveLanguageToPrefs,
 * switches the LocalizationManager, dismisses the dialog and calls the listener. mIsSelection is
 * shared by the tap handler and onResume, so one tap is applied once and a tap made just before a
 * pause is still applied on return. When KEY_CLOSE is false, the dialog can only be left by
 * choosing a language.
 */
package com.garrebex.vlj_g_b1;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import com.garrebex.vlj_common.bean.LangConfBean;
import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_g_b1.bean.LanguageBean;
import com.garrebex.vlj_g_b1.util.LocalizationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LanguageSelectionFragment extends DialogFragment 
{
    static final float DISPLAY_RATIO = 1.0f;
    
    /**
     * Argument keys: KEY_LANG holds the language code whose row starts checked, and KEY_CLOSE says
     * whether the user may close the dialog without choosing.
     */
    private static final String KEY_LANG = "SELECTION";
    private static final String KEY_CLOSE = "CLOSE";
    /**
     * Message key passed, with the current language, to LocalizationManager for the title text.
     */
    private static final String ID_TITLE_TEXT = "177";

    private OnLanguageSelectionListener mListener;
    /**
     * Set by the first accepted row tap and cleared only when a dialog is built; while it is true,
     * further taps are ignored.
     */
    protected boolean mIsSelection;
    /**
     * Copied from KEY_CLOSE in onCreateDialog; it decides cancelability, the key filter, the OK
     * button's visibility and the preference fallback.
     */
    private boolean mIsClose;
    /**
     * The row to save. It starts as the first preselected row, or null when none matched, and is
     * replaced on each accepted tap.
     */
    private LanguageBean mSelectedObj;

    private LocalizationManager mManager;
    private SharedPreferences mPrefs;
    
    /**
     * Builds on the no-argument factory and overwrites its default KEY_CLOSE, so isClose false
     * yields a dialog that demands a choice.
     */
    public static LanguageSelectionFragment newInstance(String selectedLang, boolean isClose)
    {
        LanguageSelectionFragment instance = newInstance();
        
        Bundle arg = instance.getArguments();
        arg.putString(KEY_LANG, selectedLang);
        arg.putBoolean(KEY_CLOSE, isClose);
        instance.setArguments(arg);
        
        return instance;
    }

    /**
     * KEY_CLOSE defaults to true and KEY_LANG is left unset, so the dialog opens on the language
     * stored in preferences.
     */
    public static LanguageSelectionFragment newInstance()
    {
        LanguageSelectionFragment instance = new LanguageSelectionFragment();

        Bundle arg = new Bundle();
        instance.setArguments(arg);
        arg.putBoolean(KEY_CLOSE, true);
        return instance;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Cleared here so a rebuilt dialog accepts a tap again.
        mIsSelection = false;
        
        Dialog d = new Dialog(getActivity(), R.style.CustomDialog);

        Window window = d.getWindow();
        
        // requestFeature has to come before setContentView below, because Android rejects window
        // features once content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // A fully transparent background, so only the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        
        d.setContentView(R.layout.fragment_dialog_select_lang);
        d.setCanceledOnTouchOutside(false);

        Bundle arg = getArguments();
        
        mIsClose = arg.getBoolean(KEY_CLOSE);
        if (! mIsClose)
        {
            d.setCancelable(false);
            // Swallow back and search keys so the dialog cannot be closed without a selection
            d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result;
                
                    switch(keyCode)
                    {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_SEARCH:
                        // Returning true consumes the key, so the dialog stays open; other keys
                        // return false and get default handling.
                        result = true;
                        break;
                        
                    default:
                        result = false;
                    }
                    return result;
                }
            });
        }

        mPrefs = getActivity().getSharedPreferences("grammer", Context.MODE_PRIVATE);
        String lang = arg.getString(KEY_LANG);
        // An empty argument falls back to the stored choice, or to the LangConf default when
        // nothing is stored, but only for closable dialogs. A non-closable dialog without KEY_LANG
        // starts with no preference lookup.
        if (TextUtils.isEmpty(lang) && mIsClose)
        {
            lang = mPrefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());
        }
        
        final List<LanguageBean> langList = createList(lang);
        // If two rows carried the same code, the first in sort order would become the initial
        // selection.
        mSelectedObj = findInitialSelected(langList);
        
        mManager = LocalizationManager.getInstance(getActivity());
        
        TextView title = (TextView)d.findViewById(R.id.language_selection_title);
        title.setText(mManager.getLocalizedMessageResource(ID_TITLE_TEXT, lang));
        
        ImageButton ok = (ImageButton)d.findViewById(R.id.language_selection_ok);
        // OK only dismisses, because a row tap already saves and applies the language. Hiding it
        // in non-closable mode leaves a row tap as the only way out.
        ok.setVisibility(mIsClose ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final ListView list = (ListView)d.findViewById(R.id.language_selection);

        final LanguageAdapter adapter = new LanguageAdapter(getActivity(), langList);
        list.setAdapter(adapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adpater, View parent,
                    int position, long id) 
            {
                // Taps during the 500 ms wait are ignored, so a double tap cannot save twice or
                // switch rows mid-wait.
                if (! mIsSelection)
                {
                    mIsSelection = true;
                    adapter.changeSelectedRow(position);
                    
                    mSelectedObj = langList.get(position);

                    // Apply the selection after a short delay so the highlighted row is visible
                    new Thread(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            Message msg = handler.obtainMessage();
                            // obtainMessage yields what 0, the same code onResume removes and
                            // resends. The message is handled on the handler's looper 500 ms after
                            // this background thread queues it.
                            handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 500L);
                        }
                    }).start();
                }
            }
        });
        return d;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        Dialog d = getDialog();
        android.view.WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both width and height.
        lp.width = -1;
        lp.height = -1;
        d.getWindow().setAttributes(lp);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A row chosen just before a pause is applied now, since handleMessage skipped it.
        if (mIsSelection)
        {
            // Drops any still-pending delayed message, so the selection is applied exactly once,
            // immediately.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    final Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            // Once paused or closed, the dialog can't be dismissed here; onResume applies the row
            // if the dialog shows again.
            if (! isResumed())
            {
                return;
            }
            // Saved before dismissing, so the new language is stored and active in the manager
            // before the listener receives the bean.
            LanguageBean bean = saveLanguageToPrefs();
            
            dismiss();
            if (mListener != null)
            {
                mListener.onLanguageSelected(bean);
            }
        }
    };
    /**
     * Writes the chosen row's code and display name under "select_lang" and "select_lang_disp",
     * then switches the manager to that code. With no row chosen, it builds a bean from the
     * LangConf default instead. commit writes synchronously, so the values are persisted when the
     * method returns.
     */
    private LanguageBean saveLanguageToPrefs()
    {
        LanguageBean result;
        if (mSelectedObj != null)
        {
            result = mSelectedObj;
        }
        else
        {
            result = new LanguageBean();
            result.languageName = LangConf.getDefalutLang().getLanguage();
            result.displayName = LangConf.getDefalutLang().getDisplayName();
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("select_lang", result.languageName);
        editor.putString("select_lang_disp", result.displayName);
        editor.commit();
        mManager.changeLang(result.languageName);
        
        return result;
    }

    /**
     * Returns the visible languages in ascending getOrder, skipping hidden entries and those with
     * version 0. Each entry whose code equals selected is marked; TextUtils.equals also tolerates
     * a null selected. Example: entries with orders 3, 1, 2 are listed as 1, 2, 3.
     */
    private List<LanguageBean> createList(String selected)
    {
        List<LanguageBean> result = new ArrayList<LanguageBean>();
        
        LangConfBean[] array = LangConf.values();

        // Sorts the returned array in place before filtering.
        Arrays.sort(array, new Comparator<LangConfBean>() {
            @Override
            public int compare(LangConfBean lhs, LangConfBean rhs) 
            {
                Integer l = lhs.getOrder();
                Integer r = rhs.getOrder();
                
                return l.compareTo(r);
            }
        });
        
        for (LangConfBean l : array)
        {
            if (l.isHidden() || l.version == 0)
                continue;
            
            LanguageBean obj = new LanguageBean();
            
            obj.displayName = l.getDisplayName();
            obj.languageName = l.getLanguage();
            obj.isSelected = TextUtils.equals(selected, l.getLanguage());
            
            result.add(obj);
        }
        return result;
    }

    private LanguageBean findInitialSelected(List<LanguageBean> langList)
    {
        LanguageBean result = null;
        
        for (LanguageBean b : langList)
        {
            if (b.isSelected)
            {
                result = b;
                break;
            }
        }

        return result;
    }
    
    /**
     * Holds the three row views and the highlight color for one recycled row, so getView avoids
     * repeated findViewById and resource lookups.
     */
    private static class ViewHolder 
    {
        LinearLayout back;
        TextView language;
        ImageView checked;
        
        int selectedBackColor;
        
        public ViewHolder(View root)
        {
            this.back = (LinearLayout) root.findViewById(R.id.language_select_row_container);
            this.language = (TextView) root.findViewById(R.id.language_select_row_lang);
            this.checked = (ImageView) root.findViewById(R.id.language_select_row_checked);
            
            this.selectedBackColor = back.getResources().getColor(R.color.selected_lang);
        }

        public void attach(LanguageBean obj)
        {
            language.setText(obj.displayName);
            back.setBackgroundColor(obj.isSelected ? selectedBackColor : Color.WHITE);
            // INVISIBLE rather than GONE keeps the check mark's space in the row layout for
            // unselected rows.
            checked.setVisibility(obj.isSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }
    /**
     * Shares the same LanguageBean objects as langList in onCreateDialog, so flags changed by
     * changeSelectedRow are seen through both.
     */
    private class LanguageAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private List<LanguageBean> mList;
        
        public LanguageAdapter(Context c, List<LanguageBean> list)
        {
            mInflater = LayoutInflater.from(c);
            mList = list;
        }
        
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public LanguageBean getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Rewrites every flag, so at most one row stays selected. For example, tapping row 2 of 4
         * leaves false, false, true, false. notifyDataSetChanged then rebinds the visible rows.
         */
        public void changeSelectedRow(int position)
        {
            for (int i = 0; i < getCount(); i++)
            {
                LanguageBean obj = getItem(i);
                obj.isSelected = (i == position);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            ViewHolder holder;
            
            // A null convertView means no recycled row, so one is inflated and its holder stored
            // as the tag; otherwise the stored holder is reused.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.fragment_dialog_select_lang_row, null);
                
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.attach(getItem(position));
            return convertView;
        }
    }
    /**
     * Optional; when unset, the choice is still saved and applied, but nobody is notified.
     */
    public void setOnLanguageSelectionListener(OnLanguageSelectionListener listener)
    {
        mListener = listener;
    }
    /**
     * Called from handleMessage after the choice has been saved and the dialog dismissed.
     */
    public interface OnLanguageSelectionListener
    {
        public void onLanguageSelected(LanguageBean selected);
    }
}
