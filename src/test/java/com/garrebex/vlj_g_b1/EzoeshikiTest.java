/*
 * Drives the Ezoe-shiki part of the app through `AppHost`, from the top screen down to the detail
 * pages. Each test starts with `openMenu`, optionally picking English first. The features pager is
 * read through `shownPage`, and the list pages are followed through `followFirstLink`. Resource
 * ids whose names carry a loop counter are looked up by name with `id`. Every test ends by
 * checking which activity a back action returns to.
 */
package com.garrebex.vlj_g_b1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garrebex.vlj_g_b1.ezoeshiki.EzoeModalActivity;
import com.garrebex.vlj_g_b1.ezoeshiki.HTMLViewActivity;
import com.garrebex.vlj_g_b1.ezoeshiki.HierarchicalStructure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Ezoe-shiki menu, its features pager, the hierarchical-structure demo and the two lists. */
@RunWith(RobolectricTestRunner.class)
public class EzoeshikiTest {

    /**
     * Every page URL asserted below is this prefix plus a file name, and it matches the files the
     * launcher unpacks under `getFilesDir()/html`, which the tests also check on disk.
     */
    private static final String HTML = "file:///data/data/com.garrebex.vlj_g_b1/files/html/";

    @Test
    public void menuShowsFourTilesWithEnglishCaptions() {
        // English is chosen here, so every caption below is expected in English rather than the
        // Japanese shown by default.
        AppHost host = openMenu(true);
        assertEquals("Ezoe-shiki", host.text("headerTxtTitle"));
        assertEquals("How Japanese works", host.text("ezoeshikiCenterTextView"));
        assertEquals("Features of Japanese", host.text("ezoeshikiFeaturesTextView"));
        assertEquals("Parts of speech", host.text("kindOfPartOfSpeechTextView"));
        assertEquals("Types of particles", host.text("typeOfParticleTextView"));
        assertEquals("Layered structure", host.text("hierarchicalStructureTextView"));
        // The header's back arrow leaves the menu for the top screen rather than staying in the
        // Ezoe-shiki part.
        host.click("headerImgBack");
        host.current(TopActivity.class);
    }

    @Test
    public void featuresPagerShowsSevenPagesWithArrowsHiddenAtTheEnds() {
        AppHost host = openMenu(true);
        host.click("ezoeshikiFeatures");
        ViewPager pager = host.view("featureViewPager");
        // Each pass checks page `page` and then moves one page on, so the arrows are checked on
        // all seven pages.
        for (int page = 1; page <= 7; page++) {
            assertEquals(HTML + "ezoe_feature" + page + "_en.html", shownPage(pager));
            assertTrue(new File(host.current().getFilesDir(), "html/ezoe_feature" + page + "_en.html").isFile());
            // The previous arrow is hidden only on page 1 and the next arrow only on page 7;
            // hidden means `INVISIBLE`, which keeps the arrow's space in the layout.
            assertEquals(page == 1 ? View.INVISIBLE : View.VISIBLE, host.view("featureImgPrev").getVisibility());
            assertEquals(page == 7 ? View.INVISIBLE : View.VISIBLE, host.view("featureImgNext").getVisibility());
            // Next is clicked on pages 1 to 6, but on page 7 previous is clicked instead, so the
            // loop leaves the pager one page back.
            host.click(page < 7 ? "featureImgNext" : "featureImgPrev");
        }
        // The last click was previous on page 7, so page 6 is expected here.
        assertEquals(HTML + "ezoe_feature6_en.html", shownPage(pager));
        host.click("headerImgBack");
        host.current(EzoeshikiMenuActivity.class);
    }

