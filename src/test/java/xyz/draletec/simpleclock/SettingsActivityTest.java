/*
 * Opens SettingsActivity under Robolectric and checks the font spinner, its live preview, saving
 * through DataStore with a toast and RESULT_OK, and closing without saving. One test carries the
 * saved font back into MainActivity through the activity result, using helpers from
 * MainActivityTest.
 */
package xyz.draletec.simpleclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    static SettingsActivity open(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    static Spinner list(Activity s) {
        return (Spinner) s.findViewById(R.id.fontList);
    }

    @Test
    public void listShowsFontsOpensOnSavedOneAndPreviewsPick() {
        SettingsActivity s = open(null);
        // With nothing stored, position 17 should be selected and previewed as Roboto-Regular.
        assertEquals(17, list(s).getSelectedItemPosition());
        assertEquals("fonts/Roboto-Regular.ttf", MainActivityTest.font(s, R.id.preview));
        // The private fontLists array is read by reflection, so each entry can be checked against
        // the adapter and previewed in turn.
        String[] names = ReflectionHelpers.getField(s, "fontLists");
        assertEquals(names.length, list(s).getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], list(s).getItemAtPosition(i));
            list(s).setSelection(i);
            assertEquals("fonts/" + names[i] + ".ttf", MainActivityTest.font(s, R.id.preview));
        }
        // A stored CURRENT_FONT_NUMBER of 3 should make the next opening preselect position 3.
        new DataStore(s).save("CURRENT_FONT_NUMBER", "3");
        assertEquals(3, list(open(null)).getSelectedItemPosition());
    }

    @Test
    public void saveStoresFontAndTheClockTakesIt() {
        MainActivity main = MainActivityTest.start();
        MainActivityTest.touch(main, 0, 300, 300);
        MainActivityTest.touch(main, 100, 300, 300);
        // Reuses the intent that the double tap started, so the settings screen opens as
        // MainActivity launched it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity s = open(intent);
        list(s).setSelection(22);
        s.findViewById(R.id.save_btn).performClick();
        assertEquals(s.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        DataStore store = new DataStore(s);
        assertEquals("22", store.read("CURRENT_FONT_NUMBER"));
        assertEquals("Ubuntu-Bold", store.read("CURRENT_FONT"));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Delivers the settings result to MainActivity, which should switch to the saved font at
        // once; a fresh start also reads that font from storage.
        shadowOf(main).receiveResult(intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        MainActivityTest.assertFont(main, "Ubuntu-Bold");
        MainActivityTest.assertFont(MainActivityTest.start(), "Ubuntu-Bold");
    }

    @Test
    public void cancelAndBackCloseWithoutSaving() {
        for (int id : new int[]{R.id.cancle_btn, R.id.back}) {
            SettingsActivity s = open(null);
            list(s).setSelection(3);
            s.findViewById(id).performClick();
            assertTrue(s.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
            // Keys that were never saved read back as the empty string, so this shows that neither
            // button stored the selection.
            assertEquals("", new DataStore(s).read("CURRENT_FONT"));
            assertEquals("", new DataStore(s).read("CURRENT_FONT_NUMBER"));
        }
    }
}
