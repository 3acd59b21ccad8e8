/*
 * A ViewPager whose swiping can be turned off: while the swipe flag is false, touch handling and
 * touch interception both return false, so drags never move pages and touches are not taken from
 * child views. It also keeps its own current-page value, which changes only when onPageSelected is
 * called on it.
 */
package com.garrebex.vlj_g_b1.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OnOffViewPager extends ViewPager {
    private boolean isEnableSwipe = true;
    private int currentPage;

    public OnOffViewPager(Context context) {
        super(context);
    }

    public OnOffViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isEnableSwipe){
            return super.onTouchEvent(event);
        }else{
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(isEnableSwipe){
            return super.onInterceptTouchEvent(event);
        }else{
            return false;
        }
    }

    public void setEnableSwipe(boolean isEnableSwipe) {
        this.isEnableSwipe = isEnableSwipe;
    }
    
    public void onPageSelected(int position) {
        currentPage = position;
    }
    
    /**
     * Returns the position last passed to onPageSelected, or 0 if it was never called; it does not
     * read the pager's own current item.
     */
    public final int getCurrentPage() {
        return currentPage;
    }
}