    @Test
    public void hierarchicalStructureStepsThroughSixStepsAndSpeaksEach() {
        AppHost host = openMenu(false);
        List<MediaPlayer> players = new ArrayList<>();
        // The listener must be set before the screen opens, so that every `MediaPlayer` the screen
        // creates lands in `players` and the newest is always the last element.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host.click("hierarchicalStructure");
        // Shuffle stays disabled until Try is pressed; Try then goes `GONE` and enables both
        // Shuffle and Play.
        assertFalse(host.view("strBtnShuffle").isEnabled());
        host.click("strBtnTry");
        assertEquals(View.GONE, host.view("strBtnTry").getVisibility());
        assertTrue(host.view("strBtnShuffle").isEnabled() && host.view("strBtnPlay").isEnabled());
        for (int step = 1; step <= 6; step++) {
            host.click("strBtnShuffle");
            // Shuffling walks the examples in order and wraps around: step 1 expects `example1`,
            // step 5 `example5`, and step 6 wraps to `example0` because 6 % 6 is 0.
            assertEquals(host.current().getString(id(host, "string", "example" + step % 6)), host.text("strTxtExample"));
            // The count picture is numbered one higher than the example string. Step 1 shows
            // `img_kouzou_count_2`, and step 6 shows `img_kouzou_count_1`.
            assertEquals(id(host, "drawable", "img_kouzou_count_" + (step % 6 + 1)),
                    shadowOf(((ImageView) host.view("strImgCount")).getDrawable()).getCreatedFromResId());
            host.click("strBtnPlay");
            // Each Play creates a new player, so the one just made is the last in the list.
            ShadowMediaPlayer voice = shadowOf(players.get(players.size() - 1));
            // The voice follows the same numbering as the count picture: step 6 expects
            // `jyubako_tutorial1`.
            assertEquals(id(host, "raw", "jyubako_tutorial" + (step % 6 + 1)), voice.getSourceResId());
            // The shadow player runs through to completion, so the test sees the voice finish
            // without waiting.
            assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, voice.getState());
        }
        host.back();
        host.current(EzoeshikiMenuActivity.class);
    }

    @Test
    public void listLinksOpenTheDetailPageWithItsTitle() throws IOException {
        AppHost host = openMenu(false);
        host.click("kindOfPartOfSpeech");
        assertEquals("品詞の種類", host.text("headerTxtTitle"));
        followFirstLink(host, "hinshi_ichiran_ja.html");
        assertEquals("名詞", host.text("headerTxtTitle"));
        // The detail page for the first link is a different file from the list page, loaded in the
        // modal's own `WebView`.
        assertEquals(HTML + "hinshi_meishi_ja.html", shadowOf((WebView) host.view("ezoeModalWebView")).getLastLoadedUrl());
        // Closing the modal returns to the list screen that opened it.
        host.click("ezoeModalImgClose");
        host.current(HTMLViewActivity.class);
        // Back from the list screen leaves the next click on the Ezoe-shiki menu.
        host.click("headerImgBack");

        host.click("typeOfParticle");
        assertEquals("助詞の種類", host.text("headerTxtTitle"));
        followFirstLink(host, "joshi_ichiran_ja.html");
        assertEquals("助詞「が」", host.text("headerTxtTitle"));
        assertEquals(HTML + "joshi_ga_ja.html", shadowOf((WebView) host.view("ezoeModalWebView")).getLastLoadedUrl());
        // Only the key-down event is sent, and straight to the modal activity, so this checks that
        // the modal leaves on the down event alone.
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Lets the finish and the return to the previous screen take effect before the current
        // activity is checked.
        host.settle();
        host.current(HTMLViewActivity.class);
        host.back();
        host.current(EzoeshikiMenuActivity.class);
    }

    /** Starts the app, chooses English on the top screen if asked, and opens the Ezoe-shiki menu. */
    private static AppHost openMenu(boolean english) {
        AppHost host = AppHost.launch();
        if (english) {
            host.click("jpnBtn");
            // Follows the `list:N` form, choosing row 1 of the `language_selection` list shown
            // after `jpnBtn`.
            host.click("language_selection:1");
        }
        host.click("ezoesikiMenuBtn");
        host.current(EzoeshikiMenuActivity.class);
        return host;
    }

    /** Checks the list page shown, then taps its first link as the WebView hands it to its client. */
    private static void followFirstLink(AppHost host, String listPage) throws IOException {
        host.current(HTMLViewActivity.class);
        WebView list = host.view("kindWebView");
        // The list screen must have loaded the named page from the unpacked html folder before its
        // link is followed.
        assertEquals(HTML + listPage, shadowOf(list).getLastLoadedUrl());
        // The link is taken from the unpacked file itself, so the test follows whatever the page
        // actually contains.
        String page = new String(Files.readAllBytes(new File(host.current().getFilesDir(), "html/" + listPage).toPath()),
                StandardCharsets.UTF_8);
        // Matches only hrefs that start with `?`, meaning links made of a query alone that resolve
        // against the list page's own URL.
        Matcher link = Pattern.compile("href=\"(\\?[^\"]*)\"").matcher(page);
        assertTrue(link.find());
        // The `&amp;` escapes of the HTML attribute are undone before the query is added to the
        // page URL, so `?a=1&amp;b=2` becomes `...list.html?a=1&b=2`. The client must return true,
        // meaning it handles the link itself instead of letting the `WebView` load it.
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list,
                HTML + listPage + link.group(1).replace("&amp;", "&")));
        // The client starts the modal, and settling lets it come up before the current activity is
        // checked.
        host.settle();
        host.current(EzoeModalActivity.class);
    }

    /** The url loaded in the pager's page that is scrolled into view. */
    private static String shownPage(ViewPager pager) {
        // A `ViewPager` lays its pages out side by side and scrolls to one of them. The page in
        // view is the child whose left edge equals the scroll offset, and children need not be in
        // page order, so all of them are checked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return shadowOf((WebView) page.findViewById(R.id.feature_webview)).getLastLoadedUrl();
            }
        }
        // Null when no child lines up with the scroll offset, as during a scroll that has not
        // settled.
        return null;
    }


    private static int id(AppHost host, String type, String name) {
        // `getIdentifier` returns 0 when no resource of that type and name exists, so a missing
        // resource shows up as an id of 0 in the assertions.
        return host.current().getResources().getIdentifier(name, type, host.current().getPackageName());
    }
}
