package com.garrebex.vlj_common.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Animation Helper Class.
 */
public class AnimationHelper {

    /**
     * Number of times the frame sequence is repeated when no loop count is given.
     */
    private static final int LOOP_COUNT = 2;
    /**
     * Multiplier for the first frame's duration; with 1000 ms it shows for 2000 ms.
     */
    private static final int LOOP_WAIT_TIME = 2;
    /**
     * Default frame duration in milliseconds.
     */
    private static final int DURATION = 1000;

    /**
     * Stays null when only one frame is given, so start and stop do nothing then.
     */
    private AnimationDrawable mAnimation;

    /**
     * Constructor.
     *
     * @param image       ImageView image.
     * @param idArrayList Animation Resource ID Array List.
     */
    public AnimationHelper(final ImageView image, final int idArrayList) {
        this(image, idArrayList, DURATION, LOOP_COUNT);
    }

    /**
     * Constructor.
     *
     * @param image       ImageView image.
     * @param idArrayList Animation Resource ID Array List.
     * @param duration    Each Frame duration.
     * @param loopCount   Animation loop count. (When you skip the loop, set this to 0.)
     */
    public AnimationHelper(final ImageView image, final int idArrayList, final int duration,
                           final int loopCount) {
        // Checked first because the resources are taken from the view.
        if (image == null) {
            throw new NullPointerException("ImageView object is null.");
        }
        // Zero is rejected as well as negatives.
        if (duration <= 0) {
            throw new IllegalArgumentException("Duration is not allowed negative value.");
        }
        Resources resources = image.getResources();
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        factoryOptions.inPurgeable = true;
        // The array resource lists the drawable IDs of the frames in order.
        TypedArray typedArray = resources.obtainTypedArray(idArrayList);

        // An empty array falls into the animation branch and builds an animation with no frames.
        if (typedArray.length() == 1) {
            // If one frame is set, set the single image to ImageView.
            image.setImageResource(typedArray.getResourceId(0, 0));
        } else {
            // A loop count of zero or less gives an endlessly repeating animation instead of a
            // fixed number of passes.
            if (loopCount <= 0) {
                // If does not perform animation in a loop,
                mAnimation = new AnimationDrawable();
                for (int i = 0; i < typedArray.length(); ++i) {
                    BitmapDrawable frame = new BitmapDrawable(resources,
                            BitmapFactory.decodeResource(resources, typedArray.getResourceId(i, 0), factoryOptions));
                    if (i == 0) {
                        // The first frame is shown longer.
                        mAnimation.addFrame(frame, duration * LOOP_WAIT_TIME);
                    } else {
                        mAnimation.addFrame(frame, duration);
                    }
                }
                // Repeats forever; the longer first frame marks the start of each cycle.
                mAnimation.setOneShot(false);
                mAnimation.setVisible(true, true);
                image.setImageDrawable(mAnimation);
                // The drawable is shown on its first frame but only runs after startAnimation().
                mAnimation.stop();

            } else {
                // A fixed number of passes is built by laying every frame out loopCount times in
                // one one-shot animation.
                mAnimation = new AnimationDrawable();
                ArrayList<BitmapDrawable> drawableList = new ArrayList<BitmapDrawable>();
                // Each bitmap is decoded once and the same drawable is reused in every pass.
                for (int i = 0; i < typedArray.length(); ++i) {
                    drawableList.add(new BitmapDrawable(resources,
                            BitmapFactory.decodeResource(resources, typedArray.getResourceId(i, 0), factoryOptions)));
                }

                // Set animation loop.
                for (int counter = 0; counter < loopCount; ++counter) {
                    for (int i = 0; i < drawableList.size(); ++i) {
                        BitmapDrawable drawable = drawableList.get(i);
                        if (counter == 0 && i == 0) {
                            // The first frame is shown longer.
                            mAnimation.addFrame(drawable, duration * LOOP_WAIT_TIME);
                        } else {
                            mAnimation.addFrame(drawable, duration);
                        }
                    }
                }
                // Ends on the first frame, so the view shows it once the one-shot animation
                // finishes.
                mAnimation.addFrame(drawableList.get(0), duration);


                // The typed array is recycled only in this branch; after this point it is not read
                // again.
                typedArray.recycle();
                // Plays once through the unrolled passes and then stops.
                mAnimation.setOneShot(true);
                mAnimation.setVisible(true, true);
                image.setImageDrawable(mAnimation);
                mAnimation.stop();
            }
        }
    }

