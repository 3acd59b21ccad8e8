/*
 * Tests the lesson list, the lesson menu, the conversation screen with its listen, video and
 * detail views, and the learning screen with its explanation and example pages. launch wraps
 * AppHost.launch and records each MediaPlayer the app creates. A test saves players.size() before
 * an action, and voices(from) later lists the raw resources of the players made after that count.
 * Pages are checked in place: AppHost draws a frame on each step, so finished animations stand at
 * their end positions. Those positions are read back as window coordinates through the ViewPager's
 * children.
 */
package com.garrebex.vlj_g_b1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lessons, conversation, learning. */
@RunWith(RobolectricTestRunner.class)
public class LessonsConversationLearningTest {

    /**
     * Players in creation order, filled by the listener set in launch; voices indexes into this
     * list.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** Starts the app and records every player it makes. */
    private AppHost launch() {
        AppHost host = AppHost.launch();
        // The listener is set only after launch returns, so players made during the splash are not
        // recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return host;
    }

    @Test
    public void lessonsShowStarsAndOpenTheLessonMenu() {
        AppHost host = launch();
        // Writes straight into the app's memorization table before the lesson list is opened.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                host.current().getDatabasePath("grammar_memorization.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Lesson 1 gets every one of its trainings learned, which makes a full star.
        db.execSQL("INSERT INTO grammar_memorization (lesson_id, training_id, is_learned)"
                + " SELECT lesson_id, id, 1 FROM training WHERE lesson_id = ?", new Object[] {1});
        // Lesson 2 has one of its trainings learned: a half star.
        db.execSQL("INSERT INTO grammar_memorization (lesson_id, training_id, is_learned)"
                + " SELECT lesson_id, MIN(id), 1 FROM training WHERE lesson_id = ?", new Object[] {2});
        db.close();

        // The stars are set above and are expected when the lesson list loads below.
        host.click("startBtn");
        host.current(GrammarSelectionActivity.class);
        ListView list = host.view("listView1");
        // rowTexts reads only the rows on screen, which here are all four.
        assertEquals(Arrays.asList("はじめての助詞", "へ：行き先", "を：動作の対象", "で：動作の場所"), rowTexts(list));
        // Rows 1, 2 and 3 are lessons 1, 2 and 3, so they show full, half and no star for the rows
        // set above.
        assertEquals(R.drawable.img_memolearn_full, star(list, 1));
        assertEquals(R.drawable.img_memolearn_half, star(list, 2));
        assertEquals(R.drawable.img_memolearn_none, star(list, 3));

        host.click("listView1:1");
        host.current(LessonSelectionActivity.class);
        host.click("frameLayoutKaiwabun");
        host.current(ConversationActivity.class);
        assertEquals("けさどこへいきましたか？", host.text("convTxtMike"));
        // headerImgBack returns to the lesson menu before each next menu button.
        host.click("headerImgBack");
        host.click("frameLayoutbunpou");
        host.current(LearningActivity.class);
        host.click("headerImgBack");
        host.click("frameLayoutTraning");
        host.current(TrainingList1Activity.class);
    }

    @Test
    public void englishShowsEnglishLessonNamesAndLabels() {
        AppHost host = launch();
        host.click("jpnBtn");
        // Chooses the English row in the top screen's dialog before any lesson screen is opened.
        host.click("language_selection:1");

        host.click("startBtn");
        assertEquals(Arrays.asList("First particles", "He (e): where you go", "Wo (o): what you act on", "De: where you do it"),
                rowTexts(host.view("listView1")));
        // The lesson chosen does not matter: only its menu labels are checked.
        host.click("listView1:2");
        assertEquals("Lesson menu", host.text("headerTxtTitle"));
        assertEquals("Conversation", host.text("lessonSelectionBtnConversationText"));
        assertEquals("Grammar", host.text("lessonSelectionBtnLearningItemtText"));
        assertEquals("Training", host.text("lessonSelectionBtnTrainingText"));
    }

