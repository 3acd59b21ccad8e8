/*
 * Tests the language dialog, the settings screen, the link banners and the test file browser by
 * driving the app through AppHost. Each test starts from AppHost.launch, and AppHost.click settles
 * the screen after every click. Results are read from three places: the views, the "grammer"
 * shared preferences and the grammar_memorization table of the app's SQLite database. Intents
 * without a component land in host.sent in the order they were started, so link checks compare
 * ordered URL lists and assume nothing else was sent earlier in the test.
 */
package com.garrebex.vlj_g_b1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_common.init.LangConf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Language, settings, links, file browser. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsLinksTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void languageButtonSwitchesToEnglish() {
        AppHost host = AppHost.launch();
        // A language of version 0 (sorted first) must stay out of the dialog.
        SQLiteDatabase db = memorizationDb();
        // The inserted row needs all four lang columns, and LangConf.init then runs again on the
        // changed database so the dialog opened below sees it.
        db.execSQL("INSERT INTO lang VALUES (?, ?, ?, ?)", new Object[] {"ko", "한국어", 0, 0});
        LangConf.init(context, db);
        db.close();

        host.click("jpnBtn");
        ListView list = host.view("language_selection");
        // Only the two existing languages are counted, so the version-0 row was left out.
        assertEquals(2, list.getCount());
        assertEquals("日本語", rowText(list, 0));
        assertEquals("English", rowText(list, 1));
        // The name:position form makes AppHost click list position 1, which is the English row.
        host.click("language_selection:1");

        assertNull(host.dialog());
        // The choice is saved twice: its code under select_lang and its display name under
        // select_lang_disp.
        assertEquals("en", prefs().getString("select_lang", null));
        assertEquals("English", prefs().getString("select_lang_disp", null));
        assertEquals("English", host.text("jpnBtn"));
        assertEquals("Ezoe-shiki", host.text("ezoesikiMenuBtn"));

        // Opened again, the dialog checks the saved language; OK closes it.
        host.click("jpnBtn");
        ListView again = host.view("language_selection");
        // getChildAt(1) is row 1 only because the list starts at its first item.
        assertEquals(View.VISIBLE, again.getChildAt(1).findViewById(R.id.language_select_row_checked).getVisibility());
        host.click("language_selection_ok");
        assertNull(host.dialog());

        // Back right after a tap closes it before the row is applied: nothing changes.
        host.click("jpnBtn");
        ListView third = host.view("language_selection");
        // The row is tapped directly, without the settle that host.click adds, so the back press
        // below comes before the row is applied.
        third.performItemClick(third.getChildAt(0), 0, 0);
        host.dialog().onBackPressed();
        host.settle();
        assertNull(host.dialog());
        assertEquals("en", prefs().getString("select_lang", null));
        assertEquals("English", host.text("jpnBtn"));
    }

    @Test
    public void settingsCycleHistoryModeClearHistoryAndOpenPages() {
        AppHost host = openTrainingList();
        host.click("headerImgNext");
        host.current(SettingActivity.class);
        // Each press moves answer_histry one step through "1", "2", "0", starting from "1" on the
        // first press.
        host.click("answerHistryControlBtn");
        assertEquals("1", prefs().getString("answer_histry", null));
        host.click("settingImgClose");
        // Starring the first training row marks it learned, and learned() reads 1.
        host.click("rowImgStar");
        assertEquals(1, learned());

        host.click("headerImgNext");
        host.click("answerHistryControlBtn");
        assertEquals("2", prefs().getString("answer_histry", null));
        host.click("answerHistryControlBtn");
        assertEquals("0", prefs().getString("answer_histry", null));
        // This opens a confirmation dialog, and the history stays until it is accepted.
        host.click("frameLayout2");
        assertEquals(1, learned());
        // button1 is Android's own id, which AppHost.view finds through its lookup in the
        // "android" package.
        host.click("button1");
        assertEquals(0, learned());

        host.click("userAgreementTxt");
        host.click("privacyPolicyTxt");
        // Indices 0 and 1 hold because these two pages are the only intents sent in this test.
        assertEquals("http://www.app-site.example/termsofuse", host.sent.get(0).getDataString());
        assertEquals("http://www.app-site.example/privacy", host.sent.get(1).getDataString());
        assertEquals(Intent.ACTION_VIEW, host.sent.get(1).getAction());

        host.click("settingImgClose");
        host.current(TrainingList1Activity.class);
        ImageView star = host.view("rowImgStar");
        // With the history cleared, the training row shows its not-yet image again.
        assertEquals(R.drawable.img_common_yet, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bannersOpenLinksWithJapanesePages() {
        AppHost host = AppHost.launch();
        host.click("startBtn");
        // Every banner opens LinkActivity, and back returns to the screen that opened it.
        host.click("listView1:1");
        host.click("frameLayoutKaiwabun");
        host.current(ConversationActivity.class);
        host.click("img_advertisement");
        host.current(LinkActivity.class);
        host.back();
        host.click("flamelayoutchBtnCentor");
        host.current(LearningActivity.class);
        host.click("img_advertisement");
        host.current(LinkActivity.class);
        host.back();
        host.click("falamelayoutChBtnRight");
        host.current(TrainingList1Activity.class);
        host.click("img_advertisement");

        // The third banner's LinkActivity is the one that clickLinks checks.
        assertEquals(urls("link_main", "link_partner", "link_school"), clickLinks(host));
    }

    @Test
    public void linksOpenEnglishPagesAfterChoosingEnglishInSettings() {
        AppHost host = openTrainingList();
        host.click("headerImgNext");
        host.click("jpnBtn");
        host.click("language_selection:1");
        assertEquals("English", host.text("jpnBtn"));
        // The English choice also relabels the settings header, not only the button.
        assertEquals("Settings", host.text("headerTxtTitle"));
        host.click("settingImgClose");
        host.click("img_advertisement");

        assertEquals("Learn more Japanese", host.text("linkImgHeadingTextView"));
        assertEquals(urls("link_main_en", "link_partner_en", "link_school_en"), clickLinks(host));
    }

    @Test
    public void fileBrowserListsAppFilesAndOpensFolder() {
        AppHost host = AppHost.launch();
        host.click("topTxtTest");
        host.current(TestFileManager.class);
        List<String> names = names(host.view("listView1"));
        for (String folder : new String[] {"html", "images", "sounds", "movies", "zip"}) {
            assertTrue(folder, names.contains(folder));
        }

        // names keeps the list's order, so the index of "html" is the list position to click.
        host.click("listView1:" + names.indexOf("html"));
        assertTrue(names(host.view("listView1")).contains("hinshi_ichiran_ja.html"));
    }

    /**
     * Opens the training list of the lesson at list position 1, through the lesson menu.
     */
    private static AppHost openTrainingList() {
        AppHost host = AppHost.launch();
        host.click("startBtn");
        host.click("listView1:1");
        host.click("frameLayoutTraning");
        host.current(TrainingList1Activity.class);
        return host;
    }

    /**
     * Every intent in host.sent must be a view action, including any sent before these three
     * clicks.
     */
    private static List<String> clickLinks(AppHost host) {
        host.current(LinkActivity.class);
        host.click("linkBtnTap");
        host.click("nttLinkImg");
        host.click("schoolLinkImg");
        List<String> urls = new ArrayList<>();
        for (Intent intent : host.sent) {
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            urls.add(intent.getDataString());
        }
        return urls;
    }

    /**
     * Builds the expected link URLs in the order the pages are given.
     */
    private static List<String> urls(String... pages) {
        List<String> urls = new ArrayList<>();
        for (String page : pages) {
            urls.add("http://app-links.example/app/" + page);
        }
        return urls;
    }

    /**
     * Each adapter item is cast to File, so the list must hold File items.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((File) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /**
     * The position is used as a child index, which matches only while the first visible row is 0.
     */
    private static String rowText(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.language_select_row_lang)).getText().toString();
    }


    private SharedPreferences prefs() {
        return context.getSharedPreferences("grammer", Context.MODE_PRIVATE);
    }

    /**
     * Opened read-write on each call, so the caller must close it.
     */
    private SQLiteDatabase memorizationDb() {
        return SQLiteDatabase.openDatabase(context.getDatabasePath("grammar_memorization.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /** The learned state of the lesson's first training, -1 when it has none. */
    private int learned() {
        // The cursor closes before the database, which closes even when the query throws.
        SQLiteDatabase db = memorizationDb();
        // Sorting by training_id makes the first row the lowest training, and an empty table gives
        // -1.
        try (Cursor c = db.rawQuery("SELECT is_learned FROM grammar_memorization ORDER BY training_id", null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            db.close();
        }
    }
}
