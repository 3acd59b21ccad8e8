/*
 * Shows seven feature pages in a ViewPager with previous and next arrows and a shared WebView.
 * onCreateView builds the page URLs from string resources, formatted with the "lang" argument and
 * the package name. It then hands them to a FragmentStatePagerAdapter, which creates one
 * EzoeshikiFeaturesFragment per URL. While the pager scrolls, the arrows are shown or hidden for
 * the first and last page; once a swipe settles, the WebView loads the current page's URL. mURLs
 * must be filled before the adapter is set, because getCount and getItem read it.
 */
package com.garrebex.vlj_common.ezoeshiki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_g_b1.R;

import java.io.File;
import java.util.ArrayList;

public class EzoeshikiMainFeaturesFragment extends Fragment {

	private ArrayList<String> mURLs = null;

	/**
	 * The deprecation warning being suppressed comes from setOnPageChangeListener below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view =  inflater.inflate(R.layout.fragment_ezoeshiki_features, null);
		String lang = getArguments().getString("lang");
	
		mURLs = new ArrayList<String>();
		
		// Each resource string takes two format arguments in this order: the language from the
		// "lang" argument, then the application package name.
		mURLs.add(getActivity().getString(R.string.ezoe_feature1, lang,getActivity().getPackageName()));
		mURLs.add(getActivity().getString(R.string.ezoe_feature2, lang,getActivity().getPackageName()));
		mURLs.add(getActivity().getString(R.string.ezoe_feature3, lang,getActivity().getPackageName()));
		mURLs.add(getActivity().getString(R.string.ezoe_feature4, lang,getActivity().getPackageName()));
		mURLs.add(getActivity().getString(R.string.ezoe_feature5, lang,getActivity().getPackageName()));
		mURLs.add(getActivity().getString(R.string.ezoe_feature6, lang,getActivity().getPackageName()));
		mURLs.add(getActivity().getString(R.string.ezoe_feature7, lang,getActivity().getPackageName()));
		
		final ViewPager viewPager = (ViewPager) view.findViewById(R.id.featureViewPager);
		viewPager.setAdapter(new FeaturesPagerAdapter(getActivity()
				.getSupportFragmentManager()));
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Page 0 hides the previous arrow, page 6 (the seventh and last URL) hides the
				// next arrow, and any other page shows both. It reads the current item, not the
				// scrolled position, so the arrows change only after the pager has switched page.
				int page = viewPager.getCurrentItem();
				ImageView imagePrev = (ImageView) view.findViewById(R.id.featureImgPrev);
				ImageView imageNext = (ImageView) view.findViewById(R.id.featureImgNext);
				if (page == 0) {
					imagePrev.setVisibility(View.INVISIBLE);
					imageNext.setVisibility(View.VISIBLE);
				} else if (6 == page) {
					imagePrev.setVisibility(View.VISIBLE);
					imageNext.setVisibility(View.INVISIBLE);
				} else {
					imagePrev.setVisibility(View.VISIBLE);
					imageNext.setVisibility(View.VISIBLE);
				}	
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The page reloads once the swipe is released and no longer follows each drag step.
				if (state==ViewPager.SCROLL_STATE_SETTLING) {
					// When the pager settles, getCurrentItem already reports the target page, so a
					// swipe from page 2 to page 3 loads mURLs.get(3).
					int page = viewPager.getCurrentItem();
					ImageView imagePrev = (ImageView) view.findViewById(R.id.featureImgPrev);
					ImageView imageNext = (ImageView) view.findViewById(R.id.featureImgNext);
					if (page == 0) {
						imagePrev.setVisibility(View.INVISIBLE);
						imageNext.setVisibility(View.VISIBLE);
					} else if (6 == page) {
						imagePrev.setVisibility(View.VISIBLE);
						imageNext.setVisibility(View.INVISIBLE);
					} else {
						imagePrev.setVisibility(View.VISIBLE);
						imageNext.setVisibility(View.VISIBLE);
					}
					WebView webView  = (WebView) view.findViewById(R.id.feature_webview);
					webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					
					File htmlfilePath = new File(mURLs.get(page));
					
					LogUtil.v("htmlfilePath : " + htmlfilePath.toString());
					webView.loadUrl("file:///"+htmlfilePath);
				}	
			}
		});

		// Tapping next on the last page, or previous on the first, asks for an index outside 0 to
		// 6; ViewPager clamps that to the valid range.
		final ImageView featureNextButton = (ImageView)view.findViewById(R.id.featureImgNext);
		featureNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int page = viewPager.getCurrentItem();
				viewPager.setCurrentItem(page + 1);
				
			}
		});

		final ImageView featurePrevButton = (ImageView) view.findViewById(R.id.featureImgPrev);
		featurePrevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int page = viewPager.getCurrentItem();
				viewPager.setCurrentItem(page - 1);
			}
		});
		return view;
	}

	public class FeaturesPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Pages are managed by the activity's support FragmentManager, not by this fragment's
		 * child manager.
		 */
		public FeaturesPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {

			// Each page gets a new fragment built from its URL. The state adapter destroys pages
			// far from the current one and re-creates them here when they are needed again.
			EzoeshikiFeaturesFragment fragment = new EzoeshikiFeaturesFragment(
					mURLs.get(position));
			return fragment;
		}

		@Override
		public int getCount() {
			return mURLs.size();
		}

	}
}
