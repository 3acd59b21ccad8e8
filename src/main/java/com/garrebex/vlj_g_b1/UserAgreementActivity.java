/*
 * Shows the user agreement screen. Accepting saves USER_AGREEMENT as true, opens TopActivity and
 * closes this screen; cancelling only closes it.
 */
package com.garrebex.vlj_g_b1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garrebex.vlj_common.util.SPUtils;

public class UserAgreementActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
	}
	
	public void ok(View view) {
		SPUtils.putBoolean("USER_AGREEMENT", true);
		startActivity(new Intent(this, TopActivity.class));
        finish();
	}
	
	public void cancel(View view) {
		finish();
	}

}
