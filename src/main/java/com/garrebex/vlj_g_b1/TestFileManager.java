/*
 * Lists the app's internal files directory and lets the user browse into subdirectories. Each file
 * is shown with its name and size in bytes, and each directory by name only. mFiles holds the
 * current listing and mSelectFile the directory being shown. A click on a directory replaces both
 * and sets a new adapter, and the back key moves mSelectFile up to its parent and lists that
 * instead.
 */
package com.garrebex.vlj_g_b1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class TestFileManager extends Activity {
	private List<File> mFiles;
	private ListView mListView;
	protected File mSelectFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_file_manager);
		
		// Arrays.asList gives a fixed-size list backed by the array from listFiles, which comes in
		// no guaranteed order.
		mFiles = Arrays.asList(this.getFilesDir().listFiles());
		mSelectFile  = this.getFilesDir();
		mListView = (ListView)findViewById(R.id.listView1);

		
		
		mListView.setAdapter(new TestArrayAdapter(getApplicationContext(), R.layout.row_test, mFiles));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File selectFile = mFiles.get(position);
				// Clicks on plain files do nothing; only directories are entered.
				if (selectFile.isDirectory()) {
					mSelectFile = selectFile;
					mFiles = Arrays.asList(selectFile.listFiles());
					mListView.setAdapter(new TestArrayAdapter(getApplicationContext(), R.layout.row_test, mFiles));
					
				}
			}
			
		});
	}
	
	private class TestArrayAdapter extends ArrayAdapter<File> {
		private LayoutInflater layoutInflater_;
		
		public TestArrayAdapter(Context context, int textViewResourceId, List<File> objects) {
			super(context, textViewResourceId, objects);
			
			layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			File item = getItem(position);

			// Recycled rows are reused; a new row is inflated from row_test only when none is
			// passed in.
			if (convertView == null) {
				convertView = layoutInflater_.inflate(R.layout.row_test, null);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.text);
			if (item.isFile()) {
				// File length is in bytes: for example, a 2048-byte file named data.db shows as
				// "data.db : 2048".
				textView.setText(item.getName() + " : " + item.length());
			} else {
				textView.setText(item.getName());
			}
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			String rootPath = "/data/data/" + getPackageName() + "/";
			// Steps up one level first. When the new parent is /data/data/, finish is called.
			mSelectFile = mSelectFile.getParentFile();
			if ("/data/data/".equals(mSelectFile.getAbsolutePath())) {
				finish();
			}
			
			try {
				// If the directory cannot be listed, listFiles returns null and Arrays.asList
				// throws, and the catch then closes the activity.
				mFiles = Arrays.asList(mSelectFile.listFiles());
				mListView.setAdapter(new TestArrayAdapter(getApplicationContext(), R.layout.row_test, mFiles));
			} catch (Exception e) {
				finish();
			}
			
			ret = true;
			break;
		}
		
		return ret;
	}
}
