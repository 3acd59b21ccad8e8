/*
 * Launches the app once, applies the `clicks` system property's steps in order, and then records
 * the screen it lands on. Steps are separated by commas. `back`, `tap:` and `drag:` go to their
 * own `AppHost` calls, and anything else is passed to `host.click`. The view tree, the intents the
 * app sent and any showing dialog are written as text. Pictures are drawn into the directory named
 * by the `out` property, which defaults to `target` and must already exist.
 */
package com.garrebex.vlj_g_b1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The start: runs the app on Robolectric, the device here. Launches the launcher, applies the
 * clicks given as -Dclicks=a,b,list:2,back,tap:c,drag:d>e (view id names; list:N clicks a list's
 * row N; back is the back key; tap:ID taps a view and drag:FROM>TO drags one view onto another with
 * a finger), then writes the shown screen's view tree to target/screen.txt and its picture
 * to target/screen.png (and a showing dialog's to target/dialog.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    @Test
    public void run() throws IOException {
        AppHost host = AppHost.launch();
        String clicks = System.getProperty("clicks", "");
        // With the property unset, the split gives one empty string, and doubled or trailing
        // commas give more; each is skipped below.
        for (String click : clicks.split(",")) {
            if (click.isEmpty()) {
                continue;
            }
            System.out.println("click " + click);
            if (click.equals("back")) {
                host.back();
            } else if (click.startsWith("tap:")) {
                host.tap(click.substring(4));
            } else if (click.startsWith("drag:")) {
                // `drag:text_choice_1>layout_answer_1` splits into `text_choice_1` and
                // `layout_answer_1`. A step without `>` has no second end and stops the run.
                String[] ends = click.substring(5).split(">");
                host.drag(ends[0], ends[1]);
            } else {
                // This includes the `list:N` form, which `host.click` resolves itself.
                host.click(click);
            }
        }
        Activity activity = host.current();
        String dir = System.getProperty("out", "target");
        try (PrintWriter out = new PrintWriter(dir + "/screen.txt", "UTF-8")) {
            out.println("screen: " + activity.getClass().getName());
            // The intents the app handed out during the steps, such as requests to open a page
            // outside the app, listed by action and data.
            for (Intent intent : host.sent) {
                out.println("sent: " + intent.getAction() + " " + intent.getDataString());
            }
            // The screen is dumped from the window's decor view, so the system frame around the
            // app's content is included.
            dump(out, activity.getWindow().getDecorView(), "");
            Dialog dialog = host.dialog();
            if (dialog != null) {
                out.println("dialog:");
                dump(out, dialog.getWindow().getDecorView(), "");
                // The dialog's picture is drawn while the writer is still open; the screen's own
                // picture is drawn after it closes.
                draw(dialog.getWindow().getDecorView(), dir + "/dialog.png");
            }
        }
        draw(activity.getWindow().getDecorView(), dir + "/screen.png");
        System.out.println("screen: " + activity.getClass().getName() + "; wrote " + dir + "/screen.txt and screen.png");
    }

    /**
     * Writes one line per view, depth first, indented two spaces per level. A `GONE` view and
     * everything under it are left out, while an `INVISIBLE` view is kept and marked.
     */
    private static void dump(PrintWriter out, View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // `getResourceEntryName` throws for ids that are not resource ids, such as ones
            // generated at run time, and the raw number is written instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks in the text are written as `\n` so each view stays on one line of the
            // dump.
            line.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
        }
        if (view instanceof WebView) {
            line.append(loaded(shadowOf((WebView) view)));
        }
        out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(out, group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** What a WebView was given: the URL it loaded, else the text of the html handed to it as data. */
    private static String loaded(ShadowWebView web) {
        // A loaded URL takes precedence; data handed over with `loadDataWithBaseURL` is only
        // reported when no URL was loaded.
        if (web.getLastLoadedUrl() != null) {
            return " url " + web.getLastLoadedUrl();
        }
        if (web.getLastLoadDataWithBaseURL() == null) {
            return "";
        }
        String html = web.getLastLoadDataWithBaseURL().data;
        // First removes `style` blocks along with their contents, then every other tag, then
        // collapses whitespace. For example, `<style>p{}</style><p>a\n b</p>` becomes `a b`.
        return " html \"" + html.replaceAll("(?s)<style.*?</style>|<[^>]*>", " ").replaceAll("\\s+", " ").trim() + '"';
    }

    private static void draw(View view, String path) throws IOException {
        // `Bitmap.createBitmap` rejects a width or height of 0, so a view that was never laid out
        // still gets a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        AppHost.draw(view, new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
