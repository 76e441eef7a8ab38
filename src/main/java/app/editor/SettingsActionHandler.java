/*
 * Applies one settings change, chosen by the fixed `action` code, to the "salam" preferences file.
 * 0 closes the screen, 1 stores the theme and recreates the activity so the theme takes effect,
 * and 2 maps the tab choice to a width. 3 and 4 store the wrap and line-number toggles, and any
 * other code stores live checking. Each branch casts `arg` to the type its control supplies.
 */
package app.editor;

import android.content.SharedPreferences;
import android.view.View;

import ir.cymevia.app.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SettingsActionHandler implements Function1 {
    public final int action;
    public final SettingsActivity activity;
    public SettingsActionHandler(SettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public Object invoke(Object arg) {
        switch (action) {
            case 0:
                View view = (View) arg;
                activity.finish();
                break;
            case 1:
                int themeIdx = ((Integer) arg).intValue();
                SharedPreferences prefs = activity.getSharedPreferences("salam", 0);
                prefs.edit().putInt("theme", themeIdx).apply();
                activity.recreate();
                break;
            case 2:
                int tabIdx = ((Integer) arg).intValue();
                String key = "tab_width";
                SharedPreferences prefs2 = activity.getSharedPreferences("salam", 0);
                SharedPreferences.Editor tabEditor = prefs2.edit();
                // Stores a width rather than the index: index 0 saves 2 and any other index, for
                // example 1, saves 4.
                tabEditor.putInt(key, tabIdx == 0 ? 2 : 4).apply();
                break;
            case 3:
                boolean wrapState = ((Boolean) arg).booleanValue();
                SharedPreferences prefs3 = activity.getSharedPreferences("salam", 0);
                prefs3.edit().putBoolean("wrap", wrapState).apply();
                break;
            case 4:
                boolean lineNumState = ((Boolean) arg).booleanValue();
                SharedPreferences prefs4 = activity.getSharedPreferences("salam", 0);
                prefs4.edit().putBoolean("line_numbers", lineNumState).apply();
                break;
            default:
                boolean liveCheckState = ((Boolean) arg).booleanValue();
                SharedPreferences prefs5 = activity.getSharedPreferences("salam", 0);
                // This is the flag that EditorMenuHandler's language branch reads, with a default
                // of true, before it rechecks the source.
                prefs5.edit().putBoolean("live_check", liveCheckState).apply();
                break;
        }
        return Unit.INSTANCE;
    }
}