    @Test
    public void conversationShowsSceneListensAndOpensDetail() {
        AppHost host = launch();
        host.click("startBtn");
        host.click("listView1:2");
        host.click("frameLayoutKaiwabun");

        // The same instance is expected back once the detail screen closes.
        ConversationActivity conversation = host.current(ConversationActivity.class);
        assertEquals("きのうなにをたべましたか？", host.text("convTxtMike"));
        assertEquals("さかなとなっとうをたべました。", host.text("convTxtYamada"));
        assertEquals(R.drawable.img_kaiwabun_yamadasan, image(host.view("convImgMike")));
        assertEquals(R.drawable.img_kaiwabun_nakamurasan, image(host.view("convImgYamada")));

        // Listen: the first speaker is bold while talk_02_01 plays, then the second with talk_02_02.
        int from = players.size();
        // performClick is used instead of host.click, which would settle, so the first check sees
        // the start of playback.
        host.view("convBtnListen").performClick();
        TextView mike = host.view("convTxtMike");
        TextView yamada = host.view("convTxtYamada");
        assertTrue(bold(mike));
        assertFalse(bold(yamada));
        // runUntil steps the looper 50 ms at a time until playback reaches the second line.
        host.runUntil(() -> bold(yamada), 5000);
        assertFalse(bold(mike));
        // About three seconds of settling let the second clip end, which clears its bold.
        host.settle();
        assertFalse(bold(yamada));
        // Only players with a raw resource count, and there are exactly two, in playing order.
        assertEquals(Arrays.asList(R.raw.talk_02_01, R.raw.talk_02_02), voices(from));

        host.click("convBtnVideo");
        // The video intent is the last one sent because it has no component.
        Intent video = host.sent.get(host.sent.size() - 1);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://video.example/app/grammar_b1/video/s002/talk", video.getDataString());

        // The first balloon opens page 0: each word flies into its panel and the voice plays.
        from = players.size();
        host.click("convTxtMike");
        host.current(ConversationDetailActivity.class);
        // viewPager is a static field of the detail activity, read here without the host's lookup.
        assertEquals(0, ConversationDetailActivity.viewPager.getCurrentItem());
        View page = pageView(ConversationDetailActivity.viewPager, 0);
        assertWordsInPanels(page);
        assertEquals(Arrays.asList(R.raw.talk_02_01), voices(from));

        // Replay, enabled once the voice has ended, runs it all again.
        assertTrue(host.view("fconvDetBtnReplay").isEnabled());
        from = players.size();
        host.click("fconvDetBtnReplay");
        assertWordsInPanels(pageView(ConversationDetailActivity.viewPager, 0));
        assertEquals(Arrays.asList(R.raw.talk_02_01), voices(from));

        // Recreated from its saved state, as after the process was ended in the background, it runs again.
        host.recreate();
        assertWordsInPanels(pageView(ConversationDetailActivity.viewPager, 0));

        host.click("fconvDetBtnClose");
        // Closing finishes the detail activity, and AppHost resumes the activity below it rather
        // than building a new one.
        assertEquals(conversation, host.current());
    }

