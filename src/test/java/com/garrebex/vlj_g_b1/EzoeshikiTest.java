package com.garrebex.vlj_g_b1;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EzoeshikiTest {

    @Test
    public void probe() {
        AppHost host = AppHost.launch();
        host.click("jpnBtn");
        host.click("language_selection:1");
        host.click("ezoesikiMenuBtn");
        host.click("ezoeshikiFeatures");
        ViewPager pager = host.view("featureViewPager");
        for (int i = 0; i < 7; i++) {
            System.out.println("item " + pager.getCurrentItem() + " scrollX " + pager.getScrollX() + " w " + pager.getWidth()
                + " prev " + host.view("featureImgPrev").getVisibility() + " next " + host.view("featureImgNext").getVisibility());
            for (int c = 0; c < pager.getChildCount(); c++) {
                View child = pager.getChildAt(c);
                WebView w = child.findViewById(R.id.feature_webview);
                System.out.println("  child left " + child.getLeft() + " " + shadowOf(w).getLastLoadedUrl());
            }
            host.click("featureImgNext");
        }
    }
}
