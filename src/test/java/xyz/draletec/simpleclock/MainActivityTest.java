/*
 * Drives MainActivity under Robolectric through touch gestures and checks what the window shows:
 * system bar flags, the ViewFlipper page, TextClock formats, typefaces and text sizes. The helpers
 * build a fresh activity, replay one-finger gestures as MotionEvent sequences and advance the
 * paused main looper, and SettingsActivityTest reuses several of them. Settings go through
 * DataStore and the "data" preferences, so a second start in the same test reads what the first
 * one saved.
 */
package xyz.draletec.simpleclock;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.ViewFlipper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Ids of the views expected at the large text size; SMALL lists those expected at the small
     * size, and assertFont checks both groups.
     */
    static final int[] LARGE = {R.id.time, R.id.date, R.id.time_1};
    static final int[] SMALL = {R.id.time_ap, R.id.week, R.id.time_1_ap, R.id.date_1, R.id.week_1};
    /**
     * Flags expected while the bars are hidden. SHOWN keeps only the three layout flags, so
     * content stays laid out full screen while the bars are visible.
     */
    static final int HIDDEN = SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_LAYOUT_STABLE
            | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN;
    static final int SHOWN = SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | SYSTEM_UI_FLAG_LAYOUT_STABLE;

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** One finger from the first x,y pair to the last, starting `at` ms from now, 10 ms a step. */
    static void touch(Activity a, long at, float... xy) {
        // Event times start at the uptime clock plus `at`, so calls offset by 1000 ms form
        // gestures that are separate in time.
        long down = SystemClock.uptimeMillis() + at;
        // The loop runs one step past the last pair to send the UP. With four pairs, last is 3:
        // DOWN at pair 0, MOVE at pairs 1 to 3, then UP repeating pair 3 at down + 30 ms. A single
        // pair gives DOWN and then UP at the same point and time, which is a tap.
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last + 1; i++) {
            int p = Math.min(i, last);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + 10 * p, action, xy[2 * p], xy[2 * p + 1], 0);
            a.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    static String font(Activity a, int id) {
        // The family name Robolectric records for the typeface holds the asset path, such as
        // fonts/Roboto-Regular.ttf.
        return shadowOf(((TextView) a.findViewById(id)).getTypeface()).getFontDescription().getFamilyName();
    }

    static void assertFont(Activity a, String name) {
        for (int[] ids : new int[][]{LARGE, SMALL}) {
            for (int id : ids) {
                assertEquals("fonts/" + name + ".ttf", font(a, id));
            }
        }
    }

    static void assertSizes(Activity a, float large, float small) {
        for (int id : LARGE) {
            assertEquals(large, ((TextView) a.findViewById(id)).getTextSize(), 0.01);
        }
        for (int id : SMALL) {
            assertEquals(small, ((TextView) a.findViewById(id)).getTextSize(), 0.01);
        }
    }

    static TextClock clock(Activity a, int id) {
        return (TextClock) a.findViewById(id);
    }

    static void idle(long ms) {
        // The paused main looper runs delayed work only when advanced, so this moves its clock by
        // ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startShowsFullScreenClockInDefaultFontAndSizes() {
        // In 24-hour mode the time shows as digits only, and the AM/PM clock is expected to be
        // GONE.
        ShadowSettings.set24HourTimeFormat(true);
        MainActivity a = start();
        assertEquals(HIDDEN, a.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(0, ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertTrue(clock(a, R.id.time).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(GONE, clock(a, R.id.time_ap).getVisibility());
        assertTrue(clock(a, R.id.date).getText().toString().matches("\\d\\d - \\d\\d"));
        assertEquals("E", clock(a, R.id.week).getFormat24Hour());
        assertEquals("EEEE", clock(a, R.id.week_1).getFormat24Hour());
        assertFont(a, "Roboto-Regular");
        assertSizes(a, 100, 40);
    }

    @Test
    public void twelveHourModeShowsAmPmBesideTheTime() {
        ShadowSettings.set24HourTimeFormat(false);
        MainActivity a = start();
        assertEquals("hh:mm:ss", clock(a, R.id.time).getFormat12Hour());
        assertEquals("hh:mm", clock(a, R.id.time_1).getFormat12Hour());
        for (int id : new int[]{R.id.time_ap, R.id.time_1_ap}) {
            assertEquals(VISIBLE, clock(a, id).getVisibility());
            assertEquals("aa", clock(a, id).getFormat12Hour());
        }
        assertEquals("MM - dd", clock(a, R.id.date_1).getFormat12Hour());
    }

    @Test
    public void unusableStoredFontOrSizeLeavesStartWorking() {
        // Writes bad values through the same DataStore the activity reads. Each start must still
        // fall back to the default sizes of 100 and 40, while a valid stored font is still
        // applied.
        DataStore store = new DataStore(RuntimeEnvironment.getApplication());
        store.save("CURRENT_FONT", "NoSuchFont");
        assertSizes(start(), 100, 40);
        store.save("CURRENT_FONT", "Roboto-Bold");
        store.save("CURRENT_LARGE_FONT_SIZE", "big");
        MainActivity a = start();
        assertFont(a, "Roboto-Bold");
        assertSizes(a, 100, 40);
    }

    @Test
    public void flingFlipsToNextAndPreviousPage() {
        MainActivity a = start();
        ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.viewFlipper);
        // A 300 px right-to-left swipe in 30 ms should show child 1, with the incoming animation
        // starting at x value 1. The reverse swipe returns to child 0, starting from -1.
        touch(a, 0, 600, 300, 500, 300, 400, 300, 300, 300);
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(1f, (float) ReflectionHelpers.getField(flipper.getInAnimation(), "mFromXValue"), 0);
        touch(a, 1000, 300, 300, 400, 300, 500, 300, 600, 300);
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(-1f, (float) ReflectionHelpers.getField(flipper.getInAnimation(), "mFromXValue"), 0);
    }

    @Test
    public void shortOrSlantedFlingKeepsThePage() {
        MainActivity a = start();
        // Neither a 150 px swipe nor a 300 px swipe that drops 150 px should flip the page.
        touch(a, 0, 500, 300, 450, 300, 400, 300, 350, 300);
        touch(a, 1000, 600, 300, 500, 350, 400, 400, 300, 450);
        assertEquals(0, ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild());
    }

    @Test
    public void verticalScrollResizesAndStoresSizes() {
        MainActivity a = start();
        // A 20 px upward drag should raise the large size from 100 to 103 and leave the small size
        // at 40. The 40 px downward drag that follows gives 97 and 38.
        touch(a, 0, 300, 600, 300, 580);
        assertSizes(a, 103, 40);
        touch(a, 1000, 300, 600, 300, 620, 300, 640);
        assertSizes(a, 97, 38);
        // The small size is stored as the string form of a float, and a new start reads both sizes
        // back.
        assertEquals("38.0", a.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("CURRENT_SMALL_FONT_SIZE", null));
        assertSizes(start(), 97, 38);
    }

    @Test
    public void resizingStopsAtTheBounds() {
        MainActivity a = start();
        // At 3 per drag, 30 upward drags would pass 170, which is the expected cap. The 70
        // downward drags then bring both sizes to the floor of 12, and a new start keeps that
        // value.
        for (int i = 0; i < 30; i++) {
            touch(a, 1000 * i, 300, 600, 300, 580);
        }
        assertSizes(a, 170, 40);
        for (int i = 30; i < 100; i++) {
            touch(a, 1000 * i, 300, 600, 300, 620);
        }
        assertSizes(a, 12, 12);
        assertSizes(start(), 12, 12);
    }

    @Test
    public void tapShowsBarsUntilSecondTapOrThreeSeconds() {
        MainActivity a = start();
        // A tap followed by 400 ms should show the bars, and 3000 ms more should hide them again.
        // A second tap 400 ms after the first should hide them at once.
        touch(a, 0, 300, 300);
        idle(400);
        assertEquals(SHOWN, a.getWindow().getDecorView().getSystemUiVisibility());
        idle(3000);
        assertEquals(HIDDEN, a.getWindow().getDecorView().getSystemUiVisibility());
        touch(a, 0, 300, 300);
        idle(400);
        touch(a, 0, 300, 300);
        idle(400);
        assertEquals(HIDDEN, a.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void doubleTapOpensSettingsForResult() {
        MainActivity a = start();
        // Two taps 100 ms apart should start SettingsActivity for a result with request code 0.
        touch(a, 0, 300, 300);
        touch(a, 100, 300, 300);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);
    }
}
