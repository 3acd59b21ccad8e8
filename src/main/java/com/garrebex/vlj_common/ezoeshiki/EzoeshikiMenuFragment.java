/*
 * Builds the Ezoeshiki menu layout and switches it between its Japanese and non-Japanese look,
 * depending on the arguments. For non-Japanese content, each of the four buttons and the centre
 * panel gets an "_e" background and a visible label. Each label's text comes from the argument
 * with the matching name. For Japanese content the layout keeps its defaults, and the centre
 * background is replaced only when "isGrammer" is true.
 */
package com.garrebex.vlj_common.ezoeshiki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_g_b1.R;

public class EzoeshikiMenuFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_ezoeshikim_menu, null);
		// A missing "isSelectedJapanese" key reads as false, so the non-Japanese branch runs
		// unless the caller sets the key.
		boolean isSelectedJapanese = getArguments().getBoolean("isSelectedJapanese");
		//　コンテンツが日本語以外の場合
		if (!isSelectedJapanese) {
			// Every block follows the same order: swap the background, show the label, then fill
			// it from the argument whose key matches the view's name, such as "typeOfParticle".
			FrameButtonPlus ezoeshikiFeatures = (FrameButtonPlus) view.findViewById(R.id.ezoeshikiFeatures);
			ezoeshikiFeatures.setBackgroundResource(R.drawable.btn_ezoeshiki_top_normal_e);
			TextView ezoeshikiFeaturesTextView = (TextView) view.findViewById(R.id.ezoeshikiFeaturesTextView);
			ezoeshikiFeaturesTextView.setVisibility(View.VISIBLE);
			ezoeshikiFeaturesTextView.setText(getArguments().getString("ezoeshikiFeatures"));

			FrameButtonPlus kindOfPartOfSpeech = (FrameButtonPlus) view.findViewById(R.id.kindOfPartOfSpeech);
			kindOfPartOfSpeech.setBackgroundResource(R.drawable.btn_ezoeshiki_left_normal_e);
			TextView kindOfPartOfSpeechTextView = (TextView) view.findViewById(R.id.kindOfPartOfSpeechTextView);
			kindOfPartOfSpeechTextView.setVisibility(View.VISIBLE);
			kindOfPartOfSpeechTextView.setText(getArguments().getString("kindOfPartOfSpeech"));

			FrameButtonPlus typeOfParticle = (FrameButtonPlus) view.findViewById(R.id.typeOfParticle);
			typeOfParticle.setBackgroundResource(R.drawable.btn_ezoeshiki_right_normal_e);
			TextView typeOfParticleTextView = (TextView) view.findViewById(R.id.typeOfParticleTextView);
			typeOfParticleTextView.setVisibility(View.VISIBLE);
			typeOfParticleTextView.setText(getArguments().getString("typeOfParticle"));

			FrameButtonPlus hierarchicalStructure = (FrameButtonPlus) view.findViewById(R.id.hierarchicalStructure);
			hierarchicalStructure.setBackgroundResource(R.drawable.btn_ezoeshiki_bottom_normal_e);
			TextView hierarchicalStructureTextView = (TextView) view.findViewById(R.id.hierarchicalStructureTextView);
			hierarchicalStructureTextView.setVisibility(View.VISIBLE);
			hierarchicalStructureTextView.setText(getArguments().getString("hierarchicalStructure"));

			// The centre panel gets the same treatment, using the "ezoeshikiCenter" argument for
			// its label.
			FrameLayout ezoeshikiCenterFrameLayout = (FrameLayout) view.findViewById(R.id.ezoeshikiCenterFrameLayout);
			ezoeshikiCenterFrameLayout.setBackgroundResource(R.drawable.img_ezoeshiki_center_e);
			TextView ezoeshikiCenterTextView = (TextView) view.findViewById(R.id.ezoeshikiCenterTextView);
			ezoeshikiCenterTextView.setVisibility(View.VISIBLE);
			ezoeshikiCenterTextView.setText(getArguments().getString("ezoeshikiCenter"));
		} else {
			//　コンテンツが日本語の場合

			// コンテンツが国語の場合背景表示
			if (getArguments().getBoolean("isGrammer", false)) {
				// Because of the false default, the centre keeps its layout background unless the
				// caller passes isGrammer as true.
				FrameLayout ezoeshikiCenterFrameLayout = (FrameLayout) view.findViewById(R.id.ezoeshikiCenterFrameLayout);
				ezoeshikiCenterFrameLayout.setBackgroundResource(R.drawable.img_ezoeshiki_center_j_g);
			}
		}

		return view;
	}
}
