package com.garrebex.vlj_g_b1;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrebex.vlj_g_b1.training.PatternJubakoModel;
import com.garrebex.vlj_g_b1.training.PatternNormalModel;
import com.garrebex.vlj_g_b1.training.PatternTenseModel;
import com.garrebex.vlj_g_b1.training.PatternUtiYosoModel;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The four judging models on lesson 1's trainings (ids 1-4), fed the answer structures their
 * screens build: the intended answer is right; a swap, a dummy or a gap is wrong.
 */
@RunWith(RobolectricTestRunner.class)
public class JudgeRulesTest {

    private TrainingDatabaseHelper db;

    @Before
    public void setUp() {
        // The app is launched before the helper is made, so its start-up has run before trainings
        // 1-4 are read.
        AppHost.launch();
        db = new TrainingDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Each test opens its own helper, and this closes it.
        db.close();
    }

    /** Type 1: answer slot number to choice id; へ (1) and いきました (4) belong in slots 1 and 2, を (2) is a dummy. */
    @Test
    public void normal() {
        PatternNormalModel model = new PatternNormalModel(db.findTrainingNormalByTrainingId(1));
        // The keys are answer slots and the values are choice ids. Only this map, with every slot
        // holding its intended choice, passes.
        assertTrue(model.judge(map(1, 1, 2, 4)));
        assertFalse(model.judge(map(1, 4, 2, 1)));
        assertFalse(model.judge(map(1, 1, 2, 2)));
        // Leaving slot 2 empty must fail. Judging needs every slot filled, not just no wrong
        // choice.
        assertFalse(model.judge(map(1, 1)));
    }

    /** Type 2: answer number (slots 2, 4, 1, 3) to choice id; 1 is the example, いった (5) the dummy. */
    @Test
    public void tense() {
        PatternTenseModel model = new PatternTenseModel(db.findTrainingTenseByTrainingId(2));
        assertTrue(model.judge(map(1, 2, 2, 4, 3, 1, 4, 3)));
        assertFalse(model.judge(map(1, 4, 2, 2, 3, 1, 4, 3)));
        assertFalse(model.judge(map(1, 5, 2, 4, 3, 1, 4, 3)));
        // Answer 4 is left out, so even three correct answers must not pass.
        assertFalse(model.judge(map(1, 2, 2, 4, 3, 1)));
    }

    /** Type 3: box [column, row] to jubako id; box 1 holds the example, けさ (5) is a dummy. */
    @Test
    public void jubako() {
        PatternJubakoModel model = new PatternJubakoModel(db.findTrainingJubakoByTrainingId(3));
        assertTrue(model.judge(3, boxes(1, 2, 3, 4)));
        assertFalse(model.judge(3, boxes(1, 3, 2, 4)));
        assertFalse(model.judge(3, boxes(1, 5, 3, 4)));
        assertFalse(model.judge(3, boxes(1, 2, 3)));
    }

    /**
     * Type 4: rows of left/center/right choice ids, 0 for empty; the centres 7, 8, 9 are answered,
     * としょかんで (10) is a dummy. utiyoso_flag 0: a swap inside the centre column keeps the
     * column's ids but puts them in the wrong rows, so it is wrong.
     */
    @Test
    public void utiYoso() {
        PatternUtiYosoModel model = new PatternUtiYosoModel(db.findTrainingUtiyosoByTrainingId(4));
        assertTrue(model.judge(rows(7, 8, 9)));
        assertFalse(model.judge(rows(8, 7, 9)));
        assertFalse(model.judge(rows(7, 8, 10)));
        // A 0 in a centre means an empty row, and that fails like a dummy does.
        assertFalse(model.judge(rows(7, 8, 0)));
    }

    /**
     * The arguments are key, value pairs: map(1, 1, 2, 4) gives {1=1, 2=4}. An odd count throws on
     * the last key, and a repeated key keeps its last value.
     */
    private static Map<Integer, Integer> map(int... keysAndValues) {
        Map<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The jubako ids in the boxes of row 1, from column 1 on. */
    private static Map<List<Integer>, Integer> boxes(int... ids) {
        Map<List<Integer>, Integer> map = new HashMap<>();
        for (int i = 0; i < ids.length; i++) {
            // Keys are [column, row] lists. Arrays.asList compares by content, so the model's own
            // lists find them. boxes(1, 2, 3) gives [1,1]=1, [2,1]=2, [3,1]=3.
            map.put(Arrays.asList(i + 1, 1), ids[i]);
        }
        return map;
    }

    /** Lesson 1's uti-yoso grid with its examples, given the centre of each row. */
    private static Integer[][] rows(int centre1, int centre2, int centre3) {
        // The left and right ids 1-6 are the fixed examples; only the centre column changes
        // between tests.
        return new Integer[][] {{1, centre1, 2}, {3, centre2, 4}, {5, centre3, 6}};
    }
}
