/*
 * A RelativeLayout that inflates view_advertisement, shows a drawable scaled to the view's width
 * and, after a delay, moves the image with a negative bottom margin that grows to its height. The
 * image and delay come from styled attributes or setImgResource. Whenever onMeasure sees a new
 * width, it rebuilds the bitmap and starts an AdHideTask that computes margins in the background
 * and applies them on the UI thread. Detaching cancels the task and recycles the bitmap.
 */
package com.garrebex.vlj_g_b1.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrebex.vlj_g_b1.R;

public class AdvertisementView extends RelativeLayout {

	private static final String TAG = AdvertisementView.class.getSimpleName();
	
	/**
	 * Both values are milliseconds: how long the image stays still when no show time is given, and
	 * how long the hide movement lasts.
	 */
	private static final int DEFAULT_TIME = 3000;
	private static final float DURATION = 500.0f;
	private ImageView mAdView;
	private int mImgResource;
	private int mShowTime;
	private int mWidth = 0;
	private AdHideTask adHideTask;
	private Bitmap mBitmap;
	
	public AdvertisementView(Context context) {
		super(context);
		mImgResource = 0;
		mShowTime = DEFAULT_TIME;
		init();
	}

	public AdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray tArray = context.obtainStyledAttributes(attrs,
				R.styleable.AdvertisementView);
		// Styleable index 0 is read as the image resource, where 0 means none, and index 1 as the
		// show time in milliseconds.
		mImgResource = tArray.getResourceId(0, 0);
		mShowTime = tArray.getInt(1, DEFAULT_TIME);
		tArray.recycle();
		init();
	}

	public AdvertisementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray tArray = context.obtainStyledAttributes(attrs,
				R.styleable.AdvertisementView);
		mImgResource = tArray.getResourceId(0, 0);
		mShowTime = tArray.getInt(1, DEFAULT_TIME);
		tArray.recycle();
		init();
	}

	private void init() {
		LayoutInflater.from(getContext())
				.inflate(R.layout.view_advertisement, this);
		mAdView = (ImageView) findViewById(R.id.img_advertisement);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// getWidth reports the width from the last layout pass, so a change is seen on the first
		// measure after the view has been laid out at a new width.
		if (mWidth != getWidth()) {
			// Resetting first puts the margin back to zero and cancels any running hide task, so
			// the countdown restarts with the new image.
			reset();
			mWidth = getWidth();
			setFitImg();
			if (adHideTask == null) { 
				adHideTask = new AdHideTask();
				adHideTask.execute();
			};
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (adHideTask != null) {
			adHideTask.cancel(true);
			adHideTask = null;
		}
		
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mAdView.setImageDrawable(null);
			mBitmap.recycle();
			mBitmap = null;
		}
		// Forces the next measure after reattaching to reload the image and restart the hide task.
		mWidth = 0;
	}

	/* (非 Javadoc)
	 * @see android.view.View#setOnClickListener(android.view.View.OnClickListener)
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mAdView.setOnClickListener(l);
	}

	public void setImgResource(int res) {
		mImgResource = res;
		setFitImg();
	}

	private void setFitImg() {
		
		// The drawable is detached before recycling, so the ImageView never holds a recycled
		// bitmap.
		mAdView.setImageDrawable(null);
		
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		
		// Width is 0 before the first layout and after detaching, and a resource of 0 means no
		// image was given; either leaves the view empty.
		if (mWidth == 0 || mImgResource == 0) {
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;

		Bitmap tmp = BitmapFactory.decodeResource(getResources(), mImgResource,
				options);

		if (tmp == null) {
			return;
		}

		// For example, a view 480 pixels wide and an image 240 wide give a scale of 2.0, so both
		// sides double and the aspect ratio is kept.
		float scale = (float) mWidth / (float) options.outWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		mBitmap = Bitmap.createBitmap(tmp, 0, 0, options.outWidth,
				options.outHeight, matrix, true);
		mAdView.setImageBitmap(mBitmap);
	}
	
	private void reset() {
		if (mAdView == null) return;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mAdView.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		mAdView.setLayoutParams(params);
		if (adHideTask != null) {
			adHideTask.cancel(true);
			adHideTask = null;
		}
	}

	private class AdHideTask extends AsyncTask<Void, Void, Void> {
		float margin;
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread, polling about every 10 ms; the margin stays untouched until
			// the show time has passed.
			long startTime = System.currentTimeMillis();
			float time;
			do {
				time = (float) (System.currentTimeMillis() - startTime);
				if (mShowTime <= time) {
					float hideTime = time - mShowTime;
					float height = mAdView.getHeight();
					if (hideTime == 0) {
						margin = 0.0f;
					} else {
						// For example, with a height of 100, a show time of 3000 and a time of
						// 3250, hideTime is 250 and the margin is -100*250/500 = -50, reaching
						// about -100 at 3500.
						margin = -height * hideTime / DURATION;
					}
					// margin is written here on the background thread and read by onProgressUpdate
					// on the UI thread.
					publishProgress();
				}
				SystemClock.sleep(10);
			} while (time < mShowTime + DURATION && !isCancelled());
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mAdView.getLayoutParams();
			// The cast truncates toward zero, so -49.8 becomes -49.
			params.setMargins(0, 0, 0, (int) margin);
			mAdView.setLayoutParams(params);
		}
	}
}
