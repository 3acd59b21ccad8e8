/*
 * Shows the splash layout while a background task initializes the database, keeping it on screen
 * for at least SHOW_TIME milliseconds before closing. onCreate records the start time and posts
 * SplashHandler after 100 ms. That runnable starts InitializeDatabaseTask with this activity as
 * its listener, and the task reports back through success or failure. In promotion mode, success
 * also makes sure an install identifier exists in shared preferences, and the back key is
 * swallowed throughout.
 */
package com.garrebex.vlj_g_b1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_g_b1.init.InitializeDatabaseTask;

import java.util.Date;
import java.util.UUID;

public class SplashActivity extends FragmentActivity  implements InitializeDatabaseTask.InitializeListener{

    /**
     *最小表示時間
     */
    public static final long SHOW_TIME = 2000;
    /**
     *表示開始時間
     */
    private long mStartTime = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	
		// If the launch only brought an existing task to the front, the splash closes at once and
		// no database task is started.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	setContentView(R.layout.activity_splash);
	
	        //開始時間の取得
	        mStartTime = new Date().getTime();
	        
	        Handler hdl = new Handler();
	        // The 100 ms delay lets onCreate return before the task is created.
	        hdl.postDelayed(new SplashHandler(), 100);
		}
	}
	class SplashHandler implements Runnable {
		public void run() {
			// DB Init
			InitializeDatabaseTask initDBTask = new InitializeDatabaseTask(SplashActivity.this, SplashActivity.this);
			initDBTask.execute();
		}
	}

    private void nextActivity() {
    	// Closing is the only step here; this class starts no next screen.
    	finish();
    }
    
    //バックキーは無効にする
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            // Returns true for back key events, consuming both press and release so the user
            // cannot leave during initialization.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        return super.dispatchKeyEvent(event);
    }

	@Override
	public void success() {
		
		if (!TopActivity.sIsPromotion) {
			//終了時間の取得
	        long endTime = new Date().getTime();
	        // Example: if initialization ends 700 ms after mStartTime, diffTime is 700, so the
	        // thread sleeps 2000 - 700 = 1300 ms before closing, and the splash stays up about 2
	        // seconds in all.
	        long diffTime = endTime - mStartTime;
	        if(diffTime < SHOW_TIME){
	            try {
	                //SHOWTIMEまで待ってから終了させる。
	                Thread.sleep(SHOW_TIME - diffTime);
					nextActivity();
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        }else{
	            //SHOWTIM経ったので終了してOK
	        	nextActivity();
	        }
		} else {
			String apInstanceId = SPUtils.getString("AP_INSTANCE_ID", null);
			// A random UUID is stored under "AP_INSTANCE_ID" only when the stored value is missing
			// or empty, so an existing value is kept on later launches.
			if(TextUtils.isEmpty(apInstanceId)){
				UUID uuid = UUID.randomUUID();
				SPUtils.putString("AP_INSTANCE_ID", uuid.toString());
			}

			//終了時間の取得
	        long endTime = new Date().getTime();
	        long diffTime = endTime - mStartTime;
	        if(diffTime < SHOW_TIME){
	            try {
	                //SHOWTIMEまで待ってから終了させる。
	                Thread.sleep(SHOW_TIME - diffTime);
					nextActivity();
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	        }else{
	            //SHOWTIM経ったので終了してOK
	        	nextActivity();
	        }
		}
	}

	@Override
	public void failure() {
    	// Shows a fixed error message whose only button finishes the splash.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("エラーが発生したため、終了します。アプリを再インストールしてください。");
    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SplashActivity.this.finish();
			}
		});
    	builder.show();
	}
}
