/*
 * Changes every control on the settings screen and checks two things: the value stored in the
 * shared preferences file "salam", and the effect on an editor opened afterwards. The settings
 * screen is opened the way a user reaches it, from the launcher's settings button. It waits for
 * the engine version line before touching anything.
 */
package ir.cymevia.app;

import static ir.cymevia.app.Screens.described;
import static ir.cymevia.app.Screens.find;
import static ir.cymevia.app.Screens.settle;
import static ir.cymevia.app.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: each control stores its value and the editor uses it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void eachSettingIsStoredAndUsedByTheEditor() throws Exception {
        MainActivity main = (MainActivity) AndroidHost.startLauncher();
        text(main, main.getString(R.string.settings)).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = AndroidHost.start(SettingsActivity.class, intent);
        SharedPreferences prefs = settings.getSharedPreferences("salam", 0);
        // The engine version line comes back asynchronously, so settle keeps the loopers running
        // until it shows.
        settle(() -> text(settings, "Engine 0.1-standin") != null);

        text(settings, "2").performClick();
        // Progress 7 shows as font size 17, so the bar's zero stands for size 10.
        find(settings.getWindow().getDecorView(), SeekBar.class).setProgress(7);
        assertEquals("Font size: 17", text(settings, "Font size: 17").getText().toString());
        // Each of the three switches starts on, and one click each turns it off.
        for (int label : new int[]{R.string.wrap, R.string.line_numbers, R.string.live_check}) {
            Switch toggle = (Switch) Screens.search(settings.getWindow().getDecorView(),
                    v -> v instanceof Switch && ((Switch) v).getText().toString().equals(settings.getString(label)));
            assertTrue(toggle.isChecked());
            toggle.performClick();
        }
        assertEquals(2, prefs.getInt("tab_width", 4));
        assertEquals(17f, prefs.getFloat("font_size", 0f), 0f);
        assertFalse(prefs.getBoolean("wrap", true) || prefs.getBoolean("line_numbers", true) || prefs.getBoolean("live_check", true));

        text(settings, settings.getString(R.string.theme_dark)).performClick();
        text(settings, "\u0641\u0627\u0631\u0633\u06cc").performClick();
        // The dark theme is stored as the number 2.
        assertEquals(2, prefs.getInt("theme", 0));
        assertEquals("fa", prefs.getString("ui_lang", ""));
        // a screen started now shows its texts in Persian
        text(AndroidHost.startLauncher(), "\u062a\u0646\u0638\u06cc\u0645\u0627\u062a");
        described(settings, settings.getString(R.string.back)).performClick();
        assertTrue(settings.isFinishing());

        // With the stored interface language dropped, the editor opened next is not shown in the
        // language chosen above.
        prefs.edit().remove("ui_lang").commit();
        EditorActivity editor = Screens.openEditor("func main:\nend\n");
        assertEquals(2, editor.editor.getTabWidth());
        assertFalse(editor.editor.getWrap() || editor.editor.getShowLineNumbers());
        // The font size is stored in sp, so the editor's pixel size is 17 times the scaled
        // density.
        assertEquals(17f * editor.getResources().getDisplayMetrics().scaledDensity, editor.editor.getTextSize(), 0.01f);
        assertTrue(editor.dark);
    }
}
