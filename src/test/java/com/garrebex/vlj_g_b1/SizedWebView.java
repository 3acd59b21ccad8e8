package com.garrebex.vlj_g_b1;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's part for WebViews: Robolectric has no Chromium behind WebView, so a WebView keeps a
 * 0x0 frame. This lets it take the frame its layout gives it, as on a device, so that the training
 * screens' choice views (WebViews) can be placed and dropped onto their slots.
 */
@Implements(WebView.class)
public class SizedWebView extends ShadowWebView {

    @RealObject
    private WebView realWebView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Calls View's own setFrame on the real WebView and skips the shadow's, so the laid-out
        // edges are kept. The result is View's report of whether the frame changed.
        return Shadow.directlyOn(realWebView, View.class, "setFrame",
                ClassParameter.from(int.class, left), ClassParameter.from(int.class, top),
                ClassParameter.from(int.class, right), ClassParameter.from(int.class, bottom));
    }
}
