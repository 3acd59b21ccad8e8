/*
 * Shows a non-cancelable dialog that lists Information entries taken from the fragment arguments,
 * each row showing an optional start date above an HTML message. onCreateDialog builds the window,
 * clears repeated start dates, and binds the list through InformationAdapter and ViewHolder.
 * onActivityCreated then sizes the window and installs a dismiss listener that calls the host's
 * onShow. The host activity must implement OnDialogShowListener, or onAttach throws. It must also
 * be a CommonAuthActivity, because the title and button labels are cast from it.
 */
package com.garrebex.vlj_common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.connection.bean.Information;
import com.garrebex.vlj_common.listener.OnDialogShowListener;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_g_b1.R;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

public class InformationListFragment extends DialogFragment {

    /**
     * Bundle key under which the ParcelableArrayList of Information entries is stored.
     */
    private static final String KEY_INFOS = "INFORMATION";

    /**
     * Package-visible fraction of the screen used for both the width and the height of the window,
     * e.g. 0.9 of a 1080x1920 screen gives 972x1728.
     */
    static final float DISPLAY_RATIO = 0.9f;

    /**
     * Host activity, set in onAttach and called when the dialog is dismissed.
     */
    private OnDialogShowListener mListener;

    /**
     * Builds the empty-argument instance first, then adds the list to that same Bundle.
     */
    public static InformationListFragment newInstance(ArrayList<Information> infos) {
        InformationListFragment instance = newInstance();
        Bundle arg = instance.getArguments();
        arg.putParcelableArrayList(KEY_INFOS, infos);
        instance.setArguments(arg);
        return instance;
    }

    /**
     * Creates an instance with an empty argument Bundle, so the list overload can fill it in
     * afterwards.
     */
    public static InformationListFragment newInstance() {
        InformationListFragment instance = new InformationListFragment();
        Bundle arg = new Bundle();
        instance.setArguments(arg);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog d = new Dialog(getActivity());

        Window window = d.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Requests full screen without a title, with a transparent background so only the layout's
        // own shape is visible.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setBackgroundDrawable(new ColorDrawable(0));
        d.setContentView(R.layout.fragment_dialog_info_list);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);

        // Consumes Back and Search so neither closes nor leaves the dialog; every other key
        // returns false and is handled normally.
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                /* BACKKEY */
                    case KeyEvent.KEYCODE_BACK:
                        /* SEARCHKEY */
                    case KeyEvent.KEYCODE_SEARCH:
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        // Passing an empty list gives an empty ListView.
        List<Information> infos = getArguments().getParcelableArrayList(KEY_INFOS);
        
        // Show the start day only on the first of consecutive entries with the same date
        List<Information> newInfos = new ArrayList<Information>();
        String showDate = null;
        // Start days d1, d1, d1, d2 are shown as d1, blank, blank, d2. showDate keeps each entry's
        // original day, read before any clearing, so a whole run of equal dates collapses. The
        // loop clears the day on the Information objects themselves.
        for(Information information : infos){
            String startDay = information.getInfo_start_day();
            // An empty or null previous day never matches, so the entry after one always keeps its
            // own day.
            if(!TextUtils.isEmpty(showDate) && showDate.equals(startDay)){
                information.setInfo_start_day(null);
            }
            showDate = startDay;
            newInfos.add(information);
        }
        
        TextView title = (TextView) d.findViewById(R.id.informationTitleTextView);
        // Title and button texts come from the host's localized strings under fixed keys.
        title.setText(((CommonAuthActivity)getActivity()).getLocalizedResourceString("C26"));

        TextViewPlus ok = (TextViewPlus) d.findViewById(R.id.information_ok);
        ok.setText(((CommonAuthActivity)getActivity()).getLocalizedResourceString("C27"));
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView list = (ListView) d.findViewById(R.id.information_list);
        InformationAdapter adapter = new InformationAdapter(getActivity(), newInfos);
        list.setAdapter(adapter);

        return d;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog d = getDialog();
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizes the window here rather than in onCreateDialog, so the sizing uses the layout
        // attributes of the dialog that was built.
        lp.width = (int) (metrics.widthPixels * DISPLAY_RATIO);
        lp.height = (int) (metrics.heightPixels * DISPLAY_RATIO);
        d.getWindow().setAttributes(lp);
        // Every dismissal, including the one from the OK button, ends in the host's onShow
        // callback.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.v("DISMISS", "dismiss");
                mListener.onShow();

            }
        });
    }

    /**
     * Fails fast with ClassCastException when the host does not implement OnDialogShowListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnDialogShowListener) {
            mListener = (OnDialogShowListener) activity;
        } else {
            throw new ClassCastException();
        }
    }

    /**
     * Adapts the prepared list, using the position as the item id.
     */
    private class InformationAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<Information> mList;

        public InformationAdapter(Context c, List<Information> list) {
            mInflater = LayoutInflater.from(c);
            mList = list;
        }

        public int getCount() {
            return mList.size();
        }

        @Override
        public Information getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when there is no recycled view. A recycled view reuses the
            // ViewHolder kept in its tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_dialog_info_list_row, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.attach(getItem(position));
            return convertView;
        }
    }

    /**
     * Caches the two row TextViews. attach must reset visibility each time because row views are
     * reused.
     */
    static class ViewHolder {
        TextView infoDate;
        TextView message;

        public ViewHolder(View root) {
            infoDate = (TextView) root.findViewById(R.id.information_date);
            message = (TextView) root.findViewById(R.id.information_message);
            // Lets links inside the HTML message be tapped.
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }

        public void attach(Information obj) {
            String startDay = obj.getInfo_start_day(); 
            // Entries whose day was cleared by the grouping loop show no date line at all. They
            // use GONE rather than a blank line.
            if(TextUtils.isEmpty(startDay)){
                infoDate.setVisibility(View.GONE);
            } else {
                infoDate.setVisibility(View.VISIBLE);
                infoDate.setText(obj.getInfo_start_day());
                
            }
            // Parses the message as HTML with image lookup and custom tag handlers that supply
            // nothing.
            message.setText(Html.fromHtml(obj.getInfo(), new ImageGenerator(), new TagHandlerImpl()));
        }
    }

    /**
     * Returns no drawable for any img source.
     */
    static class ImageGenerator implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            return null;
        }

    }

    /**
     * Ignores every tag that Html does not handle itself.
     */
    static class TagHandlerImpl implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        }

    }

}