    /**
     * Constructor.
     *
     * @param image        ImageView image.
     * @param drawableList Animation Drawable List.
     */
    public AnimationHelper(final ImageView image, final List<Integer> drawableList) {
        this(image, drawableList, DURATION, LOOP_COUNT);
    }

    /**
     * Constructor.
     *
     * @param image        ImageView image.
     * @param drawableList Animation Drawable List.
     * @param loopCount    Animation loop count. (When you skip the loop, set this to 0.)
     */
    public AnimationHelper(final ImageView image, final List<Integer> drawableList,
                           final int loopCount) {
        this(image, drawableList, DURATION, loopCount);
    }

    /**
     * Constructor.
     *
     * @param image        ImageView image.
     * @param drawableList Animation Drawable List.
     * @param duration     Each Frame duration.
     * @param loopCount    Animation loop count. (When you skip the loop, set this to 0.)
     */
    public AnimationHelper(final ImageView image, final List<Integer> drawableList,
                           final int duration, final int loopCount) {
        if (image == null) {
            throw new NullPointerException("ImageView object is null.");
        }
        if (duration <= 0) {
            throw new IllegalArgumentException("Duration is not allowed negative value.");
        }
        Resources resources = image.getResources();
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        factoryOptions.inPurgeable = true;

        // Unlike the array-resource constructor, an empty list is rejected here.
        if (drawableList == null || drawableList.isEmpty()) {
            throw new IllegalArgumentException(
                    "Drawable list is not allowd null or empty.");
        }

        if (drawableList.size() == 1) {
            // If one frame is set, set the single image to ImageView.
            image.setImageResource(drawableList.get(0));
        } else {
            // Same frame rules as the array-resource constructor, with IDs taken directly from the
            // list.
            if (loopCount <= 0) {
                // If does not perform animation in a loop,
                mAnimation = new AnimationDrawable();
                for (int i = 0; i < drawableList.size(); ++i) {
                    Integer id = drawableList.get(i);
                    BitmapDrawable frame = new BitmapDrawable(resources,
                            BitmapFactory.decodeResource(resources, id, factoryOptions));
                    if (i == 0) {
                        // The first frame is shown longer.
                        mAnimation.addFrame(frame, duration * LOOP_WAIT_TIME);
                    } else {
                        mAnimation.addFrame(frame, duration);
                    }
                }
                mAnimation.setOneShot(false);
                mAnimation.setVisible(true, true);
                image.setImageDrawable(mAnimation);
                mAnimation.stop();

            } else {
                mAnimation = new AnimationDrawable();
                ArrayList<BitmapDrawable> frames = new ArrayList<BitmapDrawable>();
                for (Integer id : drawableList) {
                    frames.add(new BitmapDrawable(resources,
                            BitmapFactory.decodeResource(resources, id, factoryOptions)));
                }

                // Set animation loop.
                for (int counter = 0; counter < loopCount; ++counter) {
                    for (int i = 0; i < frames.size(); ++i) {
                        BitmapDrawable drawable = frames.get(i);
                        if (counter == 0 && i == 0) {
                            // The first frame is shown longer.
                            mAnimation.addFrame(drawable, duration * LOOP_WAIT_TIME);
                        } else {
                            mAnimation.addFrame(drawable, duration);
                        }
                    }
                }
                // Ends on the first frame so the image rests there after the last pass.
                mAnimation.addFrame(frames.get(0), duration);
                mAnimation.setOneShot(true);
                mAnimation.setVisible(true, true);
                image.setImageDrawable(mAnimation);
                mAnimation.stop();
            }
        }
    }

    /**
     * Starts the animation.
     */
    public void startAnimation() {
        // Has no effect for a single image, since no animation was made.
        if (mAnimation != null) {
            mAnimation.start();
        }
    }

    /**
     * Stops the animation if it is running.
     */
    public void stopAnimation() {
        // Only stops a running animation, so calling this twice is harmless.
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
        }
    }
}
