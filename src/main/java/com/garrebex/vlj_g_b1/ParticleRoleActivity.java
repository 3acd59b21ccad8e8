/*
 * Screen that shows the shared Japanese features layout under a header titled with the
 * particle-role string.
 */
package com.garrebex.vlj_g_b1;

import android.os.Bundle;

import com.garrebex.vlj_g_b1.common.BaseActivity;

/**
 * 助詞の役割
 */
public class ParticleRoleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_features_japanese);
		setHeader(R.string.particleRole, false, true, false, 0);
	}

}
