package com.garrebex.vlj_g_b1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's part, for the tests and the start: launches the manifest's launcher, starts what
 * the app asks to start, hands finished activities' results back, lets AsyncTasks and the main
 * looper run, gives audio data sources their media info, and clicks, taps and drags views by id name.
 */
public class AppHost {

    /** One running activity and how it was started. */
    static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private Bitmap frame;
    /** Intents sent to the device's other apps (browser, video player). */
    public final List<Intent> sent = new ArrayList<>();

    /** Starts the app from its launcher and waits until the splash has set it up. */
    public static AppHost launch() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        AppHost host = new AppHost();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        host.start(launcher, -1);
        host.step(0);
        host.runUntil(() -> host.current() instanceof TopActivity, 20000);
        host.settle();
        return host;
    }

    public Activity current() {
        return stack.peek().controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> cls) {
        Activity activity = current();
        if (!cls.isInstance(activity)) {
            throw new AssertionError("showing " + activity.getClass().getName() + ", not " + cls.getName());
        }
        return (T) activity;
    }

    /** Runs the main looper and the app's background work until the condition holds. */
    public void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; showing " + current().getClass().getSimpleName());
            }
            step(50);
            sleep(10);
        }
    }

    /** Lets the screen settle: about three seconds of app time with its background work. */
    public void settle() {
        for (int i = 0; i < 30; i++) {
            step(100);
            sleep(5);
        }
    }

    private void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        handleActivities();
        drawFrame();
    }

    /** Draws the screen as the device's frames would: scrolls (a ViewPager's page change) move only when drawn. */
    private void drawFrame() {
        View root = current().getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            draw(root, new Canvas(frame));
        }
    }

    /** Draws a view at the app's current time, as a frame does, so finished animations show their end state. */
    static void draw(View root, Canvas canvas) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        root.draw(canvas);
    }

    private void handleActivities() {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Entry entry : stack) {
                ShadowActivity.IntentForResult started =
                        shadowOf(entry.controller.get()).getNextStartedActivityForResult();
                if (started != null) {
                    shadowOf(entry.controller.get()).getNextStartedActivity();
                    start(started.intent, started.requestCode);
                    changed = true;
                    break;
                }
            }
            Intent fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (fromApp != null) {
                start(fromApp, -1);
                changed = true;
            }
            for (Entry entry : stack) {
                if (entry.controller.get().isFinishing()) {
                    finish(entry);
                    changed = true;
                    break;
                }
            }
        }
    }

    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            sent.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Entry entry : stack) {
                if (entry.controller.get().getClass() == cls) {
                    if (stack.peek() == entry) {
                        entry.controller.pause().newIntent(intent).resume();
                        return;
                    }
                    boolean showing = true;
                    while (stack.peek() != entry) {
                        Entry top = stack.pop();
                        top.controller.get().finish();
                        if (showing) {
                            top.controller.pause().stop();
                            showing = false;
                        }
                        top.controller.destroy();
                    }
                    entry.controller.newIntent(intent).restart().resume().windowFocusChanged(true);
                    return;
                }
            }
        }
        if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.push(new Entry(controller, intent, requestCode));
        controller.setup().windowFocusChanged(true);
    }

    /** Ends a finished activity, hands its result to the one below and shows that one again. */
    private void finish(Entry done) {
        boolean top = stack.peek() == done;
        Entry caller = null;
        for (java.util.Iterator<Entry> it = stack.iterator(); it.hasNext(); ) {
            if (it.next() == done && it.hasNext()) {
                caller = it.next();
                break;
            }
        }
        stack.remove(done);
        Activity activity = done.controller.get();
        if (top) {
            done.controller.pause().stop();
        }
        done.controller.destroy();
        if (caller == null) {
            return;
        }
        if (done.requestCode >= 0) {
            shadowOf(caller.controller.get()).receiveResult(done.intent,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (top) {
            caller.controller.restart().resume().windowFocusChanged(true);
        }
    }

    /** The showing dialog, if any. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Finds a view by id name (the app's, else Android's, e.g. button1) in the showing dialog, else on the current screen. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(String idName) {
        int[] ids = {
                current().getResources().getIdentifier(idName, "id", current().getPackageName()),
                current().getResources().getIdentifier(idName, "id", "android")};
        Dialog dialog = dialog();
        View[] roots = {dialog != null ? dialog.getWindow().getDecorView() : null,
                current().getWindow().getDecorView()};
        for (View root : roots) {
            for (int id : ids) {
                View view = root != null && id != 0 ? root.findViewById(id) : null;
                if (view != null) {
                    return (T) view;
                }
            }
        }
        throw new AssertionError("no view " + idName + " on " + current().getClass().getSimpleName());
    }

    /** The text of a TextView given by id name. */
    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** Clicks a view given by id name, or the item at a position of a list given as name:position. */
    public void click(String target) {
        int colon = target.indexOf(':');
        if (colon > 0) {
            AdapterView<?> list = view(target.substring(0, colon));
            int position = Integer.parseInt(target.substring(colon + 1));
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            View view = view(target);
            if (!view.performClick()) {
                throw new AssertionError(target + " has no click handler");
            }
        }
        settle();
    }

    /** A finger tap at the view's centre, through the screen's window. */
    public void tap(String id) {
        int[] at = centre(view(id));
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
        settle();
    }

    /** A finger drag from one view's centre to another's in small moves, through the window. */
    public void drag(String fromId, String toId) {
        int[] from = centre(view(fromId));
        int[] to = centre(view(toId));
        touch(MotionEvent.ACTION_DOWN, from);
        settle();
        for (int i = 1; i <= 6; i++) {
            touch(MotionEvent.ACTION_MOVE, new int[] {from[0] + (to[0] - from[0]) * i / 6, from[1] + (to[1] - from[1]) * i / 6});
        }
        touch(MotionEvent.ACTION_UP, to);
        settle();
    }

    private void touch(int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        current().getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    static int[] onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    private static int[] centre(View view) {
        int[] at = onScreen(view);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Recreates the current screen from its saved state, as after the app's process was ended in the background. */
    public void recreate() {
        stack.peek().controller.recreate();
        settle();
    }

    /** Presses the device's back key on the current screen. */
    public void back() {
        current().onBackPressed();
        settle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
