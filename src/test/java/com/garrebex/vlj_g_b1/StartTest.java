/*
 * Launches the app once and checks what the launcher leaves behind: the html pages unpacked into
 * the files folder, the two SQLite databases created, and the top screen shown and not finishing.
 * The memorization database is opened read-only and closed in a `finally` block, so the check
 * neither changes it nor leaves it open.
 */
package com.garrebex.vlj_g_b1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The launcher's splash unpacks the pages and sets up the databases; the top screen is ready. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSetsUpDataAndShowsTopScreen() {
        AppHost host = AppHost.launch();
        Context context = RuntimeEnvironment.getApplication();

        assertTrue(new File(context.getFilesDir(), "html/hinshi_ichiran_ja.html").isFile());
        // The file is opened directly rather than through the app's helper, so the counts are read
        // from the database exactly as the launcher left it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("grammar_memorization.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor lessons = db.rawQuery("SELECT COUNT(*) FROM lesson", null);
             Cursor trainings = db.rawQuery("SELECT COUNT(DISTINCT type) FROM training", null)) {
            lessons.moveToFirst();
            trainings.moveToFirst();
            // The launcher is expected to have filled three lessons, with trainings of four
            // distinct types between them.
            assertEquals(3, lessons.getInt(0));
            assertEquals(4, trainings.getInt(0));
        } finally {
            db.close();
        }
        assertTrue(context.getDatabasePath("grammar.sqlite").isFile());

        TopActivity top = host.current(TopActivity.class);
        assertEquals("Ver. 3.4.4", host.text("versionTextView"));
        assertEquals("江副式", host.text("ezoesikiMenuBtn"));
        assertNotNull(((ImageView) host.view("topImg")).getDrawable());
        // `GONE` rather than `INVISIBLE`, so the dummy image takes no room in the top screen's
        // layout.
        assertEquals(View.GONE, host.view("topImgDummy").getVisibility());
        assertFalse(top.isFinishing());
    }
}
