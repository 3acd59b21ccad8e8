/*
 * Walks lesson 1's training list and its four training screens through `AppHost`. Each test first
 * calls `openList`, which launches the app, starts recording media players and asset sources, and
 * stores the answer-history preference before opening the list. `open` then picks a training by
 * its zero-based row, which is also its position in the footer paging. The results are read back
 * through the answer panels, the screen's `SoundPool` via `effectPlayed`, and the stored learned
 * state via `learned`. The intended answers placed by the tests match the ones `JudgeRulesTest`
 * feeds straight to the models.
 */
package com.garrebex.vlj_g_b1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_g_b1.training.PatternJubakoActivity;
import com.garrebex.vlj_g_b1.training.PatternNormalActivity;
import com.garrebex.vlj_g_b1.training.PatternTenseActivity;
import com.garrebex.vlj_g_b1.training.PatternUtiYosoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Lesson 1's training list and its four training screens, opened from the top screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TrainingTest {

    /**
     * Set by `openList`, so every test must call it before any other helper.
     */
    private AppHost host;
    /**
     * Filled by the create listener in creation order, so the newest player is always the last
     * element.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Test
    public void listShowsTrainingsWithStarsAndTogglesLearnedState() {
        openList("1");
        ListView list = host.view("listView1");
        assertEquals(4, list.getCount());
        assertEquals("Q1 文をつくろう", ((TextView) list.getChildAt(0).findViewById(R.id.questionText)).getText().toString());
        assertEquals("Q4 だれがどこへ？", ((TextView) list.getChildAt(3).findViewById(R.id.questionText)).getText().toString());
        ImageView star = list.getChildAt(0).findViewById(R.id.rowImgStar);
        // With nothing stored, the star shows the not-yet picture.
        assertEquals(R.drawable.img_common_yet, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        // The first click stores 1 and shows the correct picture; the second stores 2 and shows
        // the incorrect one.
        assertEquals(Integer.valueOf(1), learned(1));
        assertEquals(R.drawable.img_common_correct, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(Integer.valueOf(2), learned(1));
        assertEquals(R.drawable.img_common_incorrect, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void normalScreenJudgesIntendedAnswerAndDialogShowsAnswerImageAndVoice() throws IOException {
        openList("1");
        open(0, PatternNormalActivity.class);
        // Choice 1 goes into slot 1 and choice 4 into slot 2, which is the intended answer for
        // training 1.
        placeNormal("layout_choice_4");
        assertJudgedRight(1);

        // The panel's button opens the answer dialog, which shows the answer picture and speaks its voice.
        host.click("btn_answer_dialog_ask");
        assertNotNull(host.dialog());
        ImageView picture = host.view("img_answer_dialog_popup");
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 0);
        // The app opens the same asset, and the descriptor transform set in `openList` turns
        // either descriptor into `asset@<start offset>`. This lets the expected source be built
        // here and compared with the player's.
        AssetFileDescriptor voice = host.current().getAssets().openFd("sounds/training_promotion/train_01_a.wav");
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("asset@" + voice.getStartOffset()), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
    }

    @Test
    public void tenseScreenJudgesIntendedAnswerAndDialogNextMovesOn() throws IOException {
        openList("1");
        open(1, PatternTenseActivity.class);
        // Answer 1 holds the example, so the three choices fill answers 2 to 4.
        host.drag("text_choice_1", "layout_training_tense_answer_2");
        host.drag("text_choice_2", "layout_training_tense_answer_3");
        host.drag("text_choice_3", "layout_training_tense_answer_4");
        assertJudgedRight(2);

        // The dialog plays the voice at once; only when it can't be opened does it stay on its
        // result view, whose next button moves on.
        voiceFails("train_02_a.wav");
        host.click("btn_answer_dialog_ask");
        assertEquals(View.VISIBLE, host.view("btn_answer_dialog_next").getVisibility());
        host.click("btn_answer_dialog_next");
        host.current(PatternJubakoActivity.class);
        // Next from training 2 opens training 3, counted out of lesson 1's four trainings.
        assertEquals("3/4", host.text("text_paging"));
    }

    @Test
    public void jubakoScreenJudgesIntendedAnswer() {
        openList("1");
        open(2, PatternJubakoActivity.class);
        WebView placeholder = host.view("text_choice_placeholder_1");
        // The placeholder gets its HTML as data instead of a URL, so the shadow reports a MIME
        // type rather than a loaded URL.
        assertEquals("text/html", shadowOf(placeholder).getLastLoadDataWithBaseURL().mimeType);
        host.drag("text_choice_1", "layout_training_jubako_answer_2_1");
        host.drag("text_choice_2", "layout_training_jubako_answer_3_1");
        host.drag("text_choice_3", "layout_training_jubako_answer_4_1");
        assertJudgedRight(3);
    }

    @Test
    public void utiYosoScreenUndoClearsAnswersAndJudgesIntendedAnswer() {
        openList("1");
        open(3, PatternUtiYosoActivity.class);
        View choice = host.view("text_choice_1");
        // The choice's on-screen position is recorded so the test can check that undo moves it
        // back to the same spot.
        int[] before = AppHost.onScreen(choice);
        host.drag("text_choice_1", "layout_training_utiyoso_answer_center_1");
        View slot = host.view("layout_training_utiyoso_answer_center_1");
        // A placed choice marks its slot with this tag, and undo clears it.
        assertNotNull(slot.getTag(R.id.tag_training_common_answer_choice_id));
        host.click("button_footer_undo");
        assertNull(slot.getTag(R.id.tag_training_common_answer_choice_id));
        assertArrayEquals(before, AppHost.onScreen(choice));

        host.drag("text_choice_1", "layout_training_utiyoso_answer_center_1");
        host.drag("text_choice_2", "layout_training_utiyoso_answer_center_2");
        host.drag("text_choice_3", "layout_training_utiyoso_answer_center_3");
        assertJudgedRight(4);
    }

    @Test
    public void wrongAnswerShowsIncorrectPanelStoresTwoAndOnceMoreResets() throws IOException {
        openList("1");
        open(0, PatternNormalActivity.class);
        View choice = host.view("layout_choice_1");
        int[] before = AppHost.onScreen(choice);
        // Choice 2 in slot 2 is a dummy, so this answer must be judged wrong.
        placeNormal("layout_choice_2");
        // Placing a choice moves it onto its slot, so choice 1 now sits exactly where answer slot
        // 1 is.
        assertArrayEquals(AppHost.onScreen(host.view("layout_answer_1")), AppHost.onScreen(choice));
        host.click("button_footer_judge");
        assertEquals(View.VISIBLE, host.view("resultNGFrameLayout").getVisibility());
        assertEquals(View.INVISIBLE, host.view("resultFrameLayout").getVisibility());
        assertTrue(effectPlayed(R.raw.se_buuu));
        // A wrong answer stores 2, the same value the list's star shows as incorrect.
        assertEquals(Integer.valueOf(2), learned(1));

        // Once more, in the dialog's result view (shown when the voice can't be opened), takes the
        // answers back and hides the panel.
        voiceFails("train_01_a.wav");
        host.click("btn_answer_dialog_incorrect_hyouji");
        assertEquals(View.VISIBLE, host.view("btn_answer_dialog_once_more").getVisibility());
        host.click("btn_answer_dialog_once_more");
        // Once more closes the dialog, brings the answer area back and returns the placed choices
        // to where they started.
        assertNull(host.dialog());
        assertEquals(View.INVISIBLE, host.view("resultNGFrameLayout").getVisibility());
        assertEquals(View.VISIBLE, host.view("layout_training_answer_parent").getVisibility());
        assertArrayEquals(before, AppHost.onScreen(choice));
    }

    @Test
    public void answersAreNotStoredWhenHistoryIsOff() {
        openList("2");
        open(0, PatternNormalActivity.class);
        placeNormal("layout_choice_4");
        host.click("button_footer_judge");
        assertEquals(View.VISIBLE, host.view("resultFrameLayout").getVisibility());
        // With history mode `2`, judging still shows the result, but no row is written for the
        // training.
        assertNull(learned(1));
    }

    @Test
    public void footerMovesThroughTrainingsBackReturnsAndMenuClosesList() {
        openList("1");
        open(0, PatternNormalActivity.class);
        assertEquals("1/4", host.text("text_paging"));
        host.click("button_footer_next");
        host.current(PatternTenseActivity.class);
        assertEquals("2/4", host.text("text_paging"));
        host.click("button_footer_prev");
        host.current(PatternNormalActivity.class);
        assertEquals("1/4", host.text("text_paging"));
        host.click("headerImgBack");
        host.current(TrainingList1Activity.class);

        open(3, PatternUtiYosoActivity.class);
        // On the last training of the list, the header's next arrow leaves for lesson selection.
        host.click("headerImgNext");
        host.current(LessonSelectionActivity.class);
    }

    /** Starts the app, sets the answer-history mode and opens lesson 1's training list. */
    private void openList(String history) {
        // Each call launches a fresh app and replaces the field, so a test works with one launch
        // at a time.
        host = AppHost.launch();
        // Set before any screen opens, so the players made by the training screens and their
        // dialogs are all recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // File descriptors cannot be compared directly, so any descriptor-backed source becomes a
        // string of its start offset, which `voiceFails` and the dialog checks rebuild from the
        // same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // `commit()` writes the value synchronously, so it is already stored when the screens read
        // it. `1` stores answers and `2` does not.
        host.current().getSharedPreferences("grammer", Context.MODE_PRIVATE).edit()
                .putString("answer_histry", history).commit();
        host.click("startBtn");
        // Row 1 of the lesson list opens lesson 1, whose training list follows the
        // `frameLayoutTraning` click.
        host.click("listView1:1");
        host.click("frameLayoutTraning");
        host.current(TrainingList1Activity.class);
    }

    private <T extends Activity> void open(int row, Class<T> screen) {
        // Rows count from 0: row 0 is Q1 and shows `1/4`, and row 3 is the fourth training.
        host.click("listView1:" + row);
        host.current(screen);
    }

    /** Type 1: touch answer slot 1 and place choice 1 there, then slot 2 and the given choice. */
    private void placeNormal(String second) {
        // Type 1 places by touch: an answer slot is touched first, then the choice that should go
        // into it.
        host.tap("img_answer_1");
        host.tap("layout_choice_1");
        host.tap("img_answer_2");
        host.tap(second);
    }

    /**
     * A right answer shows the OK panel, plays the OK sound and stores 1 for the training.
     */
    private void assertJudgedRight(int trainingId) {
        host.click("button_footer_judge");
        assertEquals(View.VISIBLE, host.view("resultFrameLayout").getVisibility());
        assertEquals(View.INVISIBLE, host.view("resultNGFrameLayout").getVisibility());
        assertTrue(effectPlayed(R.raw.se_ok));
        assertEquals(Integer.valueOf(1), learned(trainingId));
    }

    /** The device can't open this answer voice. */
    private void voiceFails(String voice) throws IOException {
        AssetFileDescriptor fd = host.current().getAssets().openFd("sounds/training_promotion/" + voice);
        // Any later attempt to open this asset as a player's source throws `IOException`, as on a
        // device that cannot read it.
        ShadowMediaPlayer.addException(DataSource.toDataSource("asset@" + fd.getStartOffset()), new IOException("unreadable"));
    }

    /** The device finishes loading the screen's sound effect; says whether the screen played it. */
    private boolean effectPlayed(int sound) {
        // Read by reflection from the current screen's field named `soundPool`.
        SoundPool pool = ReflectionHelpers.getField(host.current(), "soundPool");
        // The shadow pool does not finish loading on its own. Reporting this sound as loaded lets
        // a screen that waits for the load play it before the check.
        shadowOf(pool).notifyResourceLoaded(sound, true);
        return shadowOf(pool).wasResourcePlayed(sound);
    }

    /** The stored learned state of a training, or null when none is stored. */
    private Integer learned(int trainingId) {
        // Opens a fresh read-only connection on each call and closes it in the `finally` block, so
        // the result always reflects what the app has committed.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(host.current().getDatabasePath("grammar_memorization.sqlite").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT is_learned FROM grammar_memorization WHERE training_id = ?",
                new String[] {String.valueOf(trainingId)})) {
            // Null when no row exists for the training, as when nothing was ever stored or history
            // is off.
            return c.moveToFirst() ? c.getInt(0) : null;
        } finally {
            db.close();
        }
    }
}