    @Test
    public void learningShowsExplanationPagesAndExamples() {
        AppHost host = launch();
        host.click("startBtn");
        host.click("listView1:3");
        host.click("frameLayoutbunpou");

        host.current(LearningActivity.class);
        // Lesson 3's learning screen shows its own scene and box images.
        assertEquals(R.drawable.ill_bv1_d2_learn_d_scean3c, image(host.view("learnImgDisplay")));
        assertEquals(R.drawable.jyubako_detail_3a_3, image(host.view("learnImgJubako")));
        assertEquals(View.VISIBLE, host.view("learnContentLeftImageView").getVisibility());
        // Both buttons must open the same explanation modal, which closes back to the learning
        // screen.
        for (String button : new String[] {"learnImgJubako", "learnBtnKaisetu"}) {
            host.click(button);
            host.current(com.garrebex.vlj_g_b1.ezoeshiki.EzoeModalActivity.class);
            assertEquals("かんけいじょし・で２", host.text("headerTxtTitle"));
            assertEquals("file:///data/data/com.garrebex.vlj_g_b1/files/html/3aj5_ja.html",
                    shadowOf((android.webkit.WebView) host.view("ezoeModalWebView")).getLastLoadedUrl());
            // The loaded URL points into the files directory, and the file must really exist
            // there.
            assertTrue(new File(host.current().getFilesDir(), "html/3aj5_ja.html").isFile());
            host.click("ezoeModalImgClose");
            host.current(LearningActivity.class);
        }

        host.click("learnBtnExample");
        host.current(LearningDetailActivity.class);
        ViewPager pager = host.view("grDtViewPager");
        assertEquals(3, pager.getAdapter().getCount());
        // One running thread per page is expected, counted by pageThreads.
        assertEquals(3, pageThreads());
        int from = players.size();
        // Clicking the first cell plays its clip, and settling lets it end before the listen
        // button plays the example.
        pageView(pager, 0).findViewById(R.id.table11).performClick();
        host.settle();
        host.click("learnDetailListenButton");
        assertEquals(Arrays.asList(R.raw.grammar_03_01_01, R.raw.grammar_03_01), voices(from));

        // Recreated from its saved state, as after the process was ended in the background, a cell still plays.
        host.recreate();
        from = players.size();
        // No settle is needed here because the player is recorded as soon as it is created.
        pageView(host.view("grDtViewPager"), 0).findViewById(R.id.table11).performClick();
        assertEquals(Arrays.asList(R.raw.grammar_03_01_01), voices(from));

        host.click("grDtBtnClose");
        host.current(LearningActivity.class);
        // The static flag is set when the screen closes, and the page threads then have up to five
        // seconds to stop.
        assertTrue(GrammarDetailFragment.isActivityEnd);
        host.runUntil(() -> pageThreads() == 0, 5000);
    }

    /** Page 0's words of scene 2 (きのう なに を たべました か) and the panels they fly to. */
    private static void assertWordsInPanels(View page) {
        int[] panels = {R.id.table11, R.id.table12, R.id.table22, R.id.table42, R.id.table52};
        int[] words = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5};
        int[] art = {R.drawable.img_conversation_detail_kinou, R.drawable.img_conversation_detail_nani,
                R.drawable.img_conversation_detail_wo, R.drawable.img_conversation_detail_tabemashita,
                R.drawable.img_conversation_detail_ka};
        for (int i = 0; i < panels.length; i++) {
            ImageView panel = page.findViewById(panels[i]);
            View word = page.findViewById(words[i]);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(art[i], image(panel));
            assertEquals(View.INVISIBLE, word.getVisibility());
            int[] p = new int[2];
            int[] w = new int[2];
            panel.getLocationInWindow(p);
            word.getLocationInWindow(w);
            assertEquals(p[0] + panel.getWidth() / 2, w[0] + word.getWidth() / 2, 1);
            assertEquals(p[1] + panel.getHeight() / 2, w[1] + word.getHeight() / 2, 1);
        }
        assertEquals(View.INVISIBLE, page.findViewById(R.id.table21).getVisibility());
    }

    /** The clips of the players made since the given count. */
    private List<Integer> voices(int from) {
        List<Integer> voices = new ArrayList<>();
        for (MediaPlayer player : players.subList(from, players.size())) {
            if (shadowOf(player).getSourceResId() > 0) {
                voices.add(shadowOf(player).getSourceResId());
            }
        }
        return voices;
    }

    /** The running animation threads of the example pages. */
    private static int pageThreads() {
        // Counts each thread at most once, using a snapshot of all stack traces, if any of its
        // frames belongs to a class named GrammarDetailFragment$…, that is, a nested or anonymous
        // class of it.
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(GrammarDetailFragment.class.getName() + "$")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private static View pageView(ViewPager pager, int position) {
        // A ViewPager places page n at left n × width, so with a width of 480, page 1 sits at 480.
        // Only attached pages can be found, and the child order is not the page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == position * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        // Only the attached rows are read, so rows scrolled out of view are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.rowTxt)).getText().toString());
        }
        return texts;
    }

    private static boolean bold(TextView view) {
        // A null typeface counts as not bold, and only a style of exactly BOLD counts, so
        // BOLD_ITALIC does not.
        return view.getTypeface() != null && view.getTypeface().getStyle() == Typeface.BOLD;
    }

    private static int star(ListView list, int row) {
        return image(list.getChildAt(row).findViewById(R.id.rowImgStar));
    }

    private static int image(View view) {
        // The result is the resource id the drawable was made from, as the shadow records it,
        // which the checks compare with R.drawable ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
